// Stand-in for the persistence framework's view of a relationship attribute.
package com.intellij.persistence.model.helpers;

import com.intellij.persistence.model.RelationshipType;

public interface PersistentRelationshipAttributeModelHelper extends PersistentAttributeModelHelper {
  RelationshipType getRelationshipType();
}

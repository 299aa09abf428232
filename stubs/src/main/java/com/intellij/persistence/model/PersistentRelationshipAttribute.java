// Stand-in for the persistence framework's relationship attribute.
package com.intellij.persistence.model;

import com.intellij.persistence.model.helpers.PersistentRelationshipAttributeModelHelper;

public interface PersistentRelationshipAttribute extends PersistentAttribute {
  @Override
  PersistentRelationshipAttributeModelHelper getAttributeModelHelper();
}

// Stand-in for the persistence framework's view of an entity.
package com.intellij.persistence.model.helpers;

import com.intellij.persistence.model.PersistenceInheritanceType;
import com.intellij.persistence.model.PersistentEntity;

public interface PersistentEntityModelHelper extends PersistentObjectModelHelper {
  /** The inheritance strategy of the hierarchy, as [entity] or the class itself declares it. */
  PersistenceInheritanceType getInheritanceType(PersistentEntity entity);
}

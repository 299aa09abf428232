// Stand-in for the persistence framework's view of mappings: their persistent objects and listeners.
package com.intellij.persistence.model.helpers;

import com.intellij.persistence.model.PersistenceListener;
import com.intellij.persistence.model.PersistentEmbeddable;
import com.intellij.persistence.model.PersistentEntity;
import com.intellij.persistence.model.PersistentSuperclass;

import java.util.List;

public interface PersistenceMappingsModelHelper {
  List<? extends PersistentEntity> getPersistentEntities();

  List<? extends PersistentSuperclass> getPersistentSuperclasses();

  List<? extends PersistentEmbeddable> getPersistentEmbeddables();

  List<? extends PersistenceListener> getPersistentListeners();
}

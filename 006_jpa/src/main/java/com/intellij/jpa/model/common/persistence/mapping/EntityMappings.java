package com.intellij.jpa.model.common.persistence.mapping;

import com.intellij.persistence.model.PersistenceMappings;
import com.intellij.persistence.model.PersistentObject;

import java.util.List;

/** JPA mappings: every persistent object they hold. */
public interface EntityMappings extends PersistenceMappings {
  /**
   * All kinds in one list. JamEntityMappings orders them as superclasses, entities, then
   * embeddables.
   */
  List<? extends PersistentObject> getPersistentObjects();
}

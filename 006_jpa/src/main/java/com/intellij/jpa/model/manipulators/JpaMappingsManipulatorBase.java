package com.intellij.jpa.model.manipulators;

import com.intellij.persistence.model.PersistenceMappings;

/** Base of the manipulators of JPA mappings. */
public abstract class JpaMappingsManipulatorBase<T extends PersistenceMappings> extends MappingsManipulatorBase<T> {
  /**
   * Adds no state. The target goes to MappingsManipulatorBase.
   */
  protected JpaMappingsManipulatorBase(T target) {
    super(target);
  }
}

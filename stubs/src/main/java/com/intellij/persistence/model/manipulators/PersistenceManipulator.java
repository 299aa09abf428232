// Stand-in for the persistence framework's manipulator: edits one model element and offers create actions.
package com.intellij.persistence.model.manipulators;

import java.util.List;

public interface PersistenceManipulator<T> {
  T getManipulatorTarget();

  default List<PersistenceAction> getCreateActions() {
    return List.of();
  }
}

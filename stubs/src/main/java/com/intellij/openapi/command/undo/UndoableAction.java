// Stand-in for the host's undoable action: undone and redone, on the documents it affects.
package com.intellij.openapi.command.undo;

public interface UndoableAction {
  void undo();

  void redo();

  DocumentReference[] getAffectedDocuments();

  default boolean isGlobal() {
    return false;
  }
}

// Stand-in for the host's reference to a document or file that an undoable action changes.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

public interface DocumentReference {
  Document getDocument();

  VirtualFile getFile();
}

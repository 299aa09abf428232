// Stand-in for the host's editor: the project it belongs to, its document, caret, kind, component, positions and user
// data.
package com.intellij.openapi.editor;

import javax.swing.JComponent;
import java.awt.Point;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

public interface Editor extends UserDataHolder {
  Project getProject();

  Document getDocument();

  CaretModel getCaretModel();

  EditorKind getEditorKind();

  JComponent getComponent();

  LogicalPosition visualToLogicalPosition(VisualPosition position);

  LogicalPosition xyToLogicalPosition(Point point);

  /** The file the editor shows, or null. */
  default com.intellij.openapi.vfs.VirtualFile getVirtualFile() {
    return null;
  }
}

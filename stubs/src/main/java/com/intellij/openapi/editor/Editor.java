// Stand-in for the host's editor: the project it belongs to, its document, caret and user data.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

public interface Editor extends UserDataHolder {
  Project getProject();

  Document getDocument();

  CaretModel getCaretModel();
}

// Stand-in for the host's editor manager of a project: the editor last opened is the selected one.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public class FileEditorManager {
  private Editor selected;

  public static FileEditorManager getInstance(Project project) {
    return project.getService(FileEditorManager.class);
  }

  public Editor getSelectedTextEditor() {
    return selected;
  }

  /** Opens an editor of [file] and selects it. */
  public Editor openTextEditor(PsiFile file) {
    selected = new EditorImpl(file);
    return selected;
  }
}

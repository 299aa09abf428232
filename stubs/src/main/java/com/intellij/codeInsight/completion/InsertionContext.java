// Stand-in for the host's context of an inserted completion variant: the file, editor and the replaced range's start.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public class InsertionContext {
  private final PsiFile file;
  private final Editor editor;
  private final int startOffset;

  public InsertionContext(PsiFile file, Editor editor, int startOffset) {
    this.file = file;
    this.editor = editor;
    this.startOffset = startOffset;
  }

  public PsiFile getFile() {
    return file;
  }

  public Editor getEditor() {
    return editor;
  }

  public int getStartOffset() {
    return startOffset;
  }

  public com.intellij.openapi.project.Project getProject() {
    return file.getProject();
  }
}

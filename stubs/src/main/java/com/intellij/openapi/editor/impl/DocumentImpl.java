// Stand-in for the host's document of a PSI file: its text is the text of the file's tree.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiFile;

public class DocumentImpl implements Document {
  private final PsiFile file;

  public DocumentImpl(PsiFile file) {
    this.file = file;
  }

  public PsiFile getFile() {
    return file;
  }

  @Override
  public String getText() {
    return file.getText();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DocumentImpl d && d.file.equals(file);
  }

  @Override
  public int hashCode() {
    return file.hashCode();
  }
}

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

  /** Inserts [text] into a file of plain text. */
  @Override
  public void insertString(int offset, CharSequence text) {
    if (!(file instanceof com.intellij.psi.impl.source.PlainTextFileImpl) ||
        !(file.getVirtualFile() instanceof com.intellij.openapi.vfs.LightVirtualFile vFile)) {
      Document.super.insertString(offset, text);
      return;
    }
    String old = getText();
    vFile.setContent(old.substring(0, offset) + text + old.substring(offset));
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

// Stand-in for the host's document: of a PSI file (its text is the text of the file's tree; an edit parses the file
// again), or of a text given once, which may be made read-only.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiFile;

public class DocumentImpl implements Document {
  private final PsiFile file;
  private final String text;
  private boolean readOnly;

  public DocumentImpl(PsiFile file) {
    this.file = file;
    this.text = null;
  }

  /**
   * forUseInNonAWTThread is ignored.
   */
  public DocumentImpl(CharSequence text, boolean forUseInNonAWTThread) {
    this.file = null;
    this.text = text.toString();
  }

  public PsiFile getFile() {
    return file;
  }

  @Override
  public String getText() {
    return file != null ? file.getText() : text;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  /** Inserts [text]: into a file of plain text, or into the text of a file parsed again. */
  @Override
  public void insertString(int offset, CharSequence text) {
    // readOnly is never checked here; the platform refuses edits of a read-only document.
    if (!(file instanceof com.intellij.psi.impl.source.PlainTextFileImpl) ||
        !(file.getVirtualFile() instanceof com.intellij.openapi.vfs.LightVirtualFile vFile)) {
      if (file != null) replaceString(offset, offset, text);
      else Document.super.insertString(offset, text);
      return;
    }
    String old = getText();
    vFile.setContent(old.substring(0, offset) + text + old.substring(offset));
  }

  /** Edits the text of the file: the file is parsed again. */
  @Override
  public void replaceString(int startOffset, int endOffset, CharSequence text) {
    String old = getText();
    com.intellij.psi.impl.source.PsiManagerImpl.getInstance(file.getProject())
      .setText(file, old.substring(0, startOffset) + text + old.substring(endOffset));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DocumentImpl d && (file != null ? file.equals(d.file) : d.file == null && text.equals(d.text));
  }

  @Override
  public int hashCode() {
    return file != null ? file.hashCode() : text.hashCode();
  }
}

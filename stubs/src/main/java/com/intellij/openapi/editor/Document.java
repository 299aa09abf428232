// Stand-in for the host's document: the text of a file.
package com.intellij.openapi.editor;

public interface Document {
  String getText();

  /** Inserts [text] at [offset]; a document whose text is rendered from a syntax tree cannot take it. */
  default void insertString(int offset, CharSequence text) {
    throw new UnsupportedOperationException("Read-only document");
  }

  default int getTextLength() {
    return getText().length();
  }
}

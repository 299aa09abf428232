// Stand-in for the host's document: the text of a file, by lines.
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

  /** The line of [offset], counted from 0. */
  default int getLineNumber(int offset) {
    return (int)getText().substring(0, offset).chars().filter(c -> c == '\n').count();
  }

  /** The lines of the text; a line break that ends the text starts no line. */
  default int getLineCount() {
    String text = getText();
    if (text.isEmpty()) return 0;
    int count = 1;
    for (int i = 0; i < text.length() - 1; i++) {
      if (text.charAt(i) == '\n') count++;
    }
    return count;
  }

  default int getLineStartOffset(int line) {
    String text = getText();
    int offset = 0;
    // Past the last line, -1 + 1 restarts the offset at 0; the platform throws instead.
    for (int i = 0; i < line; i++) offset = text.indexOf('\n', offset) + 1;
    return offset;
  }

  /** The offset of the line's break, or the text's end for the last line. */
  default int getLineEndOffset(int line) {
    String text = getText();
    int end = text.indexOf('\n', getLineStartOffset(line));
    return end < 0 ? text.length() : end;
  }

  default void replaceString(int startOffset, int endOffset, CharSequence text) {
    throw new UnsupportedOperationException("Read-only document");
  }
}

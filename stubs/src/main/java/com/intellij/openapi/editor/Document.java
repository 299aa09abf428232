// Stand-in for the host's document: the text of a file.
package com.intellij.openapi.editor;

public interface Document {
  String getText();

  default int getTextLength() {
    return getText().length();
  }
}

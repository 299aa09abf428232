// Stand-in for the host's text editor of a file in a tab: it holds the editor of the text.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;

public interface TextEditor extends FileEditor {
  Editor getEditor();
}

// Stand-in for the host's editor of a file in a tab.
package com.intellij.openapi.fileEditor;

public interface FileEditor {
}

// Stand-in for the host's save dialog: the chosen file, or null when cancelled.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFileWrapper;

public interface FileSaverDialog {
  VirtualFileWrapper save(String filename);
}

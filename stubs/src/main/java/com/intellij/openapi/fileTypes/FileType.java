// Stand-in for the host's file type: a name and the default extension of its files.
package com.intellij.openapi.fileTypes;

public interface FileType {
  String getName();

  String getDefaultExtension();

  default boolean isBinary() {
    return false;
  }
}

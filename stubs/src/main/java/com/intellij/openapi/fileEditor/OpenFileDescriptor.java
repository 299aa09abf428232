// Stand-in for the host's place in a file to open: the file and an offset.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public record OpenFileDescriptor(Project project, VirtualFile file, int offset) {
  public OpenFileDescriptor(Project project, VirtualFile file) {
    this(project, file, 0);
  }
}

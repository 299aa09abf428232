// Stand-in for the host's file status manager: no version control runs here, so every file is unchanged.
package com.intellij.openapi.vcs;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

@Service(Service.Level.PROJECT)
public final class FileStatusManager {
  public static FileStatusManager getInstance(Project project) {
    return project.getService(FileStatusManager.class);
  }

  public FileStatus getStatus(VirtualFile file) {
    return FileStatus.NOT_CHANGED;
  }
}

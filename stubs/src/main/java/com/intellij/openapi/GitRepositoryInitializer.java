// Stand-in for the host's extension that creates a Git repository in a folder (the Git plugin registers it).
package com.intellij.openapi;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface GitRepositoryInitializer {
  ExtensionPointName<GitRepositoryInitializer> EP_NAME = new ExtensionPointName<>("com.intellij.gitRepositoryInitializer");

  void initRepository(Project project, VirtualFile root, boolean addFilesToVcs);

  /** The registered initializer, or null when no Git support is loaded. */
  static GitRepositoryInitializer getInstance() {
    return EP_NAME.getExtensionList().stream().findFirst().orElse(null);
  }
}

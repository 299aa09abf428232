// Stand-in for the host's request to open a file in an editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

public class OpenFileDescriptor implements Navigatable {
  private final Project project;
  private final VirtualFile file;

  public OpenFileDescriptor(Project project, VirtualFile file) {
    this.project = project;
    this.file = file;
  }

  public Project getProject() {
    return project;
  }

  public VirtualFile getFile() {
    return file;
  }

  @Override
  public void navigate(boolean requestFocus) {
    // Here navigating only adds the file to the manager's open list, while the host opens it in an
    // editor.
    FileEditorManager.getInstance(project).openFile(file, requestFocus);
  }
}

// Stand-in for the host's roots of a project: the source roots of all its modules and the file index over them, and the
// project's SDK, kept in its user data.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public final class ProjectRootManager {
  private static final com.intellij.openapi.util.Key<com.intellij.openapi.projectRoots.Sdk> SDK = com.intellij.openapi.util.Key.create("project.sdk");
  private final Project project;

  private ProjectRootManager(Project project) {
    this.project = project;
  }

  public static ProjectRootManager getInstance(Project project) {
    return new ProjectRootManager(project);
  }

  public ProjectFileIndex getFileIndex() {
    return ProjectFileIndex.getInstance(project);
  }

  public VirtualFile[] getContentSourceRoots() {
    List<VirtualFile> roots = new ArrayList<>();
    for (Module module : ModuleManager.getInstance(project).getModules()) roots.addAll(List.of(ModuleRootManager.getInstance(module).getSourceRoots()));
    return roots.toArray(VirtualFile[]::new);
  }

  public com.intellij.openapi.projectRoots.Sdk getProjectSdk() {
    return project.getUserData(SDK);
  }

  public void setProjectSdk(com.intellij.openapi.projectRoots.Sdk sdk) {
    project.putUserData(SDK, sdk);
  }
}

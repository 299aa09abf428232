// Stand-in for the host's index of the project's files: the module, source root and kind of root each lies in.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

import java.util.Set;

public class ProjectFileIndex {
  private final Project project;

  ProjectFileIndex(Project project) {
    this.project = project;
  }

  public static ProjectFileIndex getInstance(Project project) {
    // Each call builds a new index that scans all modules on every query, unlike the host, where
    // the index is one service per project.
    return new ProjectFileIndex(project);
  }

  /** The innermost source root of a module of the project that holds [file] (or is it). */
  public VirtualFile getSourceRootForFile(VirtualFile file) {
    VirtualFile best = null;
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getSourceRoots()) {
        if (VfsUtilCore.isAncestor(root, file, false) && (best == null || root.getPath().length() > best.getPath().length())) best = root;
      }
    }
    return best;
  }

  public Module getModuleForFile(VirtualFile file) {
    VirtualFile root = getSourceRootForFile(file);
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      if (root != null && ModuleRootManager.getInstance(module).getSourceRootType(root) != null) return module;
    }
    return null;
  }

  private JpsModuleSourceRootType<?> rootType(VirtualFile file) {
    VirtualFile root = getSourceRootForFile(file);
    Module module = root == null ? null : getModuleForFile(file);
    return module == null ? null : ModuleRootManager.getInstance(module).getSourceRootType(root);
  }

  public boolean isInTestSourceContent(VirtualFile file) {
    JpsModuleSourceRootType<?> type = rootType(file);
    return type != null && type.isForTests();
  }

  public boolean isUnderSourceRootOfType(VirtualFile file, Set<? extends JpsModuleSourceRootType<?>> types) {
    JpsModuleSourceRootType<?> type = rootType(file);
    return type != null && types.contains(type);
  }
}

// Stand-in for the host's search scope: which files of the project a search looks at.
package com.intellij.psi.search;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiManagerImpl;

import java.util.function.Predicate;

public abstract class GlobalSearchScope {
  private final Project project;

  protected GlobalSearchScope(Project project) {
    this.project = project;
  }

  public Project getProject() {
    return project;
  }

  /**
   * This is the only abstract method here, while the real class also makes subclasses give
   * isSearchInModuleContent and isSearchInLibraries.
   */
  public abstract boolean contains(VirtualFile file);

  /** The files of the scope where it can list them, or null. */
  public java.util.Collection<VirtualFile> getFiles() {
    return null;
  }

  public static GlobalSearchScope fileScope(Project project, VirtualFile file) {
    return new GlobalSearchScope(project) {
      @Override
      public boolean contains(VirtualFile candidate) {
        return file.equals(candidate);
      }

      @Override
      public java.util.Collection<VirtualFile> getFiles() {
        return java.util.List.of(file);
      }
    };
  }

  public boolean accept(VirtualFile file) {
    return contains(file);
  }

  public GlobalSearchScope union(GlobalSearchScope other) {
    return of(project, file -> contains(file) || other.contains(file));
  }

  public GlobalSearchScope intersectWith(GlobalSearchScope other) {
    return of(project, file -> contains(file) && other.contains(file));
  }

  static GlobalSearchScope of(Project project, Predicate<VirtualFile> filter) {
    return new GlobalSearchScope(project) {
      @Override
      public boolean contains(VirtualFile file) {
        return filter.test(file);
      }
    };
  }

  public static GlobalSearchScope allScope(Project project) {
    return of(project, file -> true);
  }

  /** The files of [module]; modules have no dependencies here, nor libraries. */
  public static GlobalSearchScope moduleScope(Module module) {
    return of(module.getProject(), file -> module.equals(com.intellij.openapi.module.ModuleUtilCore.findModuleForFile(file, module.getProject())));
  }

  /**
   * This gives the same files as moduleScope, while the real scope adds the modules this one
   * depends on.
   */
  public static GlobalSearchScope moduleWithDependenciesScope(Module module) {
    return moduleScope(module);
  }

  public static GlobalSearchScope moduleWithDependenciesAndLibrariesScope(Module module) {
    return moduleScope(module);
  }
}

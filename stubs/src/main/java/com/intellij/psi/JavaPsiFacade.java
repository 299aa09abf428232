// Stand-in for the host's Java facade: finds the project's classes and packages and hands out the element factory.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.PsiElementFactoryImpl;
import com.intellij.psi.impl.source.PsiPackageImpl;
import com.intellij.psi.search.GlobalSearchScope;

public class JavaPsiFacade {
  private final Project project;

  private JavaPsiFacade(Project project) {
    this.project = project;
  }

  /**
   * Builds a new facade on every call, unlike IntelliJ, where it is the project's one service.
   */
  public static JavaPsiFacade getInstance(Project project) {
    return new JavaPsiFacade(project);
  }

  public Project getProject() {
    return project;
  }

  /**
   * Finds only classes in the project's Java files, by a linear scan; IntelliJ also searches
   * libraries and the JDK through its indexes.
   */
  public PsiClass findClass(String qualifiedName, GlobalSearchScope scope) {
    for (PsiFile file : PsiManager.getInstance(project).getFiles()) {
      if (file instanceof PsiJavaFile javaFile && scope.contains(file.getVirtualFile())) {
        PsiClass found = find(javaFile.getClasses(), qualifiedName);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static PsiClass find(PsiClass[] classes, String qualifiedName) {
    for (PsiClass aClass : classes) {
      if (qualifiedName.equals(aClass.getQualifiedName())) return aClass;
      PsiClass inner = find(aClass.getInnerClasses(), qualifiedName);
      if (inner != null) return inner;
    }
    return null;
  }

  /** The package [qualifiedName] when some file of the project lies in it or below it (other files: by their folder under a source root). */
  public PsiPackage findPackage(String qualifiedName) {
    com.intellij.openapi.roots.ProjectFileIndex index = com.intellij.openapi.roots.ProjectFileIndex.getInstance(project);
    for (PsiFile file : PsiManager.getInstance(project).getFiles()) {
      com.intellij.openapi.vfs.VirtualFile root = file instanceof PsiJavaFile ? null : index.getSourceRootForFile(file.getVirtualFile());
      String folder = root == null ? null : com.intellij.openapi.vfs.VfsUtilCore.getRelativePath(file.getVirtualFile(), root);
      if (file instanceof PsiJavaFile || folder != null) {
        String name = file instanceof PsiJavaFile javaFile ? javaFile.getPackageName()
                                                           : folder.contains("/") ? folder.substring(0, folder.lastIndexOf('/')).replace('/', '.') : "";
        if (name.equals(qualifiedName) || qualifiedName.isEmpty() || name.startsWith(qualifiedName + ".")) {
          return new PsiPackageImpl(project, qualifiedName);
        }
      }
    }
    return null;
  }

  public static PsiElementFactory getElementFactory(Project project) {
    return getInstance(project).getElementFactory();
  }

  public PsiElementFactory getElementFactory() {
    return new PsiElementFactoryImpl(project);
  }
}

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

  public static JavaPsiFacade getInstance(Project project) {
    return new JavaPsiFacade(project);
  }

  public Project getProject() {
    return project;
  }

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

  /** The package [qualifiedName] when some file of the project lies in it or below it. */
  public PsiPackage findPackage(String qualifiedName) {
    for (PsiFile file : PsiManager.getInstance(project).getFiles()) {
      if (file instanceof PsiJavaFile javaFile) {
        String name = javaFile.getPackageName();
        if (name.equals(qualifiedName) || qualifiedName.isEmpty() || name.startsWith(qualifiedName + ".")) {
          return new PsiPackageImpl(project, qualifiedName);
        }
      }
    }
    return null;
  }

  public PsiElementFactory getElementFactory() {
    return new PsiElementFactoryImpl(project);
  }
}

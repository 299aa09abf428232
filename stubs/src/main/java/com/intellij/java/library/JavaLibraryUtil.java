// Stand-in for the host's check of the libraries of a module or project: a class is there when the search finds it.
package com.intellij.java.library;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.search.GlobalSearchScope;

public final class JavaLibraryUtil {
  private JavaLibraryUtil() {
  }

  public static boolean hasLibraryClass(Module module, String classFqn) {
    return module != null &&
           JavaPsiFacade.getInstance(module.getProject()).findClass(classFqn, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module)) != null;
  }

  public static boolean hasLibraryClass(Project project, String classFqn) {
    return JavaPsiFacade.getInstance(project).findClass(classFqn, GlobalSearchScope.allScope(project)) != null;
  }
}

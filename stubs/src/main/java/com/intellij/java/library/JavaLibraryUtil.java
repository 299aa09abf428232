// Stand-in for the host's check of the libraries of a module or project: a class is there when the search finds it, a
// jar when the module's roots list its Maven coordinates.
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

  /** Whether [module] has the library "group:artifact" [mavenCoordinates], of any version. */
  public static boolean hasLibraryJar(Module module, String mavenCoordinates) {
    if (module == null) return false;
    for (String library : com.intellij.openapi.roots.ModuleRootManager.getInstance(module).getLibraries()) {
      if (library.equals(mavenCoordinates) || library.startsWith(mavenCoordinates + ":")) return true;
    }
    return false;
  }

  public static boolean hasLibraryJar(Project project, String mavenCoordinates) {
    for (Module module : com.intellij.openapi.module.ModuleManager.getInstance(project).getModules()) {
      if (hasLibraryJar(module, mavenCoordinates)) return true;
    }
    return false;
  }
}

// Stand-in for the host's module: a named part of a project.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.search.GlobalSearchScope;

public interface Module extends UserDataHolder {
  String getName();

  Project getProject();

  /** The scope of the module's files; there are no dependencies, libraries or test roots apart here. */
  default GlobalSearchScope getModuleWithDependenciesAndLibrariesScope(boolean includeTests) {
    return GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(this);
  }

  default GlobalSearchScope getModuleScope() {
    return GlobalSearchScope.moduleScope(this);
  }

  default GlobalSearchScope getModuleWithDependenciesScope() {
    return GlobalSearchScope.moduleWithDependenciesScope(this);
  }

  /** Holds once the module is gone; modules here stay while their project is open. */
  default com.intellij.openapi.util.Condition<?> getDisposed() {
    return o -> getProject().isDisposed();
  }
}

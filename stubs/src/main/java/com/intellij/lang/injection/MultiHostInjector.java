// Stand-in for the host's injector of another language into string hosts (extension point com.intellij.multiHostInjector).
package com.intellij.lang.injection;

import com.intellij.psi.PsiElement;

public interface MultiHostInjector {
  /**
   * Lacks the host's elementsToInjectIn.
   */
  void getLanguagesToInject(MultiHostRegistrar registrar, PsiElement context);
}

// Stand-in for the host's registrar of reference providers by pattern.
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;

public interface PsiReferenceRegistrar {
  void registerReferenceProvider(ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider);
}

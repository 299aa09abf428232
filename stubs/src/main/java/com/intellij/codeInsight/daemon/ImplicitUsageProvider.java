// Stand-in for the host's extension (implicitUsageProvider) that tells which declarations a framework uses.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

public interface ImplicitUsageProvider {
  boolean isImplicitUsage(PsiElement element);

  boolean isImplicitRead(PsiElement element);

  boolean isImplicitWrite(PsiElement element);
}

// Stand-in for the host's factory of PSI patterns.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;

public final class PlatformPatterns {
  private PlatformPatterns() {
  }

  /** A pattern that accepts every PSI element. */
  public static ElementPattern<PsiElement> psiElement() {
    return (o, context) -> o instanceof PsiElement;
  }
}

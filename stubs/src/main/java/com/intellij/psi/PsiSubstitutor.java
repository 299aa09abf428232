// Stand-in for the host's type substitutor; only the empty one is used.
package com.intellij.psi;

public interface PsiSubstitutor {
  PsiSubstitutor EMPTY = type -> type;

  PsiType substitute(PsiType type);
}

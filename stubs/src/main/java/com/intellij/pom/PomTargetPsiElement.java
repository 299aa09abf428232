// Stand-in for the host's PSI face of a POM target.
package com.intellij.pom;

import com.intellij.psi.PsiElement;

public interface PomTargetPsiElement extends PsiElement {
  PomTarget getTarget();
}

// Stand-in for the host's PSI visitor.
package com.intellij.psi;

public abstract class PsiElementVisitor {
  /** A visitor that does nothing. */
  public static final PsiElementVisitor EMPTY_VISITOR = new PsiElementVisitor() {
  };

  public void visitElement(PsiElement element) {
  }
}

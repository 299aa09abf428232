// Stand-in for the host's code block: the statements of a method body.
package com.intellij.psi;

public interface PsiCodeBlock extends PsiElement {
  PsiStatement[] getStatements();
}

// Stand-in for the host's PSI element: a node of a file's syntax tree.
package com.intellij.psi;

public interface PsiElement {
  PsiFile getContainingFile();
}

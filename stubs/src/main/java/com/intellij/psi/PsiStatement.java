// Stand-in for the host's statement.
package com.intellij.psi;

public interface PsiStatement extends PsiElement {
}

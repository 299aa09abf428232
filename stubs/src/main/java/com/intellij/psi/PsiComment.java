// Stand-in for the host's comment in a file.
package com.intellij.psi;

public interface PsiComment extends PsiElement {
}

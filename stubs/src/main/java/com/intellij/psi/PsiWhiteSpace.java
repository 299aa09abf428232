// Stand-in for the host's white space between the elements of a file.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}

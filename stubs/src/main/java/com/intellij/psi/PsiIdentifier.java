// Stand-in for the host's identifier: the name token of a declaration or reference.
package com.intellij.psi;

public interface PsiIdentifier extends PsiElement {
}

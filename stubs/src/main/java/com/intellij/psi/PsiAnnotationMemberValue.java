// Stand-in for the host's value of an annotation attribute.
package com.intellij.psi;

public interface PsiAnnotationMemberValue extends PsiElement {
}

// Stand-in for the host's array value {a, b} of an annotation attribute.
package com.intellij.psi;

public interface PsiArrayInitializerMemberValue extends PsiAnnotationMemberValue {
  PsiAnnotationMemberValue[] getInitializers();
}

// Stand-in for the host's Java field.
package com.intellij.psi;

public interface PsiField extends PsiMember, PsiVariable, com.intellij.lang.jvm.JvmField {
  PsiField[] EMPTY_ARRAY = new PsiField[0];
}

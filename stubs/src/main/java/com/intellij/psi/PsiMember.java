// Stand-in for the host's class member.
package com.intellij.psi;

public interface PsiMember extends PsiModifierListOwner {
  PsiClass getContainingClass();
}

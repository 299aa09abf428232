// Stand-in for the host's core PSI helpers.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.NullPsiElement;

public class PsiUtilCore {
  public static final PsiElement NULL_PSI_ELEMENT = new NullPsiElement();
}

// Stand-in for the host's model element backed by PSI.
package com.intellij.jam.model.common;

import com.intellij.psi.PsiElement;

public interface CommonModelElement {
  boolean isValid();

  PsiElement getIdentifyingPsiElement();

  abstract class PsiBase implements CommonModelElement {
    public abstract PsiElement getPsiElement();

    @Override
    public boolean isValid() {
      return getPsiElement().isValid();
    }

    @Override
    public PsiElement getIdentifyingPsiElement() {
      return getPsiElement();
    }
  }
}

// Stand-in for the host's pointer that survives edits: it hands back the element while it is valid.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public interface SmartPsiElementPointer<E extends PsiElement> {
  E getElement();

  default E dereference() {
    return getElement();
  }

  Project getProject();

  default PsiFile getContainingFile() {
    E element = getElement();
    return element == null ? null : element.getContainingFile();
  }
}

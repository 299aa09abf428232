// Stand-in for the host's POM target that stands for a PSI element.
package com.intellij.psi;

import com.intellij.pom.PomTarget;

public class DelegatePsiTarget implements PomTarget {
  private final PsiElement element;

  public DelegatePsiTarget(PsiElement element) {
    this.element = element;
  }

  public PsiElement getNavigationElement() {
    return element.getNavigationElement();
  }

  @Override
  public boolean isValid() {
    return element.isValid();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DelegatePsiTarget t && t.element.equals(element);
  }

  @Override
  public int hashCode() {
    return element.hashCode();
  }
}

// Stand-in for the host's POM service: a PSI-backed target is its element, any other gets a PSI face.
package com.intellij.pom.references;

import com.intellij.openapi.project.Project;
import com.intellij.pom.PomTarget;
import com.intellij.psi.DelegatePsiTarget;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.PomTargetPsiElementImpl;

public final class PomService {
  private PomService() {
  }

  public static PsiElement convertToPsi(Project project, PomTarget target) {
    if (target instanceof PsiElement element) return element;
    if (target instanceof DelegatePsiTarget delegate) return delegate.getNavigationElement();
    return new PomTargetPsiElementImpl(project, target);
  }
}

// Stand-in for the host's code formatter: the PSI here renders its text from the tree, always formatted, so reformatting
// leaves the element as it is.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public final class CodeStyleManager {
  private static final CodeStyleManager INSTANCE = new CodeStyleManager();

  public static CodeStyleManager getInstance(Project project) {
    return INSTANCE;
  }

  public PsiElement reformat(PsiElement element) {
    return element;
  }
}

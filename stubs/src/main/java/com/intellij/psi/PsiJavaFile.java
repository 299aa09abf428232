// Stand-in for the host's Java file: its package and classes.
package com.intellij.psi;

public interface PsiJavaFile extends PsiFile {
  PsiClass[] getClasses();

  String getPackageName();
}

// Stand-in for the host's Java package.
package com.intellij.psi;

public interface PsiPackage extends PsiNamedElement {
  String getQualifiedName();

  PsiDirectory[] getDirectories();
}

// Stand-in for the host's type parameter of a generic declaration.
package com.intellij.psi;

public interface PsiTypeParameter extends PsiClass {
}

// Stand-in for the host's local variable.
package com.intellij.psi;

public interface PsiLocalVariable extends PsiVariable {
}

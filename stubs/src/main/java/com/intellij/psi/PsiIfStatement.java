// Stand-in for the host's if statement.
package com.intellij.psi;

public interface PsiIfStatement extends PsiStatement {
}

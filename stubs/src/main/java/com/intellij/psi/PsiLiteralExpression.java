// Stand-in for the host's literal expression.
package com.intellij.psi;

public interface PsiLiteralExpression extends PsiLiteral, PsiExpression {
}

// Stand-in for the host's element that can hold text of another language (a string literal).
package com.intellij.psi;

public interface PsiLanguageInjectionHost extends PsiElement {
}

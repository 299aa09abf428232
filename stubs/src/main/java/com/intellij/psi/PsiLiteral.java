// Stand-in for the host's literal.
package com.intellij.psi;

public interface PsiLiteral extends PsiElement {
  /** The literal's value: a String, Integer, Long, Boolean, Character, Double or null. */
  Object getValue();
}

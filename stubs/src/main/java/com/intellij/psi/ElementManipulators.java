// Stand-in for the host's element manipulators: where the value of an element lies in its text (inside a string's quotes).
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public final class ElementManipulators {
  private ElementManipulators() {
  }

  public static TextRange getValueTextRange(PsiElement element) {
    String text = element.getText();
    // Quotes only, unlike the platform's per-type manipulators.
    boolean quoted = text.length() >= 2 && (text.startsWith("\"") && text.endsWith("\"") || text.startsWith("'") && text.endsWith("'"));
    return quoted ? new TextRange(1, text.length() - 1) : new TextRange(0, text.length());
  }

  public static int getOffsetInElement(PsiElement element) {
    return getValueTextRange(element).getStartOffset();
  }
}

// Stand-in for the host's element that can hold text of another language (a string literal).
package com.intellij.psi;

import java.util.List;

public interface PsiLanguageInjectionHost extends PsiElement {
  /** Is handed each file of another language injected into a host, with the places of the hosts that hold its text. */
  interface InjectedPsiVisitor {
    void visit(PsiFile injectedPsi, List<Shred> places);
  }

  /** A place of a host that holds injected text. */
  interface Shred {
  }
}

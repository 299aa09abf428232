// Stand-in for the host's Java type: equal when the canonical texts are.
package com.intellij.psi;

import com.intellij.psi.search.GlobalSearchScope;

public abstract class PsiType {
  public static final PsiType[] EMPTY_ARRAY = new PsiType[0];

  public abstract String getCanonicalText();

  public String getPresentableText() {
    return getCanonicalText();
  }

  public static PsiClassType getJavaLangObject(PsiManager manager, GlobalSearchScope scope) {
    return new PsiClassType("java.lang.Object", EMPTY_ARRAY, null, manager.getProject());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PsiType t && t.getClass() == getClass() && t.getCanonicalText().equals(getCanonicalText());
  }

  @Override
  public int hashCode() {
    return getCanonicalText().hashCode();
  }

  @Override
  public String toString() {
    return "PsiType:" + getPresentableText();
  }
}

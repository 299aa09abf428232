// Stand-in for the host's Java type: equal when the canonical texts are.
package com.intellij.psi;

import com.intellij.psi.search.GlobalSearchScope;

public abstract class PsiType {
  public static final PsiType[] EMPTY_ARRAY = new PsiType[0];

  public abstract String getCanonicalText();

  public String getPresentableText() {
    return getCanonicalText();
  }

  /**
   * The scope is ignored in this stub, unlike the host, which resolves Object within it.
   */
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

  /** Whether a value of [type] can be assigned to this type: the same type, or a class type of a subclass. */
  public boolean isConvertibleFrom(PsiType type) {
    if (type == null) return false;
    if (getCanonicalText().equals(type.getCanonicalText())) return true;
    return this instanceof PsiClassType target && type instanceof PsiClassType source &&
           com.intellij.psi.util.InheritanceUtil.isInheritor(source.resolve(), target.rawType().getCanonicalText());
  }
}

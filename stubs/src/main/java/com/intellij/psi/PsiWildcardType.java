// Stand-in for the host's wildcard type argument: ?, ? extends Bound or ? super Bound.
package com.intellij.psi;

public final class PsiWildcardType extends PsiType {
  private final PsiType bound;
  private final boolean isExtends;

  public PsiWildcardType(PsiType bound, boolean isExtends) {
    this.bound = bound;
    this.isExtends = isExtends;
  }

  /** The bound, or null for ?. */
  public PsiType getBound() {
    return bound;
  }

  public boolean isExtends() {
    return isExtends;
  }

  @Override
  public String getCanonicalText() {
    return bound == null ? "?" : (isExtends ? "? extends " : "? super ") + bound.getCanonicalText();
  }

  @Override
  public String getPresentableText() {
    return bound == null ? "?" : (isExtends ? "? extends " : "? super ") + bound.getPresentableText();
  }
}

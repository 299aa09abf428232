// Stand-in for the host's reference to an element that exists (real) or is created on demand from its parent (imaginary).
package com.intellij.psi;

import java.util.Objects;
import java.util.function.Function;

public final class PsiElementRef<T extends PsiElement> {
  private T element;
  private final PsiElementRef<?> parent;
  private final Function<PsiElement, T> creator;

  private PsiElementRef(T element, PsiElementRef<?> parent, Function<PsiElement, T> creator) {
    this.element = element;
    this.parent = parent;
    this.creator = creator;
  }

  public static <T extends PsiElement> PsiElementRef<T> real(T element) {
    return new PsiElementRef<>(element, null, null);
  }

  /** A reference to an element not there yet: [creator] makes it in the parent's element when it is needed. */
  public static <T extends PsiElement, P extends PsiElement> PsiElementRef<T> imaginary(PsiElementRef<? extends P> parent, Function<P, T> creator) {
    @SuppressWarnings("unchecked") Function<PsiElement, T> create = e -> creator.apply((P)e);
    return new PsiElementRef<>(null, parent, create);
  }

  public T getPsiElement() {
    return element;
  }

  public boolean isImaginary() {
    return element == null;
  }

  public T ensurePsiElementExists() {
    if (element == null) element = creator.apply(parent.ensurePsiElementExists());
    return element;
  }

  /** The nearest element that exists: this one's, or its parent's. */
  public PsiElement getRoot() {
    return element != null ? element : parent == null ? null : parent.getRoot();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PsiElementRef<?> r && Objects.equals(element, r.element) && Objects.equals(parent, r.parent);
  }

  @Override
  public int hashCode() {
    return Objects.hash(element, parent);
  }
}

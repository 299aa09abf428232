// Stand-in for the host's reference base: a range of an element (by default its text within quotes) and the value there.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;
  private final TextRange range;
  private final boolean soft;

  public PsiReferenceBase(T element, TextRange rangeInElement, boolean soft) {
    myElement = element;
    range = rangeInElement;
    this.soft = soft;
  }

  public PsiReferenceBase(T element) {
    this(element, ElementManipulators.getValueTextRange(element), false);
  }

  @Override
  public T getElement() {
    return myElement;
  }

  @Override
  public TextRange getRangeInElement() {
    return range;
  }

  /** The text of the range. */
  public String getValue() {
    return range.substring(myElement.getText());
  }

  @Override
  public String getCanonicalText() {
    return getValue();
  }

  @Override
  public boolean isSoft() {
    return soft;
  }

  public Object[] getVariants() {
    return com.intellij.util.ArrayUtil.EMPTY_OBJECT_ARRAY;
  }
}

package com.intellij.jpa.jpb.model.model;

import com.intellij.psi.PsiClass;

/** An attribute converter: the column holds a basic type, the attribute the class [typeClass]. */
public final class Converter {
  /**
   * The class on the attribute's side. The column's type is not kept here.
   */
  private final PsiClass typeClass;

  public Converter(PsiClass typeClass) {
    this.typeClass = typeClass;
  }

  public PsiClass getTypeClass() {
    return typeClass;
  }
}

// Stand-in for the host's array type.
package com.intellij.psi;

/**
 * Identity equality here; IntelliJ compares component types.
 */
public class PsiArrayType extends PsiType {
  private final PsiType componentType;

  public PsiArrayType(PsiType componentType) {
    this.componentType = componentType;
  }

  public PsiType getComponentType() {
    return componentType;
  }

  @Override
  public String getCanonicalText() {
    return componentType.getCanonicalText() + "[]";
  }

  @Override
  public String getPresentableText() {
    return componentType.getPresentableText() + "[]";
  }
}

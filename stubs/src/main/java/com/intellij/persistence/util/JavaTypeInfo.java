// Stand-in for the persistence framework's view of an attribute's Java type: its container, base type and type arguments.
package com.intellij.persistence.util;

import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiType;

public class JavaTypeInfo {
  public final JavaContainerType containerType;
  public final PsiType baseType;
  /** The container's type arguments, the map's value first and its key second. */
  public final PsiType[] parameters;
  private final PsiClass converterClass;

  public JavaTypeInfo(PsiType type, PsiClass converterClass) {
    this.containerType = JavaContainerType.of(type);
    this.baseType = type;
    this.converterClass = converterClass;
    if (type instanceof PsiArrayType array) parameters = new PsiType[]{array.getComponentType()};
    else if (containerType == JavaContainerType.MAP && type instanceof PsiClassType map && map.getParameters().length == 2) {
      parameters = new PsiType[]{map.getParameters()[1], map.getParameters()[0]};
    }
    else parameters = containerType != null && type instanceof PsiClassType classType ? classType.getParameters() : PsiType.EMPTY_ARRAY;
  }

  public PsiClass getConverterClass() {
    return converterClass;
  }
}

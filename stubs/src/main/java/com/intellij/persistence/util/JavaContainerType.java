// Stand-in for the persistence framework's Java containers of attribute values.
package com.intellij.persistence.util;

import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiType;

public enum JavaContainerType {
  ARRAY(null), COLLECTION("java.util.Collection"), LIST("java.util.List"), SET("java.util.Set"), MAP("java.util.Map");

  private final String className;

  JavaContainerType(String className) {
    this.className = className;
  }

  /** The container of [elementType] (a map from [keyType] to it). */
  public PsiType createCollectionType(PsiElement context, PsiClassType elementType, PsiType keyType) {
    if (this == ARRAY) return new PsiArrayType(elementType);
    PsiType[] arguments = this == MAP ? new PsiType[]{keyType != null ? keyType : PsiType.getJavaLangObject(context.getManager(), context.getResolveScope()), elementType}
                                      : new PsiType[]{elementType};
    return new PsiClassType(className, arguments, null, context.getProject());
  }

  /** The container [type] is, or null. */
  public static JavaContainerType of(PsiType type) {
    if (type instanceof PsiArrayType) return ARRAY;
    if (!(type instanceof PsiClassType classType)) return null;
    for (JavaContainerType container : values()) {
      if (classType.getQualifiedName().equals(container.className)) return container;
    }
    return classType.getQualifiedName().startsWith("java.util.") && classType.getQualifiedName().endsWith("List") ? LIST : null;
  }
}

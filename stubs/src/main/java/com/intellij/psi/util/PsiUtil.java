// Stand-in for the host's Java PSI helpers.
package com.intellij.psi.util;

import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiType;

public final class PsiUtil {
  private PsiUtil() {
  }

  /** The type argument number [index] of [type] when it is the class [superClass]; supertypes' arguments are not worked out here. */
  public static PsiType substituteTypeParameter(PsiType type, String superClass, int index, boolean eraseTypeParameter) {
    if (!(type instanceof PsiClassType classType) || !superClass.equals(classType.getQualifiedName())) return null;
    PsiType[] parameters = classType.getParameters();
    return index < parameters.length ? parameters[index] : null;
  }

  /** The Java language level of the project or element: the newest here. */
  public static com.intellij.pom.java.LanguageLevel getLanguageLevel(Object projectOrElement) {
    return com.intellij.pom.java.LanguageLevel.HIGHEST;
  }
}

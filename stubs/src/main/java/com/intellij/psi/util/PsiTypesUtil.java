// Stand-in for the host's type helpers.
package com.intellij.psi.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiType;

public final class PsiTypesUtil {
  private PsiTypesUtil() {
  }

  public static PsiClass getPsiClass(PsiType type) {
    return type instanceof PsiClassType classType ? classType.resolve() : null;
  }

  /** Whether [name] is a word that names no class at [level] (var, yield, record, sealed, permits). */
  public static boolean isRestrictedIdentifier(String name, com.intellij.pom.java.LanguageLevel level) {
    return java.util.Set.of("var", "yield", "record", "sealed", "permits").contains(name) && level.isAtLeast(com.intellij.pom.java.LanguageLevel.JDK_17);
  }
}

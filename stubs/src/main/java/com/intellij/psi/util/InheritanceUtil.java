// Stand-in for the host's inheritance helpers.
package com.intellij.psi.util;

import com.intellij.psi.PsiClass;

import java.util.LinkedHashSet;
import java.util.Set;

public final class InheritanceUtil {
  private InheritanceUtil() {
  }

  /** Whether [aClass] is [baseClassName] or extends or implements it, at any depth. */
  public static boolean isInheritor(PsiClass aClass, String baseClassName) {
    return aClass != null && (baseClassName.equals(aClass.getQualifiedName()) ||
                              getSuperClasses(aClass).stream().anyMatch(c -> baseClassName.equals(c.getQualifiedName())));
  }

  /** Every class and interface [aClass] extends or implements that resolves, at any depth. */
  public static Set<PsiClass> getSuperClasses(PsiClass aClass) {
    Set<PsiClass> result = new LinkedHashSet<>();
    collect(aClass, result);
    return result;
  }

  private static void collect(PsiClass aClass, Set<PsiClass> result) {
    for (PsiClass superClass : aClass.getSupers()) {
      if (result.add(superClass)) collect(superClass, result);
    }
  }
}

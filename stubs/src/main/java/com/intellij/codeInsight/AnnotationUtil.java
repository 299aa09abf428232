// Stand-in for the host's annotation helpers.
package com.intellij.codeInsight;

import com.intellij.jam.model.util.JamCommonUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiModifierListOwner;

import java.util.Arrays;
import java.util.Collection;

public final class AnnotationUtil {
  /** Flag of [isAnnotated]: the annotations of the classes a class extends and implements count too. */
  public static final int CHECK_HIERARCHY = 1;

  private AnnotationUtil() {
  }

  /** Whether [owner] (with CHECK_HIERARCHY in [flags], or a class above it) carries one of [names]. */
  public static boolean isAnnotated(PsiModifierListOwner owner, Collection<String> names, int flags) {
    if (findAnnotation(owner, names) != null) return true;
    // Only the classes above a class are searched here; for a method the platform also checks the
    // methods it overrides.
    if ((flags & CHECK_HIERARCHY) == 0 || !(owner instanceof PsiClass aClass)) return false;
    return JamCommonUtil.getSuperClassList(aClass).stream().anyMatch(c -> findAnnotation(c, names) != null);
  }

  /** The annotations of [owner] whose qualified names are among [names], in the order written. */
  public static PsiAnnotation[] findAnnotations(PsiModifierListOwner owner, Collection<String> names) {
    if (owner == null || owner.getModifierList() == null) return PsiAnnotation.EMPTY_ARRAY;
    return Arrays.stream(owner.getAnnotations()).filter(a -> names.contains(a.getQualifiedName())).toArray(PsiAnnotation[]::new);
  }

  /** The first annotation of [owner] whose qualified name is one of [names]. */
  public static PsiAnnotation findAnnotation(PsiModifierListOwner owner, Collection<String> names) {
    if (owner == null || owner.getModifierList() == null) return null;
    for (PsiAnnotation annotation : owner.getAnnotations()) {
      if (names.contains(annotation.getQualifiedName())) return annotation;
    }
    return null;
  }

  public static boolean isAnnotated(PsiModifierListOwner owner, String name, int flags) {
    return isAnnotated(owner, java.util.List.of(name), flags);
  }
}

// Stand-in for the host's type conversion rules: identity, widening to Object and to supertypes.
package com.intellij.psi.util;

import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypes;

import java.util.Set;

public final class TypeConversionUtil {
  private static final Set<String> WRAPPERS = Set.of("java.lang.Boolean", "java.lang.Byte", "java.lang.Character", "java.lang.Short",
                                                     "java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double");

  private TypeConversionUtil() {
  }

  public static boolean isAssignable(PsiType left, PsiType right) {
    if (left.equals(right)) return true;
    if (right == PsiTypes.nullType()) return !(left instanceof PsiPrimitiveType);
    if (left instanceof PsiClassType leftClass && (right instanceof PsiClassType || right instanceof PsiArrayType)) {
      if ("java.lang.Object".equals(leftClass.getQualifiedName())) return true;
      if (right instanceof PsiClassType rightClass) {
        if (leftClass.getQualifiedName().equals(rightClass.getQualifiedName())) return true;
        PsiClass base = leftClass.resolve();
        PsiClass derived = rightClass.resolve();
        return base != null && derived != null && derived.isInheritor(base, true);
      }
    }
    // Primitive widening, boxing and array covariance are not done here, so int to long or
    // String[] to Object[] gives false, unlike Java's rules.
    return false;
  }

  public static PsiType erasure(PsiType type) {
    return type instanceof PsiClassType classType ? classType.rawType() : type;
  }

  public static boolean isPrimitiveAndNotNull(PsiType type) {
    return type instanceof PsiPrimitiveType && type != PsiTypes.nullType() && type != PsiTypes.voidType();
  }

  public static boolean isPrimitiveWrapper(PsiType type) {
    return type instanceof PsiClassType classType && WRAPPERS.contains(classType.getQualifiedName());
  }
}

// Stand-in for the host's JAM helpers: superclasses and the constant value of an annotation attribute.
package com.intellij.jam.model.util;

import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLiteral;
import com.intellij.psi.PsiReferenceExpression;
import org.jetbrains.uast.UExpression;
import org.jetbrains.uast.UastContextKt;

import java.util.ArrayList;
import java.util.List;

public final class JamCommonUtil {
  private JamCommonUtil() {
  }

  /** The class and every class and interface above it. */
  public static List<PsiClass> getSuperClassList(PsiClass aClass) {
    List<PsiClass> result = new ArrayList<>();
    collect(aClass, result);
    return result;
  }

  private static void collect(PsiClass aClass, List<PsiClass> result) {
    if (aClass == null || result.contains(aClass)) return;
    result.add(aClass);
    for (var type : aClass.getSuperTypes()) collect(type.resolve(), result);
  }

  /** The value of a literal, a concatenation or a constant; an enum constant gives its name. */
  public static Object computeConstant(PsiAnnotationMemberValue value) {
    if (value == null) return null;
    if (value instanceof PsiLiteral literal) return literal.getValue();
    UExpression expression = UastContextKt.toUElementOfExpectedTypes(value, UExpression.class);
    Object constant = expression == null ? null : expression.evaluate();
    if (constant == null && value instanceof PsiReferenceExpression reference) return reference.getReferenceName();
    return constant;
  }

  public static boolean isValid(PsiElement element) {
    return element != null && element.isValid();
  }
}

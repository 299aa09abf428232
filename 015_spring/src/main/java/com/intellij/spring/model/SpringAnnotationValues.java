package com.intellij.spring.model;

import com.intellij.jam.model.util.JamCommonUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import org.jetbrains.annotations.Nullable;

final class SpringAnnotationValues {
  private SpringAnnotationValues() {
  }

  /** The constant text of the attribute [name] of [annotation], or null when it is not written or is blank. */
  static @Nullable String stringValue(PsiAnnotation annotation, String name) {
    // Only an attribute written on the annotation counts, not the annotation type's default.
    PsiAnnotationMemberValue value = annotation.findDeclaredAttributeValue(name);
    Object constant = value == null ? null : JamCommonUtil.computeConstant(value);
    return constant == null || constant.toString().isBlank() ? null : constant.toString();
  }
}

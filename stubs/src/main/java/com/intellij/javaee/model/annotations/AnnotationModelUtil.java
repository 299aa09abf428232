// Stand-in for the Java EE plugin's annotation helpers: an attribute's constant text.
package com.intellij.javaee.model.annotations;

import com.intellij.jam.model.util.JamCommonUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.util.xml.GenericValue;

public final class AnnotationModelUtil {
  private AnnotationModelUtil() {
  }

  /** The value of attribute [name] of [annotation] as text, or [defaultValue] when it is not written. */
  public static GenericValue<String> getStringValue(PsiAnnotation annotation, String name, String defaultValue) {
    return new GenericValue<>() {
      @Override
      public String getValue() {
        PsiAnnotationMemberValue value = annotation.findDeclaredAttributeValue(name);
        if (value == null) return defaultValue;
        Object constant = JamCommonUtil.computeConstant(value);
        return constant == null ? null : constant.toString();
      }

      @Override
      public String getStringValue() {
        return getValue();
      }
    };
  }
}

/*
 * The default methods read Spring annotations from the bean's identifying element through one
 * private lookup. An element that cannot carry annotations counts as unannotated.
 */
package com.intellij.spring.model;

import com.intellij.jam.model.common.CommonModelElement;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.spring.model.scope.SpringBeanScope;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A bean of the Spring model: its name and class, read from the element that declares it, with the qualifier, scope and
 * primary flag of that element's annotations.
 */
public interface CommonSpringBean extends CommonModelElement {
  @Nullable String getBeanName();

  @Nullable PsiClass getBeanClass();

  /**
   * Only a PsiModifierListOwner, such as a class, method or field, can carry annotations; for any
   * other element every lookup returns null.
   */
  private @Nullable PsiAnnotation annotation(String name) {
    return getIdentifyingPsiElement() instanceof PsiModifierListOwner owner ? owner.getAnnotation(name) : null;
  }

  default List<SpringQualifier> getSpringQualifiers() {
    PsiAnnotation qualifier = annotation("org.springframework.beans.factory.annotation.Qualifier");
    // At most one qualifier is returned. Its value is null when the annotation's value attribute
    // is missing or blank.
    return qualifier == null ? List.of() : List.of(new SpringQualifier(SpringAnnotationValues.stringValue(qualifier, "value")));
  }

  default @Nullable SpringBeanScope getSpringScope() {
    PsiAnnotation scope = annotation("org.springframework.context.annotation.Scope");
    String value = scope == null ? null : SpringAnnotationValues.stringValue(scope, "value");
    // A missing @Scope, or one whose value is missing or blank, falls back to the singleton scope.
    return value == null ? SpringBeanScope.SINGLETON_SCOPE : new SpringBeanScope(value);
  }

  default boolean isPrimary() {
    // Presence is enough; the annotation's attributes are not read.
    return annotation("org.springframework.context.annotation.Primary") != null;
  }
}

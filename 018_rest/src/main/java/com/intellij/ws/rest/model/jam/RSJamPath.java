package com.intellij.ws.rest.model.jam;

import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.jam.JamElement;
import com.intellij.javaee.model.annotations.AnnotationModelUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.semantic.SemKey;
import com.intellij.ws.rest.constants.RSAnnotations;

import java.util.List;

/**
 * A JAX-RS path: a class or method annotated with {@code @Path}, and the path it declares.
 */
public abstract class RSJamPath<T extends PsiMember> implements JamElement {
  /**
   * The parent key; the class and method path keys are subkeys of it.
   */
  public static final SemKey<RSJamPath<?>> PATH_JAM_KEY = SemKey.createKey("RSJamPath");

  private final T element;

  protected RSJamPath(T element) {
    this.element = element;
  }

  public T getPsiElement() {
    return element;
  }

  /** The {@code value} of the {@code @Path} annotation, or null when it is not a constant. */
  public String getResourceValue() {
    return getAnnotationValue(element, RSAnnotations.PATH.all());
  }

  /**
   * Shared with RSApplicationPath. Returns null when none of [annotations] is present, or when the
   * value is not a string constant.
   */
  static String getAnnotationValue(PsiModifierListOwner owner, String... annotations) {
    PsiAnnotation annotation = AnnotationUtil.findAnnotation(owner, List.of(annotations));
    return annotation == null ? null : AnnotationModelUtil.getStringValue(annotation, "value", null).getValue();
  }
}

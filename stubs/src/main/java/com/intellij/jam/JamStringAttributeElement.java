// Stand-in for the host's JAM string attribute: its text, the value the converter makes of it, and writing it.
package com.intellij.jam;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiElementRef;
import com.intellij.jam.model.util.JamCommonUtil;

public class JamStringAttributeElement<T> implements JamAttributeElement<T> {
  private final PsiElementRef<PsiAnnotation> annotation;
  private final String name;
  private final JamConverter<T> converter;
  private final PsiAnnotationMemberValue value;

  public JamStringAttributeElement(PsiElementRef<PsiAnnotation> annotation, String name, JamConverter<T> converter) {
    this(annotation, name, converter, null);
  }

  /** One [value] of the attribute [name] (an item of its array). */
  public JamStringAttributeElement(PsiElementRef<PsiAnnotation> annotation, String name, JamConverter<T> converter, PsiAnnotationMemberValue value) {
    this.annotation = annotation;
    this.name = name;
    this.converter = converter;
    this.value = value;
  }

  @Override
  public PsiAnnotationMemberValue getPsiElement() {
    if (value != null) return value;
    PsiAnnotation psi = annotation.getPsiElement();
    return psi == null ? null : psi.findDeclaredAttributeValue(name);
  }

  @Override
  public String getStringValue() {
    Object value = JamCommonUtil.computeConstant(getPsiElement());
    return value == null ? null : value.toString();
  }

  @Override
  @SuppressWarnings("unchecked")
  public T getValue() {
    String text = getStringValue();
    return converter == null ? (T)text : converter.fromString(text, this);
  }

  /** Writes the attribute as a string literal (creating the annotation if needed), or removes it when [value] is null. */
  public void setStringValue(String value) {
    PsiAnnotation psi = annotation.ensurePsiElementExists();
    psi.setDeclaredAttributeValue(name, value == null ? null : PsiElementFactory.getInstance(psi.getProject())
      .createExpressionFromText("\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"", psi));
  }

  public PsiElementRef<PsiAnnotation> getAnnotationRef() {
    return annotation;
  }

  public JamConverter<T> getConverter() {
    return converter;
  }

  public String getAttributeName() {
    return name;
  }
}

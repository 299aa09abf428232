/*
 * Models a MockitoBean annotation placed on a field. The bean name comes from value, or from name
 * when value is absent. getBeanReferenceAttributes exposes both attributes in that same order. The
 * converter for those attributes climbs to the enclosing field and takes its element, whose types
 * attribute limits the bean candidates.
 */
package com.intellij.spring.model.jam.testContexts.override.mockito.mokitoBeans;

import com.intellij.jam.JamStringAttributeElement;
import com.intellij.jam.reflect.JamAnnotationMeta;
import com.intellij.jam.reflect.JamAttributeMeta;
import com.intellij.jam.reflect.JamFieldMeta;
import com.intellij.jam.reflect.JamStringAttributeMeta;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElementRef;
import com.intellij.psi.PsiField;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.semantic.SemKey;
import com.intellij.spring.model.SpringBeanPointer;
import com.intellij.spring.model.jam.testContexts.override.mockito.MockitoOverrideBean;
import com.intellij.spring.model.jam.testContexts.override.mockito.MockitoOverrideBeanField;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MockitoBeanField extends MockitoOverrideBeanField {
  /**
   * Key for field-level elements, a sub-key of the base element key.
   */
  public static final SemKey<MockitoBeanField> FIELD_JAM_KEY = JAM_KEY.subKey("MockitoBeanField");

  private static final JamStringAttributeMeta.Single<SpringBeanPointer<?>> NAME_META =
    JamAttributeMeta.singleString("name", new MockitoFieldBeanBeanReferenceJamConverter());
  private static final JamStringAttributeMeta.Single<SpringBeanPointer<?>> VALUE_META =
    JamAttributeMeta.singleString("value", new MockitoFieldBeanBeanReferenceJamConverter());

  /**
   * Same attributes as the class variant, but bound to this file's converters, which resolve
   * through a field.
   */
  private static final JamAnnotationMeta ANNO_META =
    new JamAnnotationMeta("org.springframework.test.context.bean.override.mockito.MockitoBean", null, JAM_ANNO_META_KEY)
    .addAttribute(NAME_META)
    .addAttribute(VALUE_META)
    .addAttribute(TYPES_ATTR_META);

  /**
   * Sub-key of the repeatable-annotation key, using this class's suffix.
   */
  public static final SemKey<MockitoBeanField> REPEATABLE_ANNO_JAM_KEY = TESTING_CONTEXT_REPEATABLE_ANNO_JAM_KEY.subKey("MockitoBeanField");

  /**
   * Builds a MockitoBeanField for a field carrying the annotation in ANNO_META.
   */
  public static final JamFieldMeta<MockitoBeanField> META =
    new JamFieldMeta<MockitoBeanField>(null, MockitoBeanField::new, FIELD_JAM_KEY)
      .addAnnotation(ANNO_META);

  @Override
  public @Nullable String getTestingBeanName() {
    // value takes precedence. With value "a" and name "b" the result is "a"; with only name "b" it
    // is "b"; with neither it is null.
    String value = VALUE_META.getJam(getPsiAnnotation()).getStringValue();
    if (value != null) return value;

    return NAME_META.getJam(getPsiAnnotation()).getStringValue();
  }

  public List<JamStringAttributeElement<SpringBeanPointer<?>>> getBeanReferenceAttributes() {
    // The list always holds two entries, value first and then name, matching the precedence in
    // getTestingBeanName.
    return Arrays.asList(ANNO_META.getAttribute(getPsiElement(), VALUE_META), ANNO_META.getAttribute(getPsiElement(), NAME_META));
  }

  private final PsiField myField;
  protected final PsiElementRef<PsiAnnotation> myPsiAnnotation;

  public MockitoBeanField(@NotNull PsiElementRef<?> psiRef) {
    // The reference must resolve to a PsiField; null fails requireNonNull and any other element
    // fails the cast. The annotation reference is then found on that field.
    myField = (PsiField)Objects.requireNonNull(psiRef.getPsiElement());
    myPsiAnnotation = ANNO_META.getAnnotationRef(myField);
  }

  public MockitoBeanField(@NotNull PsiAnnotation annotation) {
    // Strict search: the nearest field enclosing the annotation.
    myField = PsiTreeUtil.getParentOfType(annotation, PsiField.class, true);
    myPsiAnnotation = PsiElementRef.real(annotation);
  }

  @Override
  public PsiElementRef<PsiAnnotation> getPsiAnnotation() {
    return myPsiAnnotation;
  }

  @Override
  public @NotNull PsiField getPsiField() {
    return myField;
  }

  private static class MockitoFieldBeanBeanReferenceJamConverter extends MockitoOverrideBean.MockitoBeanBeanReferenceJamConverter {

    @Override
    protected MockitoOverrideBean<?> getJamElement(JamStringAttributeElement<SpringBeanPointer<?>> context) {
      // Non-strict search from the attribute's element, giving the field the annotation is on.
      final PsiField psiField = PsiTreeUtil.getParentOfType(context.getPsiElement(), PsiField.class);
      // Without a field, or without an element for it, null is returned and the inherited base
      // classes apply.
      return psiField != null ? META.getJamElement(psiField) : null;
    }
  }
}

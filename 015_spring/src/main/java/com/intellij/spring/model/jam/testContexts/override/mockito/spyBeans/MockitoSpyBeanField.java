/*
 * Models a Spring MockitoSpyBean annotation placed on a test field as a JAM element, in the same
 * way as the class-level variant. META has the JAM framework build an instance for a field
 * carrying the annotation that ANNO_META describes, with name, value and types attributes. Name
 * and value resolve to bean pointers through a converter that walks from the attribute to its
 * enclosing field and looks up that field's element via META. Each instance keeps the field and
 * the annotation reference, and reports the testing bean name from value or, failing that, name.
 */
package com.intellij.spring.model.jam.testContexts.override.mockito.spyBeans;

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

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MockitoSpyBeanField extends MockitoOverrideBeanField {
  public static final SemKey<MockitoSpyBeanField> FIELD_JAM_KEY = JAM_KEY.subKey("MockitoSpyBeanField");

  private final static JamStringAttributeMeta.Single<SpringBeanPointer<?>> NAME_META =
    JamAttributeMeta.singleString("name", new MockitoSpyFieldBeanBeanReferenceJamConverter());

  /**
   * Climbs from a name or value attribute to the nearest enclosing field and asks META for that
   * field's element, giving null when no field encloses the attribute; META is read only at
   * resolve time, so its later declaration is fine.
   */
  private static class MockitoSpyFieldBeanBeanReferenceJamConverter extends MockitoOverrideBean.MockitoBeanBeanReferenceJamConverter {

    @Override
    protected MockitoOverrideBean<?> getJamElement(JamStringAttributeElement<SpringBeanPointer<?>> context) {
      PsiField field = PsiTreeUtil.getParentOfType(context.getPsiElement(), PsiField.class);
      return field != null ? META.getJamElement(field) : null;
    }
  }

  private static final JamStringAttributeMeta.Single<SpringBeanPointer<?>> VALUE_META =
    JamAttributeMeta.singleString("value", new MockitoSpyFieldBeanBeanReferenceJamConverter());

  /**
   * Derived from the base type's repeatable-annotation key rather than JAM_KEY, so it is a
   * different key from FIELD_JAM_KEY.
   */
  public static final SemKey<MockitoSpyBeanField> REPEATABLE_ANNO_JAM_KEY = TESTING_CONTEXT_REPEATABLE_ANNO_JAM_KEY.subKey("MockitoSpyBeanField");

  /**
   * Same annotation name and attributes as the class-level variant, but kept private here and
   * registered on field elements through META.
   */
  private static final JamAnnotationMeta ANNO_META =
    new JamAnnotationMeta("org.springframework.test.context.bean.override.mockito.MockitoSpyBean", null, JAM_ANNO_META_KEY)
      .addAttribute(NAME_META)
      .addAttribute(VALUE_META)
      .addAttribute(TYPES_ATTR_META);

  public static final JamFieldMeta<MockitoSpyBeanField> META = new JamFieldMeta<>(null,
                                                                                  MockitoSpyBeanField::new,
                                                                                  FIELD_JAM_KEY).addAnnotation(ANNO_META);

  private final PsiField myField;

  protected final PsiElementRef<PsiAnnotation> myPsiAnnotation;

  /**
   * Starts from the field: the ref's element is cast to PsiField and must not be null, and the
   * annotation ref is found on that field through ANNO_META.
   */
  public MockitoSpyBeanField(@NotNull PsiElementRef<?> psiRef) {
    myField = Objects.requireNonNull((PsiField)psiRef.getPsiElement());
    myPsiAnnotation = ANNO_META.getAnnotationRef(myField);
  }

  /**
   * Starts from the annotation: the owner is the nearest enclosing field strictly above it, and
   * the annotation itself is wrapped as a real reference.
   */
  public MockitoSpyBeanField(@NotNull PsiAnnotation annotation) {
    myField = PsiTreeUtil.getParentOfType(annotation, PsiField.class, true);
    myPsiAnnotation = PsiElementRef.real(annotation);
  }

  @Override
  public PsiElementRef<PsiAnnotation> getPsiAnnotation() {
    return myPsiAnnotation;
  }

  @NotNull
  @Override
  public PsiField getPsiField() {
    return myField;
  }

  // "value" takes precedence over "name"
  @Override
  @Nullable
  public String getTestingBeanName() {
    // Example: value "a" with name "b" returns "a"; with only name "b", value's string is null, so
    // the fallback below returns "b".
    String nameValue = VALUE_META.getJam(getPsiAnnotation()).getStringValue();
    if (nameValue != null) return nameValue;
    return NAME_META.getJam(getPsiAnnotation()).getStringValue();
  }

}

/*
 * Models a MockitoBean annotation placed on a test class. META creates instances from a class
 * reference, and the annotation constructor wraps an annotation directly. ANNO_META declares the
 * name, value and types attributes. Each name or value attribute uses a converter that climbs to
 * the enclosing class and takes that class's element, whose types then limit the bean candidates.
 */
package com.intellij.spring.model.jam.testContexts.override.mockito.mokitoBeans;

import com.intellij.jam.JamStringAttributeElement;
import com.intellij.jam.reflect.JamAnnotationMeta;
import com.intellij.jam.reflect.JamAttributeMeta;
import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.jam.reflect.JamStringAttributeMeta;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElementRef;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.semantic.SemKey;
import com.intellij.spring.model.SpringBeanPointer;
import com.intellij.spring.model.jam.testContexts.override.mockito.MockitoOverrideBean;
import com.intellij.spring.model.jam.testContexts.override.mockito.MockitoOverrideBeanClass;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class MockitoBeanClass extends MockitoOverrideBeanClass {
  /**
   * Key for class-level elements, derived from the base element key.
   */
  public static final SemKey<MockitoBeanClass> CLASS_JAM_KEY = JAM_KEY.subKey("MockitoOverrideBeanClass");

  /**
   * Sub-key of the repeatable-annotation key, under the same suffix as the class key.
   */
  public static final SemKey<MockitoBeanClass> REPEATABLE_ANNO_JAM_KEY =
    TESTING_CONTEXT_REPEATABLE_ANNO_JAM_KEY.subKey("MockitoOverrideBeanClass");

  /**
   * Name and value each get their own converter instance, but both converters resolve through the
   * same enclosing class.
   */
  private static final JamStringAttributeMeta.Single<SpringBeanPointer<?>> NAME_META =
    JamAttributeMeta.singleString("name", new MockitoClassBeanBeanReferenceJamConverter());
  private static final JamStringAttributeMeta.Single<SpringBeanPointer<?>> VALUE_META =
    JamAttributeMeta.singleString("value", new MockitoClassBeanBeanReferenceJamConverter());

  /**
   * Binds the MockitoBean annotation to the base metadata key and to the name, value and types
   * attributes.
   */
  public static final JamAnnotationMeta ANNO_META =
    new JamAnnotationMeta("org.springframework.test.context.bean.override.mockito.MockitoBean", null, JAM_ANNO_META_KEY)
    .addAttribute(NAME_META)
    .addAttribute(VALUE_META)
    .addAttribute(TYPES_ATTR_META);

  /**
   * Builds a MockitoBeanClass for a class carrying the annotation in ANNO_META.
   */
  public static final JamClassMeta<MockitoBeanClass> META =
    new JamClassMeta<MockitoBeanClass>(null, MockitoBeanClass::new, CLASS_JAM_KEY)
      .addAnnotation(ANNO_META);

  private final PsiClass myPsiClass;
  protected final PsiElementRef<PsiAnnotation> myPsiAnnotation;

  /**
   * The reference must resolve to a PsiClass; null fails requireNonNull and any other element
   * fails the cast. The annotation reference is then found on that class.
   */
  public MockitoBeanClass(@NotNull PsiElementRef<?> psiRef) {
    myPsiClass = (PsiClass)Objects.requireNonNull(psiRef.getPsiElement());
    myPsiAnnotation = ANNO_META.getAnnotationRef(myPsiClass);
  }

  public MockitoBeanClass(@NotNull PsiAnnotation annotation) {
    // Strict search: the nearest class enclosing the annotation, not counting the annotation
    // itself.
    myPsiClass = PsiTreeUtil.getParentOfType(annotation, PsiClass.class, true);
    myPsiAnnotation = PsiElementRef.real(annotation);
  }

  @Override
  public @NotNull PsiClass getPsiClass() {
    return myPsiClass;
  }

  @Override
  public PsiElementRef<PsiAnnotation> getPsiAnnotation() {
    return myPsiAnnotation;
  }

  private static class MockitoClassBeanBeanReferenceJamConverter extends MockitoOverrideBean.MockitoBeanBeanReferenceJamConverter {

    @Override
    protected MockitoOverrideBean<?> getJamElement(JamStringAttributeElement<SpringBeanPointer<?>> context) {
      // Non-strict search from the attribute's element, giving the test class the annotation sits
      // on.
      final PsiClass psiTestClass = PsiTreeUtil.getParentOfType(context.getPsiElement(), PsiClass.class);

      // Without a class, or without an element for it, null is returned and the inherited base
      // classes apply.
      return psiTestClass != null ? META.getJamElement(psiTestClass) : null;
    }
  }
}

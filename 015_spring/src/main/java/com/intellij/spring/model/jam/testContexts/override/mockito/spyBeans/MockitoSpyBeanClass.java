/*
 * Models a Spring MockitoSpyBean annotation placed on a test class as a JAM element. META has the
 * JAM framework build an instance for a class carrying the annotation that ANNO_META describes,
 * with name, value and types attributes. The name and value attributes resolve to bean pointers
 * through a converter that climbs back to the enclosing class and looks up that class's element
 * via META. Each instance keeps the class and a reference to the annotation for the inherited
 * override-bean logic.
 */
package com.intellij.spring.model.jam.testContexts.override.mockito.spyBeans;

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

public class MockitoSpyBeanClass extends MockitoOverrideBeanClass {
  public static final SemKey<MockitoSpyBeanClass> CLASS_JAM_KEY = JAM_KEY.subKey("MockitoSpyBeanClass");
  /**
   * Derived from the base type's repeatable-annotation key rather than JAM_KEY, so it is a
   * different key from CLASS_JAM_KEY.
   */
  public static final SemKey<MockitoSpyBeanClass> REPEATABLE_ANNO_JAM_KEY = TESTING_CONTEXT_REPEATABLE_ANNO_JAM_KEY.subKey("MockitoSpyBeanClass");
  /**
   * Gives the inherited bean-reference converter the JAM element that owns a name or value
   * attribute. It climbs from the attribute's PSI element to the nearest enclosing class and asks
   * META for that class's element, or gives null when no class encloses the attribute. META is
   * read only when a reference is resolved, so declaring it below this class causes no
   * static-initialisation problem.
   */
  private static class MockitoSpyClassBeanBeanReferenceJamConverter extends MockitoOverrideBean.MockitoBeanBeanReferenceJamConverter {

    @Override
    protected MockitoOverrideBean<?> getJamElement(JamStringAttributeElement<SpringBeanPointer<?>> context) {
      PsiClass type = PsiTreeUtil.getParentOfType(context.getPsiElement(), PsiClass.class);
      return type != null ? META.getJamElement(type) : null;
    }
  }

  private static final JamStringAttributeMeta.Single<SpringBeanPointer<?>> NAME_META =
    JamAttributeMeta.singleString("name", new MockitoSpyClassBeanBeanReferenceJamConverter());

  private static final JamStringAttributeMeta.Single<SpringBeanPointer<?>> VALUE_META =
    JamAttributeMeta.singleString("value", new MockitoSpyClassBeanBeanReferenceJamConverter());

  /**
   * Matches the annotation by fully qualified name; name and value share the converter above, so
   * both resolve to bean pointers the same way, and types comes from the base type.
   */
  public static final JamAnnotationMeta ANNO_META =
    new JamAnnotationMeta("org.springframework.test.context.bean.override.mockito.MockitoSpyBean", null, JAM_ANNO_META_KEY)
      .addAttribute(NAME_META)
      .addAttribute(VALUE_META)
      .addAttribute(TYPES_ATTR_META);

  /**
   * Registers ANNO_META so that a MockitoSpyBeanClass is built for an annotated class and stored
   * under CLASS_JAM_KEY.
   */
  public static final JamClassMeta<MockitoSpyBeanClass> META = new JamClassMeta<>(null, MockitoSpyBeanClass::new, CLASS_JAM_KEY).addAnnotation(ANNO_META);

  private final PsiClass myPsiClass;
  protected final PsiElementRef<PsiAnnotation> myPsiAnnotation;

  /**
   * Starts from the class: the ref must hold an element, which is cast to PsiClass, and the
   * annotation ref is then looked up on that class through ANNO_META.
   */
  public MockitoSpyBeanClass(@NotNull PsiElementRef<?> psiRef) {
    myPsiClass = (PsiClass)Objects.requireNonNull(psiRef.getPsiElement());
    myPsiAnnotation = ANNO_META.getAnnotationRef(myPsiClass);
  }

  /**
   * Starts from the annotation: the owner is the nearest enclosing class strictly above the
   * annotation, and the annotation itself is wrapped as a real reference.
   */
  public MockitoSpyBeanClass(@NotNull PsiAnnotation annotation) {
    myPsiClass = PsiTreeUtil.getParentOfType(annotation, PsiClass.class, true);
    myPsiAnnotation = PsiElementRef.real(annotation);
  }

  @Override
  public PsiElementRef<PsiAnnotation> getPsiAnnotation() {
    return myPsiAnnotation;
  }

  @NotNull
  @Override
  public PsiClass getPsiClass() {
    return myPsiClass;
  }
}

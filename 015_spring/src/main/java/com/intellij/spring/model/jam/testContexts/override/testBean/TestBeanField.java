/*
 * Models a @TestBean field for the test model: META, registered under JAM_KEY by
 * SpringTestingSemContributor, builds it from the field. The annotation's name and value
 * attributes resolve to beans through TestBeanReferenceJamConverter, and methodName resolves to a
 * factory method through FactoryMethodReferenceConverter.
 */
package com.intellij.spring.model.jam.testContexts.override.testBean;

import com.intellij.jam.reflect.JamAnnotationMeta;
import com.intellij.jam.reflect.JamAttributeMeta;
import com.intellij.jam.reflect.JamFieldMeta;
import com.intellij.jam.reflect.JamStringAttributeMeta;
import com.intellij.psi.PsiElementRef;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;
import com.intellij.semantic.SemKey;
import com.intellij.spring.model.SpringBeanPointer;
import com.intellij.spring.model.jam.testContexts.override.testBean.references.FactoryMethodReferenceConverter;
import com.intellij.spring.model.jam.testContexts.override.testBean.references.TestBeanReferenceJamConverter;

import java.util.List;

/** A test field annotated @TestBean: the bean it overrides (by name, else by the field's type) and its factory method. */
public class TestBeanField {
  public static final String ANNOTATION = "org.springframework.test.context.bean.override.convention.TestBean";
  private static final JamStringAttributeMeta.Single<SpringBeanPointer<?>> NAME_META =
    JamAttributeMeta.singleString("name", new TestBeanReferenceJamConverter());
  /**
   * value uses the same converter as name, so either attribute resolves bean names the same way.
   */
  private static final JamStringAttributeMeta.Single<SpringBeanPointer<?>> VALUE_META =
    JamAttributeMeta.singleString("value", new TestBeanReferenceJamConverter());
  private static final JamStringAttributeMeta.Single<PsiMethod> METHOD_META =
    JamAttributeMeta.singleString("methodName", new FactoryMethodReferenceConverter());
  /**
   * All three attributes belong to this one annotation meta, which getFactoryMethod uses to find
   * the annotation on the field.
   */
  private static final JamAnnotationMeta ANNO_META =
    new JamAnnotationMeta(ANNOTATION).addAttribute(NAME_META).addAttribute(VALUE_META).addAttribute(METHOD_META);

  public static final SemKey<TestBeanField> JAM_KEY = SemKey.createKey("TestBeanField");
  public static final JamFieldMeta<TestBeanField> META = new JamFieldMeta<>(null, TestBeanField::new, JAM_KEY).addAnnotation(ANNO_META);

  private final PsiField myField;

  public TestBeanField(PsiElementRef<PsiField> ref) {
    myField = ref.getPsiElement();
  }

  public PsiField getPsiElement() {
    return myField;
  }

  public List<PsiType> getTestingTypes() {
    // Always one type, the declared one: a field OrderService service gives [OrderService].
    return List.of(myField.getType());
  }

  /** The factory method that makes the test's bean, as methodName names it. */
  public PsiMethod getFactoryMethod() {
    // Finds the annotation and resolves methodName again on every call.
    return METHOD_META.getJam(ANNO_META.getAnnotationRef(myField)).getValue();
  }
}

/*
 * Built by SpringTestingSemContributor for a test class whose annotation is itself declared with
 * @MockitoSpyBean; it keeps the test class and that @MockitoSpyBean found on the declaration, and
 * reports the latter as its annotation.
 */
package com.intellij.spring.model.jam.testContexts.override.mockito.spyBeans;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElementRef;
import com.intellij.semantic.SemKey;
import com.intellij.spring.model.jam.testContexts.override.mockito.MockitoOverrideBean;
import com.intellij.spring.model.jam.testContexts.override.mockito.MockitoOverrideBeanClass;

/** A test class annotated with an annotation of the project that carries @MockitoSpyBean: the classes that one names. */
public class CustomJamMockitoSpyBean extends MockitoOverrideBeanClass {
  /**
   * Registered under a sub-key of the shared MockitoOverrideBean key.
   */
  public static final SemKey<CustomJamMockitoSpyBean> JAM_KEY = MockitoOverrideBean.JAM_KEY.subKey("CustomJamMockitoSpyBean");
  public static final String ANNOTATION = "org.springframework.test.context.bean.override.mockito.MockitoSpyBean";

  private final PsiClass myPsiClass;
  private final PsiAnnotation myMetaAnnotation;

  public CustomJamMockitoSpyBean(PsiClass psiClass, PsiAnnotation metaAnnotation) {
    myPsiClass = psiClass;
    myMetaAnnotation = metaAnnotation;
  }

  @Override
  public PsiClass getPsiClass() {
    return myPsiClass;
  }

  @Override
  public PsiElementRef<PsiAnnotation> getPsiAnnotation() {
    // Points at the annotation on the custom annotation's declaration, not at any annotation of
    // the test class.
    return PsiElementRef.real(myMetaAnnotation);
  }
}

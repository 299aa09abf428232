package com.intellij.spring.model.jam.testContexts.override.mockito;

import com.intellij.jam.reflect.JamAnnotationMeta;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiType;
import com.intellij.semantic.SemKey;

import java.util.List;

/** A Mockito bean override of a test (@MockitoBean, @MockitoSpyBean): the classes it mocks or spies. */
public interface MockitoBean {
  SemKey<JamAnnotationMeta> MOCKITO_BEAN_JAM_ANNOTATION_KEY = SemKey.createKey("MockitoBeanAnnotation");
  /**
   * The repeatable key below is a sub key of this one.
   */
  SemKey<MockitoBean> MOCKITO_BEAN_JAM_KEY = SemKey.createKey("MockitoBean");
  /** The overrides an annotation of a repeated group or container makes. */
  SemKey<MockitoBean> TESTING_CONTEXT_REPEATABLE_ANNO_JAM_KEY = MOCKITO_BEAN_JAM_KEY.subKey("TestingContextRepeatable");

  /**
   * The annotation that declares the override, which may sit on another class than the test.
   */
  PsiAnnotation getAnnotation();

  List<PsiType> getTestingTypes();

  List<PsiClass> getMockitoClasses();
}

package com.intellij.spring.model.jam.testContexts;

import com.intellij.codeInsight.MetaAnnotationUtil;
import com.intellij.psi.PsiClass;

import java.util.List;

/** Which classes are Spring tests with an application context. */
public final class SpringTestContextUtil {
  /**
   * The utility holds no state, so one shared instance serves all callers.
   */
  private static final SpringTestContextUtil INSTANCE = new SpringTestContextUtil();
  private static final List<String> TEST_CONTEXT_ANNOTATIONS = List.of(
    "org.springframework.test.context.ContextConfiguration",
    "org.springframework.boot.test.context.SpringBootTest",
    "org.springframework.test.context.junit.jupiter.SpringJUnitConfig",
    "org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig");

  public static SpringTestContextUtil getInstance() {
    return INSTANCE;
  }

  /** A class annotated (or meta-annotated) with one of the annotations that configure a test's context. */
  public boolean isTestContextConfigurationClass(PsiClass psiClass) {
    // A null class, or one with no modifier list, is never a test context class. Meta-annotation
    // also admits custom annotations built on these.
    return psiClass != null && psiClass.getModifierList() != null && MetaAnnotationUtil.isMetaAnnotated(psiClass, TEST_CONTEXT_ANNOTATIONS);
  }
}

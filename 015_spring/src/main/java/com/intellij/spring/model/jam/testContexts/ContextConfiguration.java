package com.intellij.spring.model.jam.testContexts;

import com.intellij.psi.PsiClass;

/** The application context configuration of a test class. */
@FunctionalInterface
public interface ContextConfiguration {
  /**
   * The test class whose annotations configure the context.
   */
  PsiClass getPsiElement();
}

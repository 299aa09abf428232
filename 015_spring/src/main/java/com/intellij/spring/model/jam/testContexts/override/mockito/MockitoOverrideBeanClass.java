package com.intellij.spring.model.jam.testContexts.override.mockito;

import com.intellij.psi.PsiClass;

/** An override declared on a test class. */
public abstract class MockitoOverrideBeanClass extends MockitoOverrideBean<PsiClass> {
  public abstract PsiClass getPsiClass();

  /**
   * The element of an override on a class is that class itself.
   */
  public PsiClass getPsiElement() {
    return getPsiClass();
  }
}

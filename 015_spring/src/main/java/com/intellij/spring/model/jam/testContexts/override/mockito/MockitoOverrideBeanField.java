package com.intellij.spring.model.jam.testContexts.override.mockito;

import com.intellij.psi.PsiField;

/** An override declared on a field of a test: the bean it replaces by name, else by the field's type. */
public abstract class MockitoOverrideBeanField extends MockitoOverrideBean<PsiField> {
  public abstract PsiField getPsiField();

  public abstract String getTestingBeanName();

  /**
   * The element of an override on a field is that field itself.
   */
  public PsiField getPsiElement() {
    return getPsiField();
  }
}

package com.intellij.spring.model.jam.stereotype;

import com.intellij.psi.PsiClass;
import com.intellij.spring.model.CommonSpringBean;

/**
 * The bean of [springBean] seen as its base class or interface [psiClass]: named after that class, for the beans that
 * can be injected under the base type.
 */
public class SuperClassSpringComponentStub extends SpringMetaStereotypeComponent {
  private final CommonSpringBean mySpringBean;

  public SuperClassSpringComponentStub(PsiClass psiClass, CommonSpringBean springBean) {
    super(null, psiClass);
    mySpringBean = springBean;
  }

  public CommonSpringBean getSpringBean() {
    return mySpringBean;
  }

  @Override
  public String getBeanName() {
    String name = getBeanClass().getName();
    return name == null ? null : com.intellij.openapi.util.text.StringUtil.decapitalize(name);
  }

  @Override
  public boolean isPrimary() {
    return mySpringBean.isPrimary();
  }

  @Override
  public boolean equals(Object o) {
    return super.equals(o) && ((SuperClassSpringComponentStub)o).mySpringBean.equals(mySpringBean);
  }
}

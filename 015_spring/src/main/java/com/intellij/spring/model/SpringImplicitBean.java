/*
 * Stores an origin, a class and a name given to the create factory. The class doubles as the PSI
 * element and the bean class, while the name is returned as the bean name. Equality compares class
 * and name only, so the same bean added by two origins counts once.
 */
package com.intellij.spring.model;

import com.intellij.jam.model.common.CommonModelElement;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;

/** A bean that no declaration names but a framework adds (mocks of a test, ...): [origin] says who adds it. */
public final class SpringImplicitBean extends CommonModelElement.PsiBase implements CommonSpringBean {
  private final String myOrigin;
  private final PsiClass myClass;
  private final String myName;

  private SpringImplicitBean(String origin, PsiClass psiClass, String name) {
    myOrigin = origin;
    myClass = psiClass;
    myName = name;
  }

  public static SpringImplicitBean create(String origin, PsiClass psiClass, String name) {
    return new SpringImplicitBean(origin, psiClass, name);
  }

  public String getOrigin() {
    return myOrigin;
  }

  @Override
  public PsiElement getPsiElement() {
    // The bean class itself serves as its PSI element.
    return myClass;
  }

  @Override
  public String getBeanName() {
    return myName;
  }

  @Override
  public PsiClass getBeanClass() {
    return myClass;
  }

  @Override
  public boolean equals(Object o) {
    // The origin is left out of equality, so two beans with the same class and name are equal
    // whoever adds them.
    return o instanceof SpringImplicitBean bean && bean.myClass.equals(myClass) && bean.myName.equals(myName);
  }

  @Override
  public int hashCode() {
    // Hashing only the name stays consistent with equals, since equal beans always have equal
    // names.
    return myName.hashCode();
  }
}

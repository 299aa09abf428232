/*
 * Represents a class bean from a stereotype annotation; equality uses the class and the computed
 * name, the hash the class alone.
 */
package com.intellij.spring.model.jam.stereotype;

import com.intellij.jam.model.common.CommonModelElement;
import com.intellij.jam.model.util.JamCommonUtil;
import com.intellij.jam.reflect.JamAnnotationMeta;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.spring.model.CommonSpringBean;
import com.intellij.spring.model.utils.SpringCommonUtils;
import org.jetbrains.annotations.Nullable;

/**
 * A class bean declared by a stereotype annotation (@Component, @Service, ... or one annotated with them): its name is the
 * annotation's value, else the decapitalized class name.
 */
public class SpringMetaStereotypeComponent extends CommonModelElement.PsiBase implements CommonSpringBean {
  private final @Nullable JamAnnotationMeta myMeta;
  private final PsiClass myPsiClass;

  public SpringMetaStereotypeComponent(@Nullable JamAnnotationMeta meta, PsiClass psiClass) {
    myMeta = meta;
    myPsiClass = psiClass;
  }

  @Override
  public PsiElement getPsiElement() {
    return myPsiClass;
  }

  @Override
  public PsiClass getBeanClass() {
    return myPsiClass;
  }

  public @Nullable String getBeanName() {
    // With a meta the name comes from that annotation on the class; without one, the stereotype
    // annotation is looked up.
    PsiAnnotation annotation = myMeta != null ? myMeta.getAnnotation(myPsiClass) : SpringCommonUtils.findStereotypeAnnotation(myPsiClass);
    Object value = annotation == null ? null : JamCommonUtil.computeConstant(annotation.findDeclaredAttributeValue("value"));
    // @Service("orders") gives orders; a blank or absent value on OrderService gives orderService,
    // and a class with no name gives null.
    if (value != null && !value.toString().isBlank()) return value.toString();
    return myPsiClass.getName() == null ? null : StringUtil.decapitalize(myPsiClass.getName());
  }

  @Override
  public boolean equals(Object o) {
    // Requires the exact same runtime class, so a subclass instance never equals a base one, and
    // recomputes both names on each call.
    return o != null && o.getClass() == getClass() && ((SpringMetaStereotypeComponent)o).myPsiClass.equals(myPsiClass) &&
           java.util.Objects.equals(((SpringMetaStereotypeComponent)o).getBeanName(), getBeanName());
  }

  @Override
  public int hashCode() {
    // Hashing by class alone stays consistent with equals, which also compares classes.
    return myPsiClass.hashCode();
  }
}

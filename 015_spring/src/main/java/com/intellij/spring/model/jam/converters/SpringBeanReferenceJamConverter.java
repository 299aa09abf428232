/*
 * Resolves a bean name written in an annotation attribute. getVariants gathers the beans of the
 * enclosing class's Spring model, narrowed by getBaseClasses, which subclasses can override;
 * fromString matches within those variants, and getPsiElementFor gives the element to navigate to.
 */
package com.intellij.spring.model.jam.converters;

import com.intellij.jam.JamSimpleReferenceConverter;
import com.intellij.jam.JamStringAttributeElement;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.spring.CommonSpringModel;
import com.intellij.spring.model.SpringBeanPointer;
import com.intellij.spring.model.utils.SpringModelUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** A bean name in an annotation: the bean of that name in the model of the annotated class, of one of the base classes. */
public class SpringBeanReferenceJamConverter extends JamSimpleReferenceConverter<SpringBeanPointer<?>> {
  /** The classes a referenced bean must be of; empty: any bean. */
  public Set<String> getBaseClasses(JamStringAttributeElement<SpringBeanPointer<?>> context) {
    return Set.of();
  }

  @Override
  public SpringBeanPointer<?> fromString(String s, JamStringAttributeElement<SpringBeanPointer<?>> context) {
    if (s == null) return null;
    // Case-sensitive exact match over all variants, rebuilt on each call; if two beans share a
    // name the first wins.
    for (SpringBeanPointer<?> bean : getVariants(context)) {
      if (s.equals(bean.getName())) return bean;
    }
    return null;
  }

  @Override
  public List<SpringBeanPointer<?>> getVariants(JamStringAttributeElement<SpringBeanPointer<?>> context) {
    List<SpringBeanPointer<?>> result = new ArrayList<>();
    PsiClass psiClass = PsiTreeUtil.getParentOfType(context.getPsiElement(), PsiClass.class);
    // An attribute outside any class has no model, so no variants.
    if (psiClass == null) return result;
    Set<String> baseClasses = getBaseClasses(context);
    CommonSpringModel model = SpringModelUtils.getInstance().getPsiClassSpringModel(psiClass);
    model.processAllBeans(bean -> {
      // With base classes, a bean qualifies if its class inherits from any of them; the processor
      // returns true so every bean is visited.
      if (baseClasses.isEmpty() || baseClasses.stream().anyMatch(base -> InheritanceUtil.isInheritor(bean.getBeanClass(), base))) result.add(bean);
      return true;
    }, false);
    return result;
  }

  @Override
  public PsiElement getPsiElementFor(SpringBeanPointer<?> target) {
    return target.getSpringBean().getIdentifyingPsiElement();
  }
}

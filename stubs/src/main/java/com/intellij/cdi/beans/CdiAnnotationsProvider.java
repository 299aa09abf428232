// Stand-in for the CDI plugin's provider of framework annotations that make beans (extension point
// com.intellij.cdi.annotationsProvider).
package com.intellij.cdi.beans;

import com.intellij.psi.PsiClass;

import java.util.List;
import java.util.Map;

public interface CdiAnnotationsProvider {
  /** Qualifier annotations of injection points, each to the annotation its beans carry. */
  Map<String, String> getCustomQualifierMappings();

  /** Annotations that make a class a bean. */
  List<String> getCustomBeanAnnotations();

  boolean isNonInjectableBean(PsiClass psiClass);
}

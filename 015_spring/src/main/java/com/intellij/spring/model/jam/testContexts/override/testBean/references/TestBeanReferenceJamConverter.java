/*
 * Narrows bean references in a test-bean annotation to beans whose class matches the testing types
 * of the annotated field. If the annotation is not on a field recognised as a TestBeanField, the
 * inherited base classes are used instead.
 */
package com.intellij.spring.model.jam.testContexts.override.testBean.references;

import com.intellij.jam.JamStringAttributeElement;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiField;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.spring.model.SpringBeanPointer;
import com.intellij.spring.model.jam.converters.SpringBeanReferenceJamConverter;
import com.intellij.spring.model.jam.testContexts.override.testBean.TestBeanField;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Uses the testing types of the annotated field as base classes for candidate beans.
 */
public class TestBeanReferenceJamConverter extends SpringBeanReferenceJamConverter {

  @Override
  public Set<String> getBaseClasses(JamStringAttributeElement<SpringBeanPointer<?>> context) {
    PsiField psiField = PsiTreeUtil.getParentOfType(context.getPsiElement(), PsiField.class);
    if (psiField != null) {
      final TestBeanField jamElement = TestBeanField.META.getJamElement(psiField);
      if (jamElement != null) {
        // Only class types that resolve and have a qualified name are kept. If the field's testing
        // types yield nothing, the result is an empty set rather than the parent's base classes.
        return jamElement.getTestingTypes().stream()
          .filter(psiType -> psiType instanceof PsiClassType)
          .map(psiType -> ((PsiClassType) psiType).resolve())
          .filter(Objects::nonNull)
          .map(PsiClass::getQualifiedName)
          .filter(Objects::nonNull)
          .collect(Collectors.toSet());
      }
    }
    // This is reached when there is no enclosing field or the field is not a TestBeanField.
    return super.getBaseClasses(context);

  }
}

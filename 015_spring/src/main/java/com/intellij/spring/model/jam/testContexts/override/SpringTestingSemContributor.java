/*
 * Registers how the test model finds bean overrides. Classes and fields that carry @MockitoBean or
 * @MockitoSpyBean themselves, fields with @TestBean, each such annotation placed on a class, and
 * classes whose annotation is declared with one of them each get a provider under its own key.
 * Every provider returns null when its check fails, so no element exists there.
 */
package com.intellij.spring.model.jam.testContexts.override;

import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.semantic.SemContributor;
import com.intellij.semantic.SemRegistrar;
import com.intellij.spring.model.jam.testContexts.override.mockito.mokitoBeans.CustomJamMockitoBean;
import com.intellij.spring.model.jam.testContexts.override.mockito.mokitoBeans.MockitoBeanClass;
import com.intellij.spring.model.jam.testContexts.override.mockito.mokitoBeans.MockitoBeanField;
import com.intellij.spring.model.jam.testContexts.override.mockito.spyBeans.CustomJamMockitoSpyBean;
import com.intellij.spring.model.jam.testContexts.override.mockito.spyBeans.MockitoSpyBeanClass;
import com.intellij.spring.model.jam.testContexts.override.mockito.spyBeans.MockitoSpyBeanField;
import com.intellij.spring.model.jam.testContexts.override.testBean.TestBeanField;

import java.util.function.BiFunction;

/** Registers the test model's elements: Mockito overrides on classes, fields and annotations, and test bean fields. */
public final class SpringTestingSemContributor extends SemContributor {
  @Override
  public void registerSemProviders(SemRegistrar registrar, Project project) {
    String mock = CustomJamMockitoBean.ANNOTATION, spy = CustomJamMockitoSpyBean.ANNOTATION;
    // The annotation is checked before asking JAM for the element, so only annotated classes and
    // fields produce one.
    registrar.registerSemElementProvider(MockitoBeanClass.CLASS_JAM_KEY, PsiClass.class, c -> c.hasAnnotation(mock) ? MockitoBeanClass.META.getJamElement(c) : null);
    registrar.registerSemElementProvider(MockitoSpyBeanClass.CLASS_JAM_KEY, PsiClass.class, c -> c.hasAnnotation(spy) ? MockitoSpyBeanClass.META.getJamElement(c) : null);
    registrar.registerSemElementProvider(MockitoBeanField.FIELD_JAM_KEY, PsiField.class, f -> f.hasAnnotation(mock) ? MockitoBeanField.META.getJamElement(f) : null);
    registrar.registerSemElementProvider(MockitoSpyBeanField.FIELD_JAM_KEY, PsiField.class, f -> f.hasAnnotation(spy) ? MockitoSpyBeanField.META.getJamElement(f) : null);
    registrar.registerSemElementProvider(TestBeanField.JAM_KEY, PsiField.class, f -> f.hasAnnotation(TestBeanField.ANNOTATION) ? TestBeanField.META.getJamElement(f) : null);
    // Each annotation instance becomes its own element, so repeated annotations on one class count
    // separately; a @MockitoBean on a field is not taken here.
    registrar.registerSemElementProvider(MockitoBeanClass.REPEATABLE_ANNO_JAM_KEY, PsiAnnotation.class, a -> onClass(a, mock) ? new MockitoBeanClass(a) : null);
    registrar.registerSemElementProvider(MockitoSpyBeanClass.REPEATABLE_ANNO_JAM_KEY, PsiAnnotation.class, a -> onClass(a, spy) ? new MockitoSpyBeanClass(a) : null);
    registrar.registerSemElementProvider(CustomJamMockitoBean.JAM_KEY, PsiClass.class, c -> custom(c, mock, CustomJamMockitoBean::new));
    registrar.registerSemElementProvider(CustomJamMockitoSpyBean.JAM_KEY, PsiClass.class, c -> custom(c, spy, CustomJamMockitoSpyBean::new));
  }

  private static boolean onClass(PsiAnnotation annotation, String name) {
    // A class annotation's parent is its modifier list, whose parent is the class; for a field the
    // second step reaches the field, so the check fails.
    return name.equals(annotation.getQualifiedName()) && annotation.getParent() != null && annotation.getParent().getParent() instanceof PsiClass;
  }

  /** The override of the first annotation of [psiClass] whose class (of the project) carries [name]. */
  private static <T> T custom(PsiClass psiClass, String name, BiFunction<PsiClass, PsiAnnotation, T> factory) {
    if (psiClass.getModifierList() == null) return null;
    for (PsiAnnotation annotation : psiClass.getAnnotations()) {
      // The annotation's class is resolved in the test class's resolve scope; an unqualified or
      // unresolved annotation is skipped.
      PsiModifierListOwner annotationClass = annotation.getQualifiedName() == null ? null :
        JavaPsiFacade.getInstance(psiClass.getProject()).findClass(annotation.getQualifiedName(), psiClass.getResolveScope());
      // An annotation that is itself [name] is skipped, as the direct providers handle it; only
      // one level is searched: @MyMock declared with @MockitoBean qualifies, an annotation
      // declared with @MyMock does not.
      PsiAnnotation meta = annotationClass == null || name.equals(annotation.getQualifiedName()) ? null : annotationClass.getAnnotation(name);
      // The first qualifying annotation wins; later ones are ignored.
      if (meta != null) return factory.apply(psiClass, meta);
    }
    return null;
  }
}

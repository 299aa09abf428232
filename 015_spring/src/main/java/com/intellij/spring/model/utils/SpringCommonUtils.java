package com.intellij.spring.model.utils;

import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInsight.MetaAnnotationUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.spring.SpringLibraryUtil;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Whether a project or module uses Spring, and which classes are its beans. */
public final class SpringCommonUtils {
  /** The stereotype annotations of Spring and Spring Boot: each declares its class a bean. */
  public static final List<String> STEREOTYPE_ANNOTATIONS = List.of(
    "org.springframework.stereotype.Component",
    "org.springframework.stereotype.Service",
    "org.springframework.stereotype.Repository",
    "org.springframework.stereotype.Controller",
    "org.springframework.web.bind.annotation.RestController",
    "org.springframework.context.annotation.Configuration",
    "org.springframework.boot.autoconfigure.SpringBootApplication",
    "org.springframework.boot.context.properties.ConfigurationProperties",
    "org.springframework.boot.test.context.TestConfiguration"
  );

  /**
   * Only static members; no instances.
   */
  private SpringCommonUtils() {
  }

  public static boolean isSpringConfigured(Project project) {
    // True on the first module with Spring. A project without modules gives false.
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      if (isSpringConfigured(module)) return true;
    }
    return false;
  }

  public static boolean isSpringConfigured(@Nullable Module module) {
    // A null module, as for a class in no module, is never configured.
    return module != null && SpringLibraryUtil.hasSpringLibrary(module);
  }

  /** A class that can be a bean: a concrete named class that is no interface, annotation or enum. */
  public static boolean isSpringBeanCandidateClass(@Nullable PsiClass psiClass) {
    // A null qualified name rules out anonymous and local classes.
    return psiClass != null && psiClass.getQualifiedName() != null && !psiClass.isInterface() && !psiClass.isAnnotationType() &&
           !psiClass.isEnum() && !psiClass.hasModifierProperty(PsiModifier.ABSTRACT);
  }

  public static boolean isSpringBeanCandidateClassInSpringProject(@Nullable PsiClass psiClass) {
    // Both the class's shape and its module's Spring library are required.
    return isSpringBeanCandidateClass(psiClass) && isSpringConfigured(ModuleUtilCore.findModuleForPsiElement(psiClass));
  }

  /** The stereotype annotation of [psiClass]: one of Spring's, or one whose class is annotated with one of them. */
  public static @Nullable PsiAnnotation findStereotypeAnnotation(PsiClass psiClass) {
    if (psiClass.getModifierList() == null) return null;
    // Direct stereotypes are checked first, so they win over meta-annotated ones on the same
    // class.
    PsiAnnotation annotation = AnnotationUtil.findAnnotation(psiClass, STEREOTYPE_ANNOTATIONS);
    if (annotation != null) return annotation;
    // The meta-annotated case returns the first qualifying annotation in declaration order.
    for (PsiAnnotation each : psiClass.getAnnotations()) {
      // Unqualified names are skipped. The annotation class is looked up in the bean class's
      // resolve scope.
      PsiClass annotationClass = each.getQualifiedName() == null ? null :
                                 com.intellij.psi.JavaPsiFacade.getInstance(psiClass.getProject()).findClass(each.getQualifiedName(), psiClass.getResolveScope());
      if (annotationClass != null && MetaAnnotationUtil.isMetaAnnotated(annotationClass, STEREOTYPE_ANNOTATIONS)) return each;
    }
    return null;
  }

  public static boolean isStereotypeComponentOrMeta(@Nullable PsiClass psiClass) {
    // Null counts as not annotated.
    return psiClass != null && findStereotypeAnnotation(psiClass) != null;
  }

  /** A bean class declared by a stereotype annotation. */
  public static boolean isAnnotatedComponent(@Nullable PsiClass psiClass) {
    // Both must hold: an abstract class with @Service is no component.
    return isSpringBeanCandidateClass(psiClass) && isStereotypeComponentOrMeta(psiClass);
  }

  /** The classes and interfaces [psiClass] extends or implements, at any depth, but Object. */
  public static Set<PsiClass> getAllSupersExceptBaseClasses(PsiClass psiClass) {
    // LinkedHashSet keeps InheritanceUtil's order and drops duplicates.
    Set<PsiClass> result = new LinkedHashSet<>(InheritanceUtil.getSuperClasses(psiClass));
    // Object is dropped by name: for class A extends B, with B extending nothing else, the result
    // is {B}.
    result.removeIf(c -> "java.lang.Object".equals(c.getQualifiedName()));
    return result;
  }
}

/*
 * Tells the IDE's unused-declaration analysis which classes, methods and fields Spring uses, reads
 * or writes at runtime even when no code refers to them. Each ImplicitUsageProvider entry point
 * ORs several static checks over fixed annotation lists. Some lists are matched directly and some
 * through meta-annotations. Two checks, the XML bean index lookup and the SPI class-list lookup,
 * search beyond the element and cache their answer on the PsiClass, depending on the class and the
 * DOM manager. All fields are immutable static lists, so no mutable state is shared.
 */
package com.intellij.spring.code;

import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInsight.MetaAnnotationUtil;
import com.intellij.codeInsight.daemon.ImplicitUsageProvider;
import com.intellij.lang.jvm.JvmModifier;
import com.intellij.lang.properties.IProperty;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiLocalVariable;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.util.CachedValueProvider.Result;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.psi.util.PropertyUtilBase;
import com.intellij.spring.index.SpringBeanIndexType;
import com.intellij.spring.index.SpringXmlBeansIndex;
import com.intellij.spring.model.utils.SpringCommonUtils;
import com.intellij.spring.spi.SpringSpiManager;
import com.intellij.util.CommonProcessors;
import com.intellij.util.PairProcessor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.xml.DomManager;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SpringImplicitUsageProvider implements ImplicitUsageProvider {
  /**
   * Annotations that mean the container assigns or invokes the member. They are matched with flag
   * 0, so annotations on overridden super members do not count.
   */
  private static final List<String> WRITE_ANNOTATIONS = List.of(
    "org.springframework.beans.factory.annotation.Autowired",
    "org.springframework.beans.factory.annotation.Required",
    "org.springframework.context.annotation.Bean",
    "org.springframework.beans.factory.annotation.Value",
    "org.springframework.jmx.export.annotation.ManagedOperation",
    "org.springframework.jmx.export.annotation.ManagedAttribute",
    "org.springframework.scheduling.annotation.Scheduled",
    "org.springframework.scheduling.annotation.Schedules",
    "org.springframework.test.context.transaction.BeforeTransaction",
    "org.springframework.test.context.transaction.AfterTransaction"
  );
  /**
   * Methods carrying any of these count as called by the container, but isEntryPoint also requires
   * the method to be non-abstract. Both javax and jakarta names are listed so that either
   * namespace matches.
   */
  private static final List<String> ENTRY_POINTS = List.of(
    "org.springframework.context.annotation.Bean",
    "org.springframework.jmx.export.annotation.ManagedOperation",
    "org.springframework.jmx.export.annotation.ManagedAttribute",
    "org.springframework.scheduling.annotation.Scheduled",
    "org.springframework.scheduling.annotation.Schedules",
    "org.springframework.context.event.EventListener",
    "javax.annotation.PostConstruct",
    "jakarta.annotation.PostConstruct",
    "javax.annotation.PreDestroy",
    "jakarta.annotation.PreDestroy"

  );
  private static final List<String> META_ENTRY_POINTS = List.of(
    "org.springframework.context.event.EventListener"
  );

  /**
   * Injection annotations from outside Spring. They count only in isImplicitWrite, not in
   * isImplicitUsage.
   */
  private static final List<String> NON_SPRING_WRITE_ANNOTATIONS = List.of(
    "javax.inject.Inject",
    "jakarta.inject.Inject",
    "javax.annotation.Resource",
    "jakarta.annotation.Resource"
  );
  private static final List<String> READ_ANNOTATIONS = List.of("org.springframework.beans.factory.annotation.Value");
  private static final List<String> REGULAR_COMPONENT_ANNOTATIONS = List.of(
    "org.springframework.stereotype.Service",
    "org.springframework.stereotype.Component"
  );
  private static final List<String> WRITE_META_ANNOTATIONS = List.of(
    "org.springframework.scheduling.annotation.Scheduled",
    "org.springframework.beans.factory.annotation.Autowired",
    "org.springframework.context.annotation.Bean",
    "org.springframework.beans.factory.annotation.Value"
  );

  /**
   * Any one check is enough. The cached lookups, the XML index inside
   * isBeanSetterOrLifeCycleMethod and isSpiFactory, run only when the checks before them fail.
   */
  @Override
  public boolean isImplicitUsage(@NotNull PsiElement element) {
    //fields, methods, classes
    return hasWriteAnnotation(element) ||
           isBeanSetterOrLifeCycleMethod(element) ||
           isBeanClassOrConstructor(element) ||
           isDynamicPropertySource(element) ||
           isJsonComponentClass(element) ||
           isSpiFactory(element);
  }

  @Override
  public boolean isImplicitRead(@NotNull PsiElement element) {
    //methods
    return element instanceof PsiMethod && AnnotationUtil.isAnnotated((PsiMethod)element, READ_ANNOTATIONS, 0);
  }

  private static boolean isMetaAnnotated(@NotNull PsiModifierListOwner element) {
    if (element instanceof PsiClass) return false;
    return MetaAnnotationUtil.isMetaAnnotated(element, WRITE_META_ANNOTATIONS);
  }

  /**
   * Unlike isImplicitUsage, this also accepts the javax/jakarta Inject and Resource annotations
   * directly on the element.
   */
  @Override
  public boolean isImplicitWrite(@NotNull PsiElement element) {
    //fields, methods, classes
    return hasWriteAnnotation(element) ||
           isBeanSetterOrLifeCycleMethod(element) ||
           element instanceof PsiModifierListOwner &&
           AnnotationUtil.isAnnotated((PsiModifierListOwner)element, NON_SPRING_WRITE_ANNOTATIONS, 0);
  }

  /**
   * Parameters and local variables are rejected even though they own modifier lists. For any other
   * owner with no annotations, the method returns false before the project-level
   * isSpringConfigured call is made.
   */
  private static boolean hasWriteAnnotation(@NotNull PsiElement element) {
    //write annotation is applied (fields, methods, classes)
    if (!(element instanceof PsiModifierListOwner) || element instanceof PsiParameter || element instanceof PsiLocalVariable) return false;
    final PsiModifierList modifierList = ((PsiModifierListOwner)element).getModifierList();
    if (modifierList == null || modifierList.getAnnotations().length == 0) return false;
    // A direct WRITE_ANNOTATIONS match is enough, and so is a WRITE_META_ANNOTATIONS
    // meta-annotation on a non-class.
    return SpringCommonUtils.isSpringConfigured(element.getProject()) &&
                 (AnnotationUtil.isAnnotated((PsiModifierListOwner)element, WRITE_ANNOTATIONS, 0) ||
                  isMetaAnnotated((PsiModifierListOwner)element));
  }

  /**
   * An entry-point method qualifies whatever its parameter count. Any other method needs at most
   * one parameter and must sit in a non-stereotype bean candidate class. It must also be a simple
   * property setter whose class is named as a bean class in XML. For example, setName(String) on
   * such a class qualifies, but setName(String, int) does not.
   */
  private static boolean isBeanSetterOrLifeCycleMethod(@NotNull PsiElement element) {
    //entry-point methods, or simple setters of bean classes registered in XML bean definitions
    if (element instanceof PsiMethod) {
      if (isEntryPoint((PsiMethod)element)) return true;
      int parametersCount = ((PsiMethod)element).getParameterList().getParametersCount();
      if (parametersCount > 1) return false;
      final PsiClass psiClass = ((PsiMethod)element).getContainingClass();
      // A method without a name identifier skips the setter test and falls through to false.
      final PsiIdentifier identifier = ((PsiMethod)element).getNameIdentifier();
      if (SpringCommonUtils.isSpringBeanCandidateClassInSpringProject(psiClass)
          && identifier != null && !SpringCommonUtils.isStereotypeComponentOrMeta(psiClass)) {
        final Module module = ModuleUtilCore.findModuleForPsiElement(psiClass);
        if (module == null) return false;
        // The setter test runs first, so the cached index lookup happens only for setters.
        return PropertyUtilBase.isSimplePropertySetter(((PsiMethod)element)) && hasBeanClassInSpringXmlIndex(psiClass);
      }
    }
    return false;
  }

  /**
   * Queries the XML bean index for a BEAN_CLASS entry keyed by the class's qualified name, within
   * the module and its dependencies. The find-first processor stops at the first matching file.
   * When no module is found, false is cached with NEVER_CHANGED.
   */
  private static boolean hasBeanClassInSpringXmlIndex(@NotNull PsiClass aClass) {
    return CachedValuesManager.getManager(aClass.getProject()).getCachedValue((UserDataHolder)aClass, () -> {
      final Module module = ModuleUtilCore.findModuleForPsiElement(aClass);
      if (module == null) return Result.create(false, ModificationTracker.NEVER_CHANGED);
      CommonProcessors.FindFirstProcessor<VirtualFile> processor = new CommonProcessors.FindFirstProcessor<>();
      FileBasedIndex
        .getInstance()
        .getFilesWithKey(SpringXmlBeansIndex.NAME, Set.of(Pair.create(SpringBeanIndexType.BEAN_CLASS, aClass.getQualifiedName())), processor,
                         module.getModuleWithDependenciesScope());
      return Result.create(processor.isFound(), DomManager.getDomManager(aClass.getProject()), aClass);
    });

  }

  private static boolean isBeanClassOrConstructor(PsiElement element) {
    if (element instanceof PsiClass) {
      return isMappedBeanClass((PsiClass)element, false);
    }
    if (element instanceof PsiMethod && ((PsiMethod)element).isConstructor()) {
      return isMappedBeanClass(((PsiMethod)element).getContainingClass(), true);
    }
    return false;
  }

  private static boolean isMappedBeanClass(@Nullable PsiClass element, boolean forMembers) {
    if (element == null) return false;
    if (element.isInterface()) return false;
    if (AnnotationUtil.isAnnotated(element, REGULAR_COMPONENT_ANNOTATIONS, 0)) {
      //is any inheritance or @PostConstruct annotated method, it looks more like a dummy class
      if (hasSuperClasses(element) ||
          ContainerUtil.exists(element.getMethods(), method -> isEntryPoint(method))) {
        return true;
      }
      if (!forMembers) return false;
    }
    //mapped class with annotation
    return SpringCommonUtils.isSpringBeanCandidateClassInSpringProject(element) &&
           SpringCommonUtils.isStereotypeComponentOrMeta(element);
  }

  private static boolean isEntryPoint(@NotNull PsiMethod method) {
    return (!method.hasModifier(JvmModifier.ABSTRACT) &&
            (AnnotationUtil.isAnnotated(method, ENTRY_POINTS, 0) ||
             MetaAnnotationUtil.isMetaAnnotated(method, META_ENTRY_POINTS)));
  }

  /**
   * getSupers includes implemented interfaces, and null entries are skipped. A record with no
   * interfaces has only java.lang.Record and yields false; a class implementing Runnable yields
   * true.
   */
  private static boolean hasSuperClasses(@NotNull PsiClass element) {
    for (PsiClass superClass : element.getSupers()) {
      if (superClass != null &&
          !"java.lang.Record".equals(superClass.getQualifiedName()) &&
          !"java.lang.Object".equals(superClass.getQualifiedName())) return true;
    }
    return false;
  }

  /**
   * An instance method carrying the annotation is not reported, because only static methods
   * qualify.
   */
  private static boolean isDynamicPropertySource(@NotNull PsiElement element) {
    return element instanceof PsiMethod &&
           ((PsiMethod)element).hasModifier(JvmModifier.STATIC) &&
           AnnotationUtil.isAnnotated((PsiMethod)element, "org.springframework.test.context.DynamicPropertySource", 0);
  }

  private static boolean isJsonComponentClass(@NotNull PsiElement element) {
    if (element instanceof PsiClass && !((PsiClass)element).isAnnotationType() && !((PsiClass)element).isInterface()
        && !((PsiClass)element).isEnum()) {
      PsiClass targetClass = ((PsiClass)element).getContainingClass();
      if (targetClass == null) targetClass = (PsiClass)element;
      if (!AnnotationUtil.isAnnotated(targetClass, "org.springframework.boot.jackson.JsonComponent", 0)) return false;
      return InheritanceUtil.isInheritor((PsiClass)element, "com.fasterxml.jackson.databind.JsonDeserializer") ||
             InheritanceUtil.isInheritor((PsiClass)element, "com.fasterxml.jackson.databind.JsonSerializer");
    }
    return false;
  }

  /**
   * Uses the same kind filter as isJsonComponentClass. The class counts as used when it appears as
   * a value in the module's SPI class lists.
   */
  private static boolean isSpiFactory(@NotNull PsiElement element) {
    if (!(element instanceof PsiClass) ||
        ((PsiClass)element).isAnnotationType() || ((PsiClass)element).isInterface() || ((PsiClass)element).isEnum()) {
      return false;
    }
    PsiClass psiClass = (PsiClass)element;
    return CachedValuesManager.getManager(psiClass.getProject()).getCachedValue((UserDataHolder)psiClass, () -> {
      final Module module = ModuleUtilCore.findModuleForPsiElement(psiClass);
      if (module == null) return Result.create(false, ModificationTracker.NEVER_CHANGED);

      // Returns false, stopping the walk, at the first value equivalent to this class; any other
      // value lets processing continue.
      PairProcessor<IProperty, PsiClass> findFirstProcessor = (__, clazz) -> !psiClass.getManager().areElementsEquivalent(psiClass, clazz);
      // The returned flag is negated, so the class counts as used when processClassesListValues
      // returns false.
      boolean processingResultEmpty =
        SpringSpiManager.getInstance(module).processClassesListValues(false, psiClass.getQualifiedName(), findFirstProcessor);

      // Cached on the class like the XML index result, depending on the DOM manager and the class
      // itself.
      return Result.create(!processingResultEmpty, DomManager.getDomManager(psiClass.getProject()), psiClass);
    });
  }
}

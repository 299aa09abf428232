/*
 * Marks Spring test members as implicitly used, so IntelliJ's unused-symbol checks leave them
 * alone. isImplicitUsage sends methods to the factory-method check and tests fields against three
 * bean-override annotations. A field annotation counts if its type is one of those three
 * annotations or an annotation type found from them through the field's module. Read and write
 * queries give the same answer as the usage query.
 */
package com.intellij.spring.model.jam.testContexts.override;

import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInsight.MetaAnnotationUtil;
import com.intellij.codeInsight.daemon.ImplicitUsageProvider;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.spring.model.utils.SpringCommonUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class SpringTestingImplicitUsageProvider implements ImplicitUsageProvider {
  @Override
  public boolean isImplicitUsage(@NotNull PsiElement element) {
    if (element instanceof PsiMethod) {
      return isImplicitTestBeanFactoryMethod((PsiMethod)element);
    }
    else if (element instanceof PsiField) {
      PsiField field = ((PsiField)element);
      final PsiModifierList modifierList = field.getModifierList();
      // Fields with no annotations are rejected here, before the project check and the per-module
      // annotation-type search run.
      if (modifierList == null || modifierList.getAnnotations().length == 0) return false;
      // The && short-circuits, so the meta-annotation search runs only when the project passes the
      // Spring check.
      return SpringCommonUtils.isSpringConfigured(element.getProject()) && isMetaAnnotated(field,
                                                                                           "org.springframework.test.context.bean.override" +
                                                                                           ".mockito.MockitoBean",
                                                                                           "org.springframework.test.context.bean.override" +
                                                                                           ".mockito.MockitoSpyBean",
                                                                                           "org.springframework.test.context.bean.override" +
                                                                                           ".convention.TestBean");
    }
    return false;
  }

  @Override
  public boolean isImplicitRead(@NotNull PsiElement element) {
    // A field or method that is implicitly used also counts as implicitly read.
    return isImplicitUsage(element);
  }

  @Override
  public boolean isImplicitWrite(@NotNull PsiElement element) {
    // It likewise counts as implicitly written, which is the same check again.
    return isImplicitUsage(element);
  }

  /**
   * Accepts a static method with no parameters whose name matches a field annotated with TestBean.
   * For example, static service() matches a field named service annotated with TestBean. The field
   * is searched in the containing class and, because of the true flag, its supertypes.
   */
  private static boolean isImplicitTestBeanFactoryMethod(PsiMethod psiMethod) {
    if (psiMethod.getParameterList().getParametersCount() > 0) return false;
    if (!psiMethod.hasModifierProperty(PsiModifier.STATIC)) return false;

    PsiClass psiClass = psiMethod.getContainingClass();
    // A method with no containing class has no fields to match, so it is not a factory method.
    if (psiClass == null) return false;

    PsiField field = psiClass.findFieldByName(psiMethod.getName(), true);
    if (field != null) {
      // The field is checked for TestBean by name only; meta-annotations do not count here, unlike
      // the field check in isImplicitUsage.
      return AnnotationUtil.isAnnotated(field, "org.springframework.test.context.bean.override.convention.TestBean", 0);
    }
    return false;
  }

  @NotNull
  private static Set<String> getMetaAnnotations(@NotNull Module module, String @NotNull ... annos) {
    // Merges the annotation types found for every root name into one set, so a type reached from
    // two roots appears once.
    return Arrays.stream(annos).flatMap(anno -> getMetaAnnotationsFor(module, anno).stream()).collect(Collectors.toSet());
  }

  @NotNull
  private static List<String> getMetaAnnotationsFor(final @NotNull Module module, final String annotation) {
    // Types without a qualified name cannot be matched by name and are dropped.
    return MetaAnnotationUtil.getAnnotationTypesWithChildren(module, annotation, true).stream().map(PsiClass::getQualifiedName).filter(Objects::nonNull).collect(
      Collectors.toList());
  }

  private static boolean isMetaAnnotated(@NotNull PsiModifierListOwner element, String @NotNull ... annotations) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    // A field outside any module has no scope for the annotation-type search and is reported as
    // not annotated.
    return module != null && AnnotationUtil.isAnnotated(element, getMetaAnnotations(module, annotations), 0);
  }
}

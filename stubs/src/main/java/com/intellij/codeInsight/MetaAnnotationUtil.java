// Stand-in for the host's meta-annotation helpers: annotations found directly or through the annotations on annotations.
package com.intellij.codeInsight;

import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiModifierListOwner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

public final class MetaAnnotationUtil {
  private MetaAnnotationUtil() {
  }

  /** The annotation classes on [owner] that are one of [names] or carry one of them, at any depth. */
  public static Stream<PsiClass> findAnnotationsByMeta(PsiModifierListOwner owner, Collection<String> names) {
    List<PsiClass> result = new ArrayList<>();
    for (PsiAnnotation annotation : owner.getAnnotations()) {
      PsiClass annotationClass = JavaPsiFacade.getInstance(owner.getProject()).findClass(annotation.getQualifiedName(), owner.getResolveScope());
      if (annotationClass != null && isMetaAnnotated(annotationClass, names, new HashSet<>())) result.add(annotationClass);
    }
    return result.stream();
  }

  private static boolean isMetaAnnotated(PsiClass annotationClass, Collection<String> names, Set<PsiClass> visited) {
    if (!visited.add(annotationClass)) return false;
    if (names.contains(annotationClass.getQualifiedName())) return true;
    for (PsiAnnotation annotation : annotationClass.getAnnotations()) {
      PsiClass meta = JavaPsiFacade.getInstance(annotationClass.getProject()).findClass(annotation.getQualifiedName(), annotationClass.getResolveScope());
      if (meta != null && isMetaAnnotated(meta, names, visited)) return true;
    }
    return false;
  }

  /** Whether [owner] has one of [annotations], itself or on the class of one of its annotations, at any depth. */
  public static boolean isMetaAnnotated(PsiModifierListOwner owner, Collection<String> annotations) {
    return AnnotationUtil.findAnnotation(owner, annotations) != null || findAnnotationsByMeta(owner, annotations).findAny().isPresent();
  }

  /** The annotation class [annotationName] and the annotation classes of [module] annotated with it, at any depth. */
  public static Collection<PsiClass> getAnnotationTypesWithChildren(com.intellij.openapi.module.Module module, String annotationName,
                                                                    boolean includeTests) {
    List<PsiClass> result = new ArrayList<>();
    // [includeTests] is ignored here; the platform takes test sources into the scope only when it
    // is true.
    com.intellij.psi.search.GlobalSearchScope scope = com.intellij.psi.search.GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module);
    for (com.intellij.psi.PsiFile file : com.intellij.psi.PsiManager.getInstance(module.getProject()).getFiles()) {
      if (!(file instanceof com.intellij.psi.PsiJavaFile javaFile) || !scope.contains(file.getVirtualFile())) continue;
      for (PsiClass aClass : javaFile.getClasses()) {
        if (aClass.isAnnotationType() && isMetaAnnotated(aClass, List.of(annotationName), new HashSet<>())) result.add(aClass);
      }
    }
    return result;
  }
}

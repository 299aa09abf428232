// Stand-in for the host's search of the classes and members that carry an annotation, among the project's Java files.
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.CollectionQuery;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.List;

public final class AnnotatedElementsSearch {
  private AnnotatedElementsSearch() {
  }

  public static Query<PsiClass> searchPsiClasses(PsiClass annotationClass, GlobalSearchScope scope) {
    return searchElements(annotationClass.getQualifiedName(), scope, PsiClass.class);
  }

  /** The classes, methods or fields (as [type] asks) of the files in [scope] that carry the annotation [annotationName]. */
  public static <T extends PsiModifierListOwner> Query<T> searchElements(String annotationName, GlobalSearchScope scope, Class<T> type) {
    List<T> result = new ArrayList<>();
    for (PsiFile file : PsiManager.getInstance(scope.getProject()).getFiles()) {
      if (file instanceof PsiJavaFile javaFile && scope.contains(file.getVirtualFile())) {
        for (PsiClass aClass : javaFile.getClasses()) collect(aClass, annotationName, type, result);
      }
    }
    return new CollectionQuery<>(result);
  }

  private static <T> void collect(PsiClass aClass, String annotationName, Class<T> type, List<T> result) {
    List<PsiModifierListOwner> owners = new ArrayList<>(List.of(aClass));
    owners.addAll(List.of(aClass.getMethods()));
    owners.addAll(List.of(aClass.getFields()));
    for (PsiModifierListOwner owner : owners) {
      if (type.isInstance(owner) && owner.hasAnnotation(annotationName)) result.add(type.cast(owner));
    }
    for (PsiClass inner : aClass.getInnerClasses()) collect(inner, annotationName, type, result);
  }
}

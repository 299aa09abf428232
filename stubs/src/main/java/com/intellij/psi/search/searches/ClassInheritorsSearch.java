// Stand-in for the host's search of a class's inheritors among the project's classes.
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.CollectionQuery;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.List;

public final class ClassInheritorsSearch {
  private ClassInheritorsSearch() {
  }

  public static Query<PsiClass> search(PsiClass aClass, boolean checkDeep) {
    List<PsiClass> result = new ArrayList<>();
    for (PsiFile file : PsiManager.getInstance(aClass.getProject()).getFiles()) {
      if (!(file instanceof PsiJavaFile javaFile)) continue;
      // Only top-level Java classes are tried, while the real search also finds nested and
      // anonymous inheritors.
      for (PsiClass candidate : javaFile.getClasses()) {
        if (candidate.isInheritor(aClass, checkDeep)) result.add(candidate);
      }
    }
    return new CollectionQuery<>(result);
  }
}

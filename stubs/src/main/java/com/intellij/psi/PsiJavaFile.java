// Stand-in for the host's Java file: its package, classes and imports.
package com.intellij.psi;

import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.List;

public interface PsiJavaFile extends PsiFile {
  PsiClass[] getClasses();

  String getPackageName();

  /** The imports as written: qualified names, a.b.* for a whole package or class, "static " before static ones. */
  List<String> getImportNames();

  /** Imports [aClass] unless it is imported already; returns whether it was added. */
  boolean importClass(PsiClass aClass);

  /** The classes imported one by one that the project holds. */
  default PsiClass[] getSingleClassImports(boolean checkIncludes) {
    List<PsiClass> result = new ArrayList<>();
    for (String name : getImportNames()) {
      PsiClass aClass = name.endsWith(".*") || name.startsWith("static ") ? null
                        : JavaPsiFacade.getInstance(getProject()).findClass(name, GlobalSearchScope.allScope(getProject()));
      if (aClass != null) result.add(aClass);
    }
    return result.toArray(PsiClass.EMPTY_ARRAY);
  }

  /** The packages and classes imported with .* that the project holds. */
  default PsiElement[] getOnDemandImports(boolean includeImplicit, boolean checkIncludes) {
    // includeImplicit is ignored in this stub, while the host then also adds java.lang.
    List<PsiElement> result = new ArrayList<>();
    JavaPsiFacade facade = JavaPsiFacade.getInstance(getProject());
    for (String name : getImportNames()) {
      if (!name.endsWith(".*") || name.startsWith("static ")) continue;
      String target = name.substring(0, name.length() - 2);
      PsiElement element = facade.findClass(target, GlobalSearchScope.allScope(getProject()));
      if (element == null) element = facade.findPackage(target);
      if (element != null) result.add(element);
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }
}

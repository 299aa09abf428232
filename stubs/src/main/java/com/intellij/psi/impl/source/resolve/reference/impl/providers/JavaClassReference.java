// Stand-in for the host's reference from a segment of a dotted name to the class or package it names.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiElement;

public final class JavaClassReference extends com.intellij.psi.PsiReferenceBase<PsiElement> {
  private final String qualifiedName;

  JavaClassReference(PsiElement element, TextRange range, String qualifiedName, boolean soft) {
    super(element, range, soft);
    this.qualifiedName = qualifiedName;
  }

  @Override
  public PsiElement resolve() {
    JavaPsiFacade facade = JavaPsiFacade.getInstance(myElement.getProject());
    PsiElement aClass = facade.findClass(qualifiedName, myElement.getResolveScope());
    return aClass != null ? aClass : facade.findPackage(qualifiedName);
  }
}

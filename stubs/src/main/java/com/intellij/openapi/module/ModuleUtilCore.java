// Stand-in for the host's module helpers: the module a file was added to.
package com.intellij.openapi.module;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiManagerImpl;

public class ModuleUtilCore {
  public static Module findModuleForPsiElement(PsiElement element) {
    PsiFile file = element.getContainingFile();
    return file == null ? null : PsiManagerImpl.getInstance(file.getProject()).getModule(file.getVirtualFile());
  }
}

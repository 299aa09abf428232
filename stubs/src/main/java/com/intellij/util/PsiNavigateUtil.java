// Stand-in for the host's navigation to a PSI element: opens the element's file in an editor.
package com.intellij.util;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiNavigateUtil {
  private PsiNavigateUtil() {
  }

  public static void navigate(PsiElement element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    if (file != null) FileEditorManager.getInstance(file.getProject()).openTextEditor(file);
  }
}

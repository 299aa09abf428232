// Stand-in for the host's preview helpers: a preview runs on a copy of the file that is marked as such.
package com.intellij.codeInsight.intention.preview;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class IntentionPreviewUtils {
  public static final Key<Boolean> PREVIEW_COPY = Key.create("intention.preview.copy");

  private IntentionPreviewUtils() {
  }

  public static boolean isPreviewElement(PsiElement element) {
    PsiFile file = element.getContainingFile();
    return file != null && Boolean.TRUE.equals(file.getUserData(PREVIEW_COPY));
  }
}

// Stand-in for the host's provider of gutter marks (extension point com.intellij.codeInsight.lineMarkerProvider).
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;

public interface LineMarkerProvider {
  LineMarkerInfo<?> getLineMarkerInfo(PsiElement element);

  /** Adds the marks that take longer to find, for all [elements] of a file at once. */
  default void collectSlowLineMarkers(List<? extends PsiElement> elements, Collection<? super LineMarkerInfo<?>> result) {
  }
}

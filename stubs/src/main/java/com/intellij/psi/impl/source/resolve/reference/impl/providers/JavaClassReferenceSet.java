// Stand-in for the host's references of a dotted class name in text: one per segment, to the package or class it names.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public class JavaClassReferenceSet {
  private final JavaClassReference[] references;

  /**
   * The provider argument is ignored here. The platform reads its options from it.
   */
  public JavaClassReferenceSet(String text, PsiElement element, int startInElement, boolean soft, JavaClassReferenceProvider provider) {
    List<JavaClassReference> result = new ArrayList<>();
    int start = 0;
    for (String segment : text.split("\\.", -1)) {
      String qualifiedName = text.substring(0, start + segment.length());
      result.add(new JavaClassReference(element, new TextRange(startInElement + start, startInElement + start + segment.length()), qualifiedName, soft));
      start += segment.length() + 1;
    }
    references = result.toArray(new JavaClassReference[0]);
  }

  public JavaClassReference[] getAllReferences() {
    return references;
  }
}

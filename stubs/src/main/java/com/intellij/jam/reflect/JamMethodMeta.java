// Stand-in for the host's JAM meta of a method-level model element: it builds the element of a method.
package com.intellij.jam.reflect;

import com.intellij.psi.PsiElementRef;
import com.intellij.psi.PsiMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class JamMethodMeta<T> extends JamMemberArchetype {
  private final Function<PsiElementRef<PsiMethod>, ? extends T> factory;
  private final List<JamAnnotationMeta> annotations = new ArrayList<>();

  public JamMethodMeta(JamMemberArchetype parent, Function<PsiElementRef<PsiMethod>, ? extends T> factory) {
    this.factory = factory;
  }

  /** Makes the element exist only on methods that carry one of the added annotations. */
  public JamMethodMeta<T> addAnnotation(JamAnnotationMeta annotation) {
    annotations.add(annotation);
    return this;
  }

  public List<JamAnnotationMeta> getAnnotations() {
    return annotations;
  }

  /** The element of [method]. */
  public T getJamElement(PsiMethod method) {
    return method == null ? null : factory.apply(PsiElementRef.real(method));
  }
}

// Stand-in for the host's JAM meta of a class-level model element: it builds the element of a class.
package com.intellij.jam.reflect;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElementRef;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class JamClassMeta<T> extends JamMemberArchetype {
  private final JamMemberArchetype parent;
  private final Class<T> modelClass;
  private final Function<PsiElementRef<PsiClass>, ? extends T> factory;
  private final List<JamAnnotationMeta> annotations = new ArrayList<>();

  public JamClassMeta(JamMemberArchetype parent, Class<T> modelClass, Function<PsiElementRef<PsiClass>, ? extends T> factory) {
    this.parent = parent;
    this.modelClass = modelClass;
    this.factory = factory;
  }

  public JamClassMeta(JamMemberArchetype parent, Function<PsiElementRef<PsiClass>, ? extends T> factory, com.intellij.semantic.SemKey<T> key) {
    this(parent, (Class<T>)null, factory);
  }

  public Class<T> getModelClass() {
    return modelClass;
  }

  public JamMemberArchetype getParent() {
    return parent;
  }

  /** The element of [psiClass]. */
  public T getJamElement(PsiClass psiClass) {
    return psiClass == null ? null : factory.apply(PsiElementRef.real(psiClass));
  }

  /** Makes the element exist only on classes that carry one of the added annotations. */
  public JamClassMeta<T> addAnnotation(JamAnnotationMeta annotation) {
    annotations.add(annotation);
    annotation.setOwnerType(PsiClass.class);
    return this;
  }

  public List<JamAnnotationMeta> getAnnotations() {
    return annotations;
  }
}

// Stand-in for the host's JAM meta of a field-level model element: it builds the element of a field.
package com.intellij.jam.reflect;

import com.intellij.psi.PsiElementRef;
import com.intellij.psi.PsiField;
import com.intellij.semantic.SemKey;

import java.util.function.Function;

public class JamFieldMeta<T> extends JamMemberArchetype {
  private final Function<PsiElementRef<PsiField>, ? extends T> factory;

  public JamFieldMeta(JamMemberArchetype parent, Function<PsiElementRef<PsiField>, ? extends T> factory, SemKey<T> key) {
    this.factory = factory;
  }

  /**
   * In this stub the annotation is not kept, so it does not limit which fields get the element;
   * the library's meta keeps it.
   */
  public JamFieldMeta<T> addAnnotation(JamAnnotationMeta annotation) {
    annotation.setOwnerType(PsiField.class);
    return this;
  }

  /** The element of [field]. */
  public T getJamElement(PsiField field) {
    return field == null ? null : factory.apply(PsiElementRef.real(field));
  }
}

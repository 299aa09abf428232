// Stand-in for the host's JAM meta of an annotation: its qualified name and the attributes read from it.
package com.intellij.jam.reflect;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElementRef;
import com.intellij.psi.PsiModifierListOwner;

import java.util.ArrayList;
import java.util.List;

public class JamAnnotationMeta {
  private final String annoName;
  private final List<JamAttributeMeta<?>> attributes = new ArrayList<>();

  public JamAnnotationMeta(String annoName) {
    this.annoName = annoName;
  }

  public JamAnnotationMeta(String annoName, JamAnnotationArchetype archetype) {
    this(annoName);
    attributes.addAll(archetype.getAttributes());
  }

  public JamAnnotationMeta addAttribute(JamAttributeMeta<?> meta) {
    attributes.add(meta);
    return this;
  }

  public String getAnnoName() {
    return annoName;
  }

  public List<JamAttributeMeta<?>> getAttributeMetas() {
    return attributes;
  }

  public PsiAnnotation getAnnotation(PsiModifierListOwner owner) {
    return owner.getModifierList() == null ? null : owner.getAnnotation(annoName);
  }

  /** A reference to the annotation on [owner]: imaginary, and added on first write, when it is not there. */
  public PsiElementRef<PsiAnnotation> getAnnotationRef(PsiModifierListOwner owner) {
    PsiAnnotation annotation = getAnnotation(owner);
    return annotation != null ? PsiElementRef.real(annotation)
                              : PsiElementRef.imaginary(PsiElementRef.real(owner), o -> o.getModifierList().addAnnotation(annoName));
  }
}

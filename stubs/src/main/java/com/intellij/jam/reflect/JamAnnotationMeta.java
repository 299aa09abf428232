// Stand-in for the host's JAM meta of an annotation: its qualified name and the attributes read from it; every meta is
// kept by name, with the kind of declaration (class, field) a class or field meta puts it on, for JAM references.
package com.intellij.jam.reflect;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElementRef;
import com.intellij.psi.PsiModifierListOwner;

import java.util.ArrayList;
import java.util.List;

public class JamAnnotationMeta {
  private final String annoName;
  private static final List<JamAnnotationMeta> ALL = new java.util.concurrent.CopyOnWriteArrayList<>();
  private final List<JamAttributeMeta<?>> attributes = new ArrayList<>();
  private Class<?> ownerType;

  public JamAnnotationMeta(String annoName) {
    this.annoName = annoName;
    ALL.add(this);
  }

  public JamAnnotationMeta(String annoName, JamAnnotationArchetype archetype, com.intellij.semantic.SemKey<JamAnnotationMeta> key) {
    this(annoName);
    if (archetype != null) attributes.addAll(archetype.getAttributes());
  }

  /** The metas of the annotation [annoName] that may be on [owner]. */
  public static List<JamAnnotationMeta> findMetas(String annoName, PsiModifierListOwner owner) {
    return ALL.stream().filter(m -> m.annoName.equals(annoName) && (m.ownerType == null || m.ownerType.isInstance(owner))).toList();
  }

  void setOwnerType(Class<?> ownerType) {
    this.ownerType = ownerType;
  }

  /** The attribute [meta] of this annotation on [owner]. */
  public <T> com.intellij.jam.JamStringAttributeElement<T> getAttribute(PsiModifierListOwner owner, JamStringAttributeMeta.Single<T> meta) {
    return meta.getJam(getAnnotationRef(owner));
  }

  public JamAnnotationMeta(String annoName, JamAnnotationArchetype archetype) {
    this(annoName, archetype, null);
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

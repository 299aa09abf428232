/*
 * Model element for a class marked as a mapped superclass. Its meta shares the persistent-object
 * archetype and builds instances from an element reference. The annotation kind passed to the base
 * class lets it find that annotation on the class, or add it.
 */
package com.intellij.jpa.model.annotations.mapping;

import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.jpa.model.common.persistence.JpaAnnotationConstants;
import com.intellij.persistence.model.PersistentSuperclass;
import com.intellij.psi.PsiElementRef;

/** A mapped superclass: a class with the mapped-superclass annotation. */
public class MappedSuperclassImpl extends PersistentObjectImpl implements PersistentSuperclass {
  public static final JamClassMeta<MappedSuperclassImpl> MAPPED_SUPERCLASS_META =
    new JamClassMeta<>(PERSISTENT_OBJECT_ARCHETYPE, MappedSuperclassImpl.class, MappedSuperclassImpl::new);

  public MappedSuperclassImpl(PsiElementRef<?> psiElement) {
    super(psiElement, JpaAnnotationConstants.MAPPED_SUPERCLASS_ANNO);
  }

  @Override
  public JamClassMeta<MappedSuperclassImpl> getJamMeta() {
    return MAPPED_SUPERCLASS_META;
  }
}

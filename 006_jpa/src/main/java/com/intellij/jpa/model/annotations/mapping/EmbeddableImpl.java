/*
 * Models a class marked as embeddable, registered through a class meta that builds instances from
 * element references and ties them to the embeddable annotation constant.
 */
package com.intellij.jpa.model.annotations.mapping;

import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.jpa.model.common.persistence.JpaAnnotationConstants;
import com.intellij.jpa.model.common.persistence.mapping.Embeddable;
import com.intellij.psi.PsiElementRef;

public final class EmbeddableImpl extends PersistentObjectImpl implements Embeddable {
  /**
   * Built on the shared persistent-object archetype; the constructor reference lets the meta
   * create wrappers on demand.
   */
  public static final JamClassMeta<EmbeddableImpl> EMBEDDABLE_META =
    new JamClassMeta<>(PERSISTENT_OBJECT_ARCHETYPE, EmbeddableImpl.class, EmbeddableImpl::new);

  public EmbeddableImpl(PsiElementRef<?> psiElement) {
    super(psiElement, JpaAnnotationConstants.EMBEDDABLE_ANNO);
  }

  @Override
  public JamClassMeta<EmbeddableImpl> getJamMeta() {
    return EMBEDDABLE_META;
  }
}

/*
 * JAM model of a JPA entity class. The meta object registers the class under the persistent-object
 * archetype and creates instances from a PSI reference. The constructor binds each instance to the
 * entity annotation.
 */
package com.intellij.jpa.model.annotations.mapping;

import com.intellij.jam.JamConverter;
import com.intellij.jam.JamStringAttributeElement;
import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.jpa.model.common.persistence.JpaAnnotationConstants;
import com.intellij.persistence.model.PersistentEntity;
import com.intellij.psi.PsiElementRef;

/** An entity: a class with the entity annotation; its name is the annotation's, or the class's short name. */
public class EntityImpl extends PersistentObjectImpl implements PersistentEntity {
  public static final JamClassMeta<EntityImpl> ENTITY_META = new JamClassMeta<>(PERSISTENT_OBJECT_ARCHETYPE, EntityImpl.class, EntityImpl::new);

  public EntityImpl(PsiElementRef<?> psiElement) {
    super(psiElement, JpaAnnotationConstants.ENTITY_ANNO);
  }

  @Override
  public JamClassMeta<EntityImpl> getJamMeta() {
    return ENTITY_META;
  }

  @Override
  public JamStringAttributeElement<String> getName() {
    // Builds a new element on every call, reading the name attribute through the annotation
    // reference.
    return new JamStringAttributeElement<>(getAnnotationRef(), "name", new JamConverter<>() {
             @Override
             public String fromString(String s, JamStringAttributeElement<String> context) {
               // A missing name attribute falls back to the class's short name, so an entity with
               // no explicit name still gets one.
               return s != null ? s : getPsiClass().getName();
             }
           });
  }
}

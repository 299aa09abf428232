/*
 * JAM model of an entity listener class that holds only a reference to its PSI element. The meta
 * object registers it under the persistent-object archetype. The class is exposed as a read-only
 * value.
 */
package com.intellij.jpa.model.annotations.mapping;

import com.intellij.jam.JamElement;
import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.jpa.model.common.persistence.mapping.EntityListenerMethodContainer;
import com.intellij.persistence.model.PersistenceListener;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElementRef;
import com.intellij.util.xml.GenericValue;
import com.intellij.util.xml.ReadOnlyGenericValue;

import java.util.Objects;

/** An entity listener: a class that an entity names in its entity-listeners annotation. */
public class EntityListenerImpl implements PersistenceListener, EntityListenerMethodContainer, JamElement {
  public static final JamClassMeta<EntityListenerImpl> ENTITY_LISTENER_META =
    new JamClassMeta<>(PersistentObjectImpl.PERSISTENT_OBJECT_ARCHETYPE, EntityListenerImpl.class, EntityListenerImpl::new);

  private final PsiElementRef<?> myRef;

  public EntityListenerImpl(PsiElementRef<?> ref) {
    myRef = ref;
  }

  @Override
  public GenericValue<PsiClass> getClazz() {
    // Resolves the reference on every call, so the result follows the current element.
    return ReadOnlyGenericValue.getInstance((PsiClass)myRef.getPsiElement());
  }

  @Override
  public boolean equals(Object o) {
    // Compares the elements the references resolve to now, not the references themselves. Two
    // instances over the same class are therefore equal, and hashCode follows the same element.
    return o instanceof EntityListenerImpl other && Objects.equals(other.myRef.getPsiElement(), myRef.getPsiElement());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myRef.getPsiElement());
  }
}

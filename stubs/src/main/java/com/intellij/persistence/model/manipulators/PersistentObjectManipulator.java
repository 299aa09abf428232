// Stand-in for the persistence framework's manipulator of a persistent class: its Java class and its attributes.
package com.intellij.persistence.model.manipulators;

import com.intellij.persistence.model.PersistentAttribute;
import com.intellij.persistence.model.PersistentEmbeddable;
import com.intellij.persistence.model.PersistentEntityBase;
import com.intellij.persistence.model.PersistentObject;
import com.intellij.persistence.model.PersistentRelationshipAttribute;
import com.intellij.persistence.model.RelationshipType;
import com.intellij.persistence.util.JavaContainerType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.util.PropertyMemberType;

import java.util.Collection;

public interface PersistentObjectManipulator<T extends PersistentObject> extends PersistenceManipulator<T> {
  /** The Java class of the target, created when it is missing; null when it cannot be. */
  PsiClass ensureClassExists();

  PersistentAttribute addEmbeddedAttribute(PersistentEmbeddable embeddable, String attributeName, PropertyMemberType accessMode);

  PersistentRelationshipAttribute addRelationshipAttribute(PersistentEntityBase entity, RelationshipType relationshipType,
                                                           JavaContainerType containerType, String attributeName,
                                                           String targetAttributeName, boolean inverse, boolean optional,
                                                           String fetchType, Collection<String> cascadeVariants,
                                                           PropertyMemberType accessMode);
}

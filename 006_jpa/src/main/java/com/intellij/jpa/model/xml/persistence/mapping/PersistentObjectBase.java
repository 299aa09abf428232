/*
 * Common DOM model of orm.xml's entity, mapped-superclass and embeddable elements. The class
 * attribute resolves to the mapped PsiClass, overriding PersistentObject's getClazz, and
 * getAttributes returns the nested attributes element, which EntityBase narrows to Attributes.
 */
package com.intellij.jpa.model.xml.persistence.mapping;

import com.intellij.persistence.model.PersistentObject;
import com.intellij.psi.PsiClass;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;

/** A persistent class element of orm.xml (entity, mapped-superclass, embeddable). */
public interface PersistentObjectBase extends PersistentObject, DomElement {
  @Override
  @Attribute("class")
  GenericAttributeValue<PsiClass> getClazz();

  EmbeddableAttributes getAttributes();
}

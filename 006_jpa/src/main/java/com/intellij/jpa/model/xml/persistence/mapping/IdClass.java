/*
 * DOM model of orm.xml's id-class element; its class attribute resolves to the PsiClass that
 * serves as the composite key.
 */
package com.intellij.jpa.model.xml.persistence.mapping;

import com.intellij.psi.PsiClass;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;

/** The id-class element of orm.xml. */
public interface IdClass extends DomElement {
  @Attribute("class")
  GenericAttributeValue<PsiClass> getClazz();
}

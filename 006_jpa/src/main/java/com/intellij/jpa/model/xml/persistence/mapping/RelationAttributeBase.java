package com.intellij.jpa.model.xml.persistence.mapping;

import com.intellij.persistence.model.PersistentRelationshipAttribute;
import com.intellij.psi.PsiClass;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.GenericAttributeValue;

/** A relationship element of orm.xml. */
public interface RelationAttributeBase extends AttributeBase, PersistentRelationshipAttribute {
  CascadeType getCascade();

  @Attribute("fetch")
  GenericAttributeValue<FetchType> getFetch();

  @Attribute("target-entity")
  GenericAttributeValue<PsiClass> getTargetEntityClass();

  /** One-to-one and many-to-one: the relationship may be optional. */
  interface AnyToOneBase extends RelationAttributeBase {
    @Attribute("optional")
    GenericAttributeValue<Boolean> getOptional();
  }

  /** All but many-to-one: the relationship may be the inverse side of another. */
  interface NonManyToOneBase extends RelationAttributeBase {
    /**
     * Names the attribute on the owning side. Many-to-one is always the owner, so it has no
     * mapped-by.
     */
    @Attribute("mapped-by")
    GenericAttributeValue<String> getMappedBy();
  }
}

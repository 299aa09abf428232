package com.intellij.jpa.orm.model

import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.jpa.jpb.model.orm.model.TypeFqn
import com.intellij.jpa.model.annotations.mapping.JamAttributeImpl
import com.intellij.persistence.model.PersistentAttribute
import com.intellij.psi.PsiClassType

/** An attribute of a JPA entity in the ORM model. */
class JpaOrmEntityAttribute(val persistentAttribute: PersistentAttribute) : OrmEntityAttribute {
  /**
   * An empty string when the name has no value.
   */
  override val name: String get() = persistentAttribute.name.value ?: ""

  /** The field's type; a collection's inner type is its last type argument. */
  override val typeFqn: TypeFqn
    get() {
      // Attributes that are not JamAttributeImpl get an empty type name.
      val type = (persistentAttribute as? JamAttributeImpl)?.psiType
      // For example, List<String> gives element java.lang.String, and Map<Long, Item> gives Item.
      // Types with no arguments get no element.
      val element = (type as? PsiClassType)?.parameters?.lastOrNull()
      return TypeFqn(type?.canonicalText ?: "", element?.let { TypeFqn(it.canonicalText) })
    }

  /**
   * Equal when both wrap an equal attribute, so separate wrappers of one attribute compare equal.
   */
  override fun equals(other: Any?): Boolean = other is JpaOrmEntityAttribute && other.persistentAttribute == persistentAttribute

  override fun hashCode(): Int = persistentAttribute.hashCode()
}

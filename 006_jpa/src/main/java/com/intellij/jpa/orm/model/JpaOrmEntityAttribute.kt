package com.intellij.jpa.orm.model

import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.persistence.model.PersistentAttribute

/** An attribute of a JPA entity in the ORM model. */
class JpaOrmEntityAttribute(val persistentAttribute: PersistentAttribute) : OrmEntityAttribute {
  override val name: String get() = persistentAttribute.name.value ?: ""

  override fun equals(other: Any?): Boolean = other is JpaOrmEntityAttribute && other.persistentAttribute == persistentAttribute

  override fun hashCode(): Int = persistentAttribute.hashCode()
}

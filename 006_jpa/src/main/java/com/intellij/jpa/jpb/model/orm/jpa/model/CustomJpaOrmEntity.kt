/*
 * Adapts a model entity and its attributes to the ORM entity and attribute interfaces. Every
 * property is recomputed from the wrapped entity on each read, so the wrappers keep no state of
 * their own. Because the parent and the attributes are built as fresh wrappers each time, equality
 * and hashing go by the wrapped entity.
 */
package com.intellij.jpa.jpb.model.orm.jpa.model

import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.model.EntityModel
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.jpa.jpb.model.orm.model.TypeFqn
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiUtilCore

/** A JPA entity of the model ([entity]) seen as an ORM entity. */
class CustomJpaOrmEntity(val entity: Entity) : AbstractJpaOrmEntity() {
  /**
   * This is null unless the entity is backed by PSI, and the class-based properties below fall
   * back when it is.
   */
  private val psiClass: PsiClass? get() = (entity as? EntityPsi)?.psiClass

  override val name: String get() = entity.className

  /**
   * Builds a new smart pointer on every read.
   */
  override val classPsiPointer: SmartPsiElementPointer<PsiClass>? get() = psiClass?.let { SmartPointerManager.createPointer(it) }

  /**
   * An entity without a class counts as valid.
   */
  override val isValid: Boolean get() = psiClass?.isValid ?: true

  /**
   * The property is non-null, so an entity without a class gets the platform's null element.
   */
  override val navigationElement: PsiElement get() = psiClass ?: PsiUtilCore.NULL_PSI_ELEMENT

  override val attributes: List<OrmEntityAttribute> get() = entity.attributes.map { CustomJpaOrmEntityAttribute(it) }

  override val parent: OrmEntity? get() = entity.parent?.let { CustomJpaOrmEntity(it) }

  /**
   * Only an EntityModel can report embeddable; any other entity reads as not embeddable.
   */
  override val isEmbeddable: Boolean get() = (entity as? EntityModel)?.isEmbeddable ?: false

  override val isMappedSuperclass: Boolean get() = entity.isMappedSuperclass

  override fun equals(other: Any?): Boolean = other is CustomJpaOrmEntity && other.entity == entity

  override fun hashCode(): Int = entity.hashCode()
}

/** An attribute of the model ([attribute]) seen as an attribute of an ORM entity. */
class CustomJpaOrmEntityAttribute(val attribute: EntityAttribute) : OrmEntityAttribute {
  override val name: String get() = attribute.name

  /**
   * For a collection, a collection type List with element type com.example.Item gives
   * "List<com.example.Item>", and its inner type names com.example.Item. Otherwise, both the name
   * and the inner type are the element type's name.
   */
  override val typeFqn: TypeFqn
    get() = attribute.collectionType?.let { TypeFqn("$it<${attribute.type.fqn}>", TypeFqn(attribute.type.fqn)) } ?: TypeFqn(attribute.type.fqn)
}

package com.intellij.jpa.jpb.model.orm.model

import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer

/** An ORM framework (JPA, and others that map classes to tables). */
interface OrmFramework {
  val name: String

  /** How the framework's user interface names its parts. */
  val naming: OrmNaming get() = OrmNaming()

  /**
   * By default, attributes cannot be mapped through constructor parameters.
   */
  val mappingFeatures: OrmMappingFeatures get() = OrmMappingFeatures()
}

/** The names of an ORM framework's parts as its user interface writes them. */
class OrmNaming(val attributes: String = "Attributes")

/** What an ORM framework can map. */
class OrmMappingFeatures(val attributesInConstructorPossible: Boolean = false)

/** A persistent class of an ORM framework. */
interface OrmEntity {
  val name: String
  val classPsiPointer: SmartPsiElementPointer<PsiClass>?
  val isValid: Boolean
  val navigationElement: PsiElement
  val ormFramework: OrmFramework
  val attributes: List<OrmEntityAttribute>

  /** The entity of the direct superclass, or null. */
  val parent: OrmEntity?
  val isEmbeddable: Boolean
  val isMappedSuperclass: Boolean
}

/** An attribute of an ORM entity. */
interface OrmEntityAttribute {
  val name: String

  /** The attribute's type. */
  val typeFqn: TypeFqn
}

/** A type by its qualified name ([externalFullName]) and, for a collection, the type of its elements ([inner]). */
class TypeFqn(val externalFullName: String, private val element: TypeFqn? = null) {
  /**
   * For a plain type, inner is the type itself, so callers need no null check.
   */
  val inner: TypeFqn get() = element ?: this
}

/** A unit of an ORM framework: the entities that one configuration (such as a persistence unit) maps. */
abstract class OrmUnit {
  abstract val ormFramework: OrmFramework
  abstract val description: String
  abstract val name: String
  abstract val module: Module?
  abstract val project: Project

  /** The entities of the unit. */
  open val entities: List<OrmEntity> get() = getDetectedEntities()

  /**
   * Null means no data source is chosen; OrmModifiableUnit makes it settable.
   */
  open val defaultDataSourceId: String? get() = null

  /**
   * Subclasses supply the detected entities; entities returns these unless it is overridden.
   */
  abstract fun getDetectedEntities(): List<OrmEntity>

  /**
   * This is the text the structure tree shows for the unit, by default its name.
   */
  open fun getOwnPresentableName(): String = name

  open fun getDefaultDirectory(): PsiDirectory? = null

  open fun getNamingStrategy(): PhysicalNamingStrategy? = null

  open fun getPackages(): List<String> = emptyList()

  open fun registerEntityClass(entityClass: PsiClass) {}

  open fun isEntityListEditable(): Boolean = false
}

/** A unit whose settings can be changed. */
abstract class OrmModifiableUnit : OrmUnit() {
  /**
   * A stored value replaces the read-only default and starts at null.
   */
  override var defaultDataSourceId: String? = null
}

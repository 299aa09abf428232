package com.intellij.re.ui

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.model.EntityAttribute.Cardinality
import com.intellij.jpa.jpb.model.model.EntityAttribute.MappingType
import com.intellij.jpa.jpb.model.model.EntityAttributeModel
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.re.ReverseEngineeringGenerator
import liquibase.structure.core.Relation

/** Builds the rows of the columns dialog. */
@Service(Service.Level.PROJECT)
class ReColumnsTreeHelper(private val project: Project) {
  /**
   * The nodes of the attributes that [table] gives [entity] (the class of [ormEntity], if any): one for each column or foreign
   * key, and one for each foreign key of the other [relations] that references it. A node whose columns [entity] maps
   * already, or that [createdAttributes] has, is disabled.
   */
  suspend fun createDbColumnNodes(table: Relation, entity: Entity, ormEntity: OrmEntity?, dbType: DbType, relations: List<Relation>,
                                  createdAttributes: List<EntityAttribute>, ormFramework: OrmFramework): List<DbColumnTreeNode> {
    val generator = ReverseEngineeringGenerator(project, dbType, ormFramework)
    // The attributes created earlier count as existing too, so a column already written once in
    // this session is offered disabled.
    val existing = readAction { entity.getAllAttributes() } + createdAttributes
    // The attributes of the table come first, then one for each foreign key of the other relations
    // that points at it. Both are built inside the read action.
    val attributes = readAction { generator.createEntityModel(table, entity.packageName).attributes.filterIsInstance<EntityAttributeModel>() +
                                  generator.createIncomingRefAttributes(table, entity, relations) }
    // A node is enabled only when no existing attribute maps any of its columns. With no columns,
    // it is enabled when no existing attribute has its name.
    return attributes.map { attribute -> node(attribute).apply { isEnabled = existing.none { maps(it, attribute) } } }
  }

  private fun node(attribute: EntityAttributeModel): DbColumnTreeNode {
    val type = attribute.type
    val mappingType = when {
      attribute.todoComment -> AttrMappingType.Todo
      attribute.mappingType == MappingType.EMBEDDED -> if (attribute.isId) AttrMappingType.EmbeddedId else AttrMappingType.Embedded
      attribute.mappingType == MappingType.ENUM -> AttrMappingType.Enum
      attribute.mappingType != MappingType.ASSOCIATION -> AttrMappingType.Basic
      attribute.cardinality == Cardinality.ONE_TO_ONE -> AttrMappingType.OneToOne
      attribute.cardinality == Cardinality.MANY_TO_ONE -> AttrMappingType.ManyToOne
      else -> AttrMappingType.OneToMany
    }
    val javaType = if (type is Entity) type.className else type.fqn
    // The name is the column, else the join columns joined by ", " (e.g. "a_id, b_id"), else the
    // target entity's table. An empty join gives null, so the fallback applies.
    val name = attribute.column ?: attribute.joinColumns.keys.joinToString().ifEmpty { null } ?: (type as? Entity)?.table
    return DbColumnTreeNode(name, attribute, mappingType, javaType).apply {
      // An embedded type gets a child node for each of its attributes, built the same way and so
      // nested as deep as the embeddables go.
      if (type is Entity && attribute.mappingType == MappingType.EMBEDDED) type.attributes.filterIsInstance<EntityAttributeModel>().forEach { add(node(it)) }
    }
  }

  /** Whether [existing] maps what [attribute] would: the same column or join columns, or, with none, the same name. */
  private fun maps(existing: EntityAttribute, attribute: EntityAttribute): Boolean {
    // The physical column and the join columns count as well, so a match on any of them is enough.
    fun columns(a: EntityAttribute) = (listOfNotNull(a.column, a.columnPhysical) + a.joinColumns.keys).toSet()
    val columns = columns(attribute)
    if (columns.isEmpty()) return existing.name == attribute.name
    // Identifiers are compared with compareIdentifier, not ==.
    return columns(existing).any { c -> columns.any { DbIdentifierHelper.compareIdentifier(it, c) } }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ReColumnsTreeHelper = project.getService(ReColumnsTreeHelper::class.java)
  }
}

package com.intellij.re

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.model.Converter
import com.intellij.jpa.jpb.model.model.Datatype
import com.intellij.jpa.jpb.model.model.Datatypes
import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityAttribute.Cardinality
import com.intellij.jpa.jpb.model.model.EntityAttribute.MappingType
import com.intellij.jpa.jpb.model.model.EntityAttributeModel
import com.intellij.jpa.jpb.model.model.EntityModel
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.liquibase.common.config.ReMappingType
import com.intellij.liquibase.common.config.ReverseEngineeringConfig
import com.intellij.openapi.project.Project
import com.intellij.re.ReverseEngineeringHelper.IdentifierType
import com.intellij.re.orm.OrmReInfoProvider
import liquibase.structure.core.Column
import liquibase.structure.core.ForeignKey
import liquibase.structure.core.Relation
import liquibase.structure.core.Table

/** The Java types of the common SQL types, by their names in small letters. */
private val SQL_TYPES: Map<String, String> = listOf(
  "java.lang.String" to "varchar,character varying,varchar2,nvarchar,char,character,nchar,text,clob",
  "java.lang.Integer" to "int,integer,int4,serial,mediumint", "java.lang.Long" to "bigint,int8,bigserial",
  "java.lang.Short" to "smallint,int2,tinyint", "java.math.BigDecimal" to "numeric,decimal,number",
  "java.lang.Float" to "real,float4", "java.lang.Double" to "double precision,double,float8,float", "java.lang.Boolean" to "boolean,bool,bit",
  "java.time.LocalDate" to "date", "java.time.LocalTime" to "time", "java.time.LocalDateTime" to "timestamp,datetime",
  "java.time.OffsetDateTime" to "timestamptz,timestamp with time zone", "java.util.UUID" to "uuid", "byte[]" to "bytea,blob,binary,varbinary",
).flatMap { (javaType, sqlTypes) -> sqlTypes.split(',').map { it to javaType } }.toMap()

/** Maps the tables of a database of [dbType] to the model's classes and attributes for [ormFramework]. */
class ReverseEngineeringGenerator @JvmOverloads constructor(
  private val project: Project,
  private val dbType: DbType,
  private val ormFramework: OrmFramework = JpaOrmFramework,
) {
  /** The columns of a foreign key: each one's [name] and the column of the other table it references. */
  class JoinColumnsHolder(val joinColumns: List<JoinColumn>)

  class JoinColumn(val name: String, val referencedColumnName: String)

  /** The type of an attribute written as [javaTypeText] (a java.lang class may be written by its simple name), with no converter. */
  fun getBasicDatatype(javaTypeText: String): Pair<Datatype, Converter?> {
    /**
     * Only a java.lang class listed in SQL_TYPES gets its package: "Long" gives java.lang.Long,
     * while "Object" stays "Object".
     */
    val langClass = "java.lang.$javaTypeText".takeIf { it in SQL_TYPES.values }
    return Datatypes.BasicDatatype(langClass ?: javaTypeText) to null
  }

  /** The Java type of columns of [sqlType]: the project's mapping for the database system first, then the common one; null when unknown. */
  fun getJavaType(sqlType: String): String? = mapping(sqlType)?.javaClass ?: SQL_TYPES[sqlType.lowercase()]

  // This uses the first configured database info whose id matches dbType. SQL type names are
  // compared ignoring case. The result is null when nothing matches.
  private fun mapping(sqlType: String): ReMappingType? = ReverseEngineeringConfig.getInstance(project).state.databaseInfos
    .firstOrNull { it.dbmsId == dbType.id }?.mappingTypes?.firstOrNull { sqlType.equals(it.sqlType, ignoreCase = true) }

  /**
   * The class of [table] in [packageName]: an attribute for each column (the primary key's columns as an embedded id when
   * there are several) and a to-one association for each foreign key, where its first column is.
   */
  fun createEntityModel(table: Relation, packageName: String?): EntityModel {
    val className = className(table.name)
    val model = EntityModel(packageName, className, table.name).apply { schema = table.schema?.name }
    // Only a Table carries keys; any other relation gets neither an id nor associations.
    val primaryKey = (table as? Table)?.primaryKey?.columnNamesAsList.orEmpty()
    val foreignKeys = (table as? Table)?.outgoingForeignKeys.orEmpty()
    // For example, a primary key (order_id, line_no) in class OrderLine gives an embeddable
    // OrderLineId that holds both columns, plus an embedded "id" attribute.
    val compositeId = primaryKey.size > 1
    if (compositeId) {
      val idModel = EntityModel(packageName, className + "Id", null).apply { isEmbeddable = true }
      idModel.attributes = table.columns.filter { it.name in primaryKey }.map { columnAttribute(it, false) }
      model.attributes.add(EntityAttributeModel("id", idModel).apply { mappingType = MappingType.EMBEDDED; isId = true })
    }
    // Attributes are added in column order.
    for (column in table.columns) {
      // A column that is in several foreign keys counts only for the first of them.
      val foreignKey = foreignKeys.firstOrNull { fk -> fk.foreignKeyColumns.any { it.name == column.name } }
      when {
        foreignKey != null -> {
          // A single-column id that is also a foreign key keeps its basic id attribute beside the
          // association. With a composite id, the embedded id already holds it.
          if (!compositeId && column.name in primaryKey) model.attributes.add(columnAttribute(column, true))
          // The association is added once per key, at its first column. The key's other columns
          // get no basic attribute.
          if (foreignKey.foreignKeyColumns.first().name == column.name) model.attributes.add(foreignKeyAttribute(foreignKey, primaryKey))
        }
        // Composite id columns outside any foreign key live only in the embedded id.
        compositeId && column.name in primaryKey -> {}
        else -> model.attributes.add(columnAttribute(column, column.name in primaryKey))
      }
    }
    return model
  }

  /** The inverse sides, in [entity] (the class of [relation]), of the foreign keys of the other tables of [relations] that reference it. */
  fun createIncomingRefAttributes(relation: Relation, entity: Entity, relations: List<Relation>): List<EntityAttributeModel> =
    relations.filterIsInstance<Table>().flatMap { table ->
      table.outgoingForeignKeys.filter {
        // The referenced table is matched by identifier, and its schema name by exact equality.
        DbIdentifierHelper.compareIdentifier(it.primaryKeyTable?.name, relation.name) && it.primaryKeyTable?.schema?.name == relation.schema?.name
      }.map { table to it }
    }.mapNotNull { (table, foreignKey) ->
      val ownerAttribute = foreignKeyAttribute(foreignKey, table.primaryKey?.columnNamesAsList.orEmpty())
      val oneToOne = ownerAttribute.cardinality == Cardinality.ONE_TO_ONE
      // A one-to-one side is named after the referencing class (order_detail gives orderDetail).
      // Others are named after the table itself (order_items gives orderItems).
      val name = javaName(if (oneToOne) className(table.name) else table.name, IdentifierType.FIELD)
      // This side is skipped when the entity already has an attribute of that name.
      if (entity.getAttribute(name) != null) return@mapNotNull null
      EntityAttributeModel(name, EntityModel(null, className(table.name), table.name)).apply {
        mappingType = MappingType.ASSOCIATION
        cardinality = if (oneToOne) Cardinality.ONE_TO_ONE else Cardinality.ONE_TO_MANY
        owner = false
        // This must equal the name that foreignKeyAttribute gives the owning side.
        mappedBy = ownerAttribute.name
        if (!oneToOne) collectionType = "java.util.Set"
        additionalProperties["joinColumns"] = ownerAttribute.additionalProperties["joinColumns"]
      }
    }

  private fun columnAttribute(column: Column, id: Boolean): EntityAttributeModel {
    // A column without a type gets an empty SQL type name.
    val sqlType = column.type?.typeName.orEmpty()
    val javaType = getJavaType(sqlType)
    return EntityAttributeModel(javaName(column.name, IdentifierType.FIELD), Datatypes.BasicDatatype(javaType ?: "java.lang.Object")).apply {
      this.column = column.name
      columnPhysical = column.name
      isId = id
      // Ids are never mandatory. A nullability of null (unknown) does not make the attribute
      // mandatory.
      isMandatory = !id && column.isNullable == false
      defaultValue = column.defaultValue?.toString()
      todoComment = javaType == null
      additionalProperties["sqlType"] = sqlType
      if (javaType == null || mapping(sqlType)?.useColumnDefinition == true) additionalProperties["columnDefinition"] = sqlType
    }
  }

  /** The owning to-one association of [foreignKey], named after its column less "_id": one-to-one when its columns are the table's primary key. */
  private fun foreignKeyAttribute(foreignKey: ForeignKey, primaryKey: List<String>): EntityAttributeModel {
    val columns = foreignKey.foreignKeyColumns.map { it.name }
    val target = foreignKey.primaryKeyTable
    // For example, customer_id and customerId both give "customer". A column named just "id", or a
    // key of several columns, takes the referenced table's name.
    val baseName = columns.singleOrNull()?.replace(Regex("_?id$", RegexOption.IGNORE_CASE), "")?.ifEmpty { null } ?: target.name
    // Columns are paired by position, and pairing stops at the shorter list.
    val joinColumns = columns.zip(foreignKey.primaryKeyColumns.map { it.name }) { name, referenced -> JoinColumn(name, referenced) }
    return EntityAttributeModel(javaName(baseName, IdentifierType.FIELD), EntityModel(null, className(target.name), target.name)).apply {
      mappingType = MappingType.ASSOCIATION
      // This is one-to-one only when the key's columns are exactly the primary key. For example, a
      // key on id with primary key (id) is one-to-one.
      cardinality = if (columns.toSet() == primaryKey.toSet()) Cardinality.ONE_TO_ONE else Cardinality.MANY_TO_ONE
      // A key of several columns has no single column; its columns are in joinColumns.
      column = columns.singleOrNull()
      columnPhysical = column
      this.joinColumns = joinColumns.associateTo(LinkedHashMap()) { it.name to it.referencedColumnName }
      // The association is mandatory only when every key column is not null. With no matching
      // columns, all() on the empty list makes it true.
      isMandatory = foreignKey.foreignKeyTable?.columns.orEmpty().filter { it.name in columns }.all { it.isNullable == false }
      // For example, a key on order_id with primary key (order_id, line_no) maps into the id.
      isMapsId = primaryKey.isNotEmpty() && primaryKey.containsAll(columns)
      additionalProperties["joinColumns"] = JoinColumnsHolder(joinColumns)
    }
  }

  // The framework's provider names the class first; the camel-case name is the fallback.
  private fun className(tableName: String): String =
    OrmReInfoProvider.getForFramework(ormFramework)?.generateClassName(project, tableName) ?: javaName(tableName, IdentifierType.CLASS)

  // A name that makes no valid identifier is used as it stands.
  private fun javaName(name: String, type: IdentifierType): String = ReverseEngineeringHelper.convertToJavaIdentifier(project, name, type) ?: name
}

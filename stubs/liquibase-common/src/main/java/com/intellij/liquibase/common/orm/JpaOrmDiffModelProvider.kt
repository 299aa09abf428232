// Stand-in for the liquibase-common plugin's diff model of JPA units: a table for each entity, with a column for each of
// its (and its mapped superclasses') basic attributes and a join column for each single-valued owning relationship.
package com.intellij.liquibase.common.orm

import com.intellij.jpa.jpb.model.orm.ep.OrmMappingProvider
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.jpa.orm.model.JpaOrmEntityAttribute
import com.intellij.persistence.model.PersistentRelationshipAttribute
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner

class JpaOrmDiffModelProvider : OrmDiffModelProvider() {
  override val framework: OrmFramework = JpaOrmFramework

  override fun getTables(unit: OrmUnit): List<DiffTable> {
    val mapping = OrmMappingProvider.getForFramework(framework)
    return unit.entities.filter { !it.isEmbeddable && !it.isMappedSuperclass }.mapNotNull { entity ->
      val table = mapping.getTableName(entity) ?: return@mapNotNull null
      val columns = generateSequence(entity) { it.parent?.takeIf { parent -> parent.isMappedSuperclass } }.toList().reversed()
        .flatMap { owner -> owner.attributes.mapNotNull { column(mapping, it as? JpaOrmEntityAttribute ?: return@mapNotNull null, owner) } }
      DiffTable(table, mapping.getSchemaName(entity), columns)
    }
  }

  private fun column(mapping: OrmMappingProvider, attribute: JpaOrmEntityAttribute, entity: OrmEntity): DiffColumn? {
    val persistent = attribute.persistentAttribute
    val member = persistent.identifyingPsiElement as? PsiMember ?: return null
    val name = mapping.getNavigationTableAndColumnNames(attribute, entity, null, null)?.second ?: attribute.name
    if (persistent is PersistentRelationshipAttribute) {
      val single = !persistent.attributeModelHelper.relationshipType.isMany(false)
      return if (single && mappedBy(member).isNullOrEmpty()) DiffColumn(name + "_id", "BIGINT", false) else null
    }
    val type = when (member) {
      is PsiField -> member.type
      is PsiMethod -> member.returnType
      else -> null
    }?.canonicalText
    return DiffColumn(name, SQL_TYPES[type] ?: "VARCHAR(255)", persistent.attributeModelHelper.isIdAttribute)
  }

  private fun mappedBy(owner: PsiModifierListOwner): String? =
    owner.annotations.firstNotNullOfOrNull { it.findDeclaredAttributeValue("mappedBy") }?.text?.trim('"')

  private companion object {
    val SQL_TYPES = mapOf(
      "java.lang.Long" to "BIGINT", "long" to "BIGINT", "java.lang.Integer" to "INT", "int" to "INT",
      "java.lang.Short" to "SMALLINT", "short" to "SMALLINT", "java.lang.Boolean" to "BOOLEAN", "boolean" to "BOOLEAN",
      "java.lang.Double" to "DOUBLE", "double" to "DOUBLE", "java.lang.Float" to "FLOAT", "float" to "FLOAT",
      "java.math.BigDecimal" to "DECIMAL(19, 2)", "java.time.LocalDate" to "DATE", "java.time.LocalDateTime" to "TIMESTAMP",
      "java.time.Instant" to "TIMESTAMP", "java.util.Date" to "TIMESTAMP", "java.util.UUID" to "UUID")
  }
}

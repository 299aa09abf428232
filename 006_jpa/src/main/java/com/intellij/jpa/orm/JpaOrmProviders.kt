/*
 * Connects JPA to the generic ORM layer through three providers, each reporting JpaOrmFramework.
 * The units provider turns each persistence unit of each persistence facet of a module into a
 * JpaOrmUnit, and on edit opens the facet's data source dialog. The mapping provider derives
 * table, schema and column names from table and column annotations on the class or member, falling
 * back to model names. The node provider builds the tree nodes for units.
 */
package com.intellij.jpa.orm

import com.intellij.facet.FacetManager
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.jam.model.util.JamCommonUtil
import com.intellij.jpa.actions.AssignDataSourcesAction
import com.intellij.jpa.jpb.model.orm.ep.OrmMappingProvider
import com.intellij.jpa.jpb.model.orm.ep.OrmModifiableUnitsProvider
import com.intellij.jpa.jpb.model.orm.ep.OrmNodeProvider
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmModifiableUnit
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.jpa.jpb.model.orm.pu.OrmUnitSettingsDialog
import com.intellij.jpa.model.annotations.mapping.JamAttributeImpl
import com.intellij.jpa.model.common.persistence.JpaAnnotationConstants
import com.intellij.jpa.orm.model.JpaOrmEntity
import com.intellij.jpa.orm.model.JpaOrmEntityAttribute
import com.intellij.jpa.orm.model.JpaOrmUnit
import com.intellij.jpa.orm.node.JpaOrmUnitNode
import com.intellij.javaee.utils.JavaeeClass
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.persistence.facet.PersistenceFacet
import com.intellij.persistence.model.PersistentEntity
import com.intellij.psi.PsiModifierListOwner

/** The JPA units of a module: one for each persistence unit of each of its JPA facets. */
class JpaOrmUnitsProvider : OrmModifiableUnitsProvider() {
  override val framework: OrmFramework = JpaOrmFramework

  /**
   * A module with no persistence facet gives an empty list; each call wraps the units in new
   * JpaOrmUnit instances.
   */
  override fun getUnits(module: Module): List<OrmUnit> = FacetManager.getInstance(module).getFacetsByType(PersistenceFacet::class.java)
    .flatMap { facet -> facet.persistenceUnits.map { JpaOrmUnit(facet, it) } }

  /**
   * focused is not used; units that are not JpaOrmUnit skip the dialog, but onClose still runs,
   * and its Boolean result is ignored.
   */
  override fun modifyUnit(unit: OrmModifiableUnit, focused: OrmUnitSettingsDialog.FOCUSED_COMPONENT, onClose: () -> Boolean) {
    (unit as? JpaOrmUnit)?.let { AssignDataSourcesAction.showUnitDataSourceMappingDialog(it.persistenceFacet) }
    onClose()
  }
}

/** How JPA entities map to tables: @Table(name, schema), else the entity's name; @Column(name), else the attribute's. */
class JpaOrmMappingProvider : OrmMappingProvider() {
  override val framework: OrmFramework = JpaOrmFramework

  /**
   * The first annotation name from annotation.all() that is present on owner is read, and its
   * attribute is evaluated as a constant, so a static final String constant resolves to its text;
   * a null owner or a missing annotation gives null.
   */
  private fun value(owner: PsiModifierListOwner?, annotation: JavaeeClass, attribute: String): String? =
    owner?.let { annotation.all().firstNotNullOfOrNull { name -> it.getAnnotation(name) } }
      ?.let { JamCommonUtil.computeConstant(it.findDeclaredAttributeValue(attribute))?.toString() }

  override fun getTableName(entity: OrmEntity): String? {
    // There is no table when the class pointer is missing or no longer resolves to a class.
    val psiClass = entity.classPsiPointer?.element ?: return null
    // Embeddables and mapped superclasses get null even when they carry a table annotation.
    if (entity.isEmbeddable || entity.isMappedSuperclass) return null
    // @Table(name = "ORDERS") gives ORDERS; without it, an entity named Purchase gives Purchase;
    // with neither, the class name is used, e.g. Order.
    return value(psiClass, JpaAnnotationConstants.TABLE_ANNO, "name")
           ?: ((entity as? JpaOrmEntity)?.persistentEntity as? PersistentEntity)?.name?.value ?: psiClass.name
  }

  /**
   * Null without a table annotation or its schema attribute; unlike getTableName, embeddables and
   * mapped superclasses are not excluded here.
   */
  override fun getSchemaName(entity: OrmEntity): String? = value(entity.classPsiPointer?.element, JpaAnnotationConstants.TABLE_ANNO, "schema")

  override fun getNavigationTableAndColumnNames(attribute: OrmEntityAttribute, entity: OrmEntity, from: OrmEntity?,
                                                sourceEmbeddedName: String?): Pair<String?, String>? {
    // Only JAM-backed attributes yield a member; for any other attribute member is null, and value
    // then gives null, so only the fallbacks apply.
    val member = ((attribute as? JpaOrmEntityAttribute)?.persistentAttribute as? JamAttributeImpl)?.psiMember
    // @Column(name = "ORDER_DATE") gives ORDER_DATE; without it the column is the attribute's
    // name.
    val column = value(member, JpaAnnotationConstants.COLUMN_ANNO, "name") ?: attribute.name
    // The table part is null unless the column annotation names a table; from and
    // sourceEmbeddedName are not used, and the result is never null.
    return value(member, JpaAnnotationConstants.COLUMN_ANNO, "table") to column
  }
}

/** The nodes of JPA units in the ORM structure. */
class JpaOrmNodeProvider : OrmNodeProvider() {
  override val framework: OrmFramework = JpaOrmFramework

  override fun createUnitNode(project: Project, unit: OrmUnit): AbstractTreeNode<*> = JpaOrmUnitNode(project, unit, this)
}

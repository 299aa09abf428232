package com.intellij.jpa.jpb.model.orm.ep

import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmModifiableUnit
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.jpa.jpb.model.orm.pu.OrmUnitSettingsDialog
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project

/** The units of one ORM framework (extension point com.intellij.jpa.jpb.ormUnitsProvider). */
abstract class OrmUnitsProvider {
  abstract val framework: OrmFramework

  abstract fun getUnits(module: Module): List<OrmUnit>

  open fun getUnits(project: Project): List<OrmUnit> = ModuleManager.getInstance(project).modules.flatMap { getUnits(it) }

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName<OrmUnitsProvider>("com.intellij.jpa.jpb.ormUnitsProvider")

    @JvmStatic
    fun getForFramework(framework: OrmFramework): OrmUnitsProvider? = EP_NAME.extensionList.firstOrNull { it.framework == framework }
  }
}

/** The units of an ORM framework whose settings the user can change. */
abstract class OrmModifiableUnitsProvider : OrmUnitsProvider() {
  /** Shows the settings of [unit] with [focused] first; [onClose] is called when they close. */
  abstract fun modifyUnit(unit: OrmModifiableUnit, focused: OrmUnitSettingsDialog.FOCUSED_COMPONENT, onClose: () -> Boolean)
}

/** How the entities of one ORM framework map to tables and columns (extension point com.intellij.jpa.jpb.ormMappingProvider). */
abstract class OrmMappingProvider {
  abstract val framework: OrmFramework

  abstract fun getTableName(entity: OrmEntity): String?

  abstract fun getSchemaName(entity: OrmEntity): String?

  /** The table (null for the entity's) and column that [attribute] of [entity] maps to. */
  abstract fun getNavigationTableAndColumnNames(attribute: OrmEntityAttribute, entity: OrmEntity, from: OrmEntity?,
                                                sourceEmbeddedName: String?): Pair<String?, String>?

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName<OrmMappingProvider>("com.intellij.jpa.jpb.ormMappingProvider")

    @JvmStatic
    fun findForFramework(framework: OrmFramework): OrmMappingProvider? = EP_NAME.extensionList.firstOrNull { it.framework == framework }

    @JvmStatic
    fun getForFramework(framework: OrmFramework): OrmMappingProvider = findForFramework(framework)
      ?: throw IllegalStateException("No mapping provider for ${framework.name}")
  }
}

/** The nodes of one ORM framework's units in the ORM structure (extension point com.intellij.jpa.jpb.ormNodeProvider). */
abstract class OrmNodeProvider {
  abstract val framework: OrmFramework

  abstract fun createUnitNode(project: Project, unit: OrmUnit): com.intellij.ide.util.treeView.AbstractTreeNode<*>
}

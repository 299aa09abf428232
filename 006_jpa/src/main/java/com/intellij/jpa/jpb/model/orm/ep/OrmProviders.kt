package com.intellij.jpa.jpb.model.orm.ep

import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.model.EntityAttributeModel
import com.intellij.jpa.jpb.model.model.EntityModel
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.model.SourceLanguage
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
import com.intellij.jpa.jpb.model.psibuilder.common.PsiMemberInsertionPlace
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile

/** The support of one ORM framework by some part of the model. */
interface OrmProvider {
  val framework: OrmFramework
}

/** The units of one ORM framework (extension point com.intellij.jpa.jpb.ormUnitsProvider). */
abstract class OrmUnitsProvider : OrmProvider {
  abstract override val framework: OrmFramework

  abstract fun getUnits(module: Module): List<OrmUnit>

  /**
   * Collects units from every module, in module order. A unit returned for two modules appears
   * twice.
   */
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
abstract class OrmMappingProvider : OrmProvider {
  abstract override val framework: OrmFramework

  abstract fun getTableName(entity: OrmEntity): String?

  abstract fun getSchemaName(entity: OrmEntity): String?

  /** The table (null for the entity's) and column that [attribute] of [entity] maps to. */
  abstract fun getNavigationTableAndColumnNames(attribute: OrmEntityAttribute, entity: OrmEntity, from: OrmEntity?,
                                                sourceEmbeddedName: String?): Pair<String?, String>?

  /** The entity as the model reads it from its class, or null when the class is gone. */
  open fun getEntityModel(entity: OrmEntity): Entity? = entity.classPsiPointer?.element?.let { EntityPsi.getInstance(it) }

  /** The attribute of [entity] that maps [column] (as its column or one of its join columns), or null. */
  open fun findOrmAttributeForColumn(entity: OrmEntity, column: String): OrmEntityAttribute? {
    // Checks the column, the physical name and the join column names of each attribute, parents'
    // attributes included. Unquoted names match ignoring case.
    val attribute = getEntityModel(entity)?.getAllAttributes()?.firstOrNull { attribute ->
      (listOfNotNull(attribute.column, attribute.columnPhysical) + attribute.joinColumns.keys).any { DbIdentifierHelper.compareIdentifier(it, column) }
    } ?: return null
    // Maps the model attribute back by name. Returns null when the entity lists no attribute of
    // that name.
    return entity.attributes.firstOrNull { it.name == attribute.name }
  }

  /** Whether the project uses the framework: it has units of it. */
  open fun isFrameworkPresent(project: Project): Boolean = OrmUnitsProvider.getForFramework(framework)?.getUnits(project)?.isNotEmpty() == true

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName<OrmMappingProvider>("com.intellij.jpa.jpb.ormMappingProvider")

    @JvmStatic
    fun findForFramework(framework: OrmFramework): OrmMappingProvider? = EP_NAME.extensionList.firstOrNull { it.framework == framework }

    /**
     * Throws IllegalStateException when no provider is registered. findForFramework returns null
     * instead.
     */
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

/** Writes the model's classes and attributes as source of one ORM framework (extension point com.intellij.jpa.jpb.ormEntityWriter). */
interface OrmEntityWriter : OrmProvider {
  /** Creates the enums and the entities that [newAttributeModels] refer to and that do not exist, but those of [entityModels], in [targetDirectory]. */
  suspend fun createDatatypeObjects(newAttributeModels: List<EntityAttributeModel>, entityModels: List<EntityModel>, targetDirectory: PsiDirectory,
                                    language: SourceLanguage)

  /** Creates the class of [entityModel] in [targetDirectory]; returns the files created and changed. */
  suspend fun createEntity(entityModel: EntityModel, targetDirectory: PsiDirectory, language: SourceLanguage, allowTodoComments: Boolean): List<PsiFile>

  /** Writes [attributes] into [entityClass], the class of [entity], at [insertionPlace] or after its fields. */
  fun addAttributes(entity: Entity, entityClass: PsiClass, attributes: List<EntityAttribute>, insertionPlace: PsiMemberInsertionPlace? = null)

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName<OrmEntityWriter>("com.intellij.jpa.jpb.ormEntityWriter")

    // Returns the first registered writer for the framework, or null.
    @JvmStatic
    fun getForFramework(framework: OrmFramework): OrmEntityWriter? = EP_NAME.extensionList.firstOrNull { it.framework == framework }
  }
}

/** Finds the entities of one ORM framework in its units. */
class OrmSearcher private constructor(override val framework: OrmFramework) : OrmProvider {
  /**
   * Collects the entities of all units of all modules. An entity held by two units appears twice,
   * and the searches below take the first.
   */
  private fun entities(project: Project): List<OrmEntity> =
    OrmUnitsProvider.getForFramework(framework)?.getUnits(project)?.flatMap { it.entities } ?: emptyList()

  /**
   * Entities whose pointer no longer resolves never match.
   */
  fun findEntityForClass(psiClass: PsiClass): OrmEntity? = entities(psiClass.project).firstOrNull { it.classPsiPointer?.element == psiClass }

  /** The entity mapped to the table [tableName], compared as database names are. */
  fun findEntityByTableName(project: Project, tableName: String?): OrmEntity? {
    // Without a mapping provider there are no table names to compare, so the result is null.
    val mappingProvider = OrmMappingProvider.findForFramework(framework) ?: return null
    // A null tableName matches only an entity whose table name is also null.
    return entities(project).firstOrNull { DbIdentifierHelper.compareIdentifier(mappingProvider.getTableName(it), tableName) }
  }

  /** The id of the data source of the unit that holds [entity]. */
  fun findAssociatedDataSourceId(entity: OrmEntity): String? {
    // The project comes from the class, so an entity whose class is gone gives null.
    val project = entity.classPsiPointer?.element?.project ?: return null
    // The first unit holding the entity supplies the id. Membership uses the entities' equals.
    return OrmUnitsProvider.getForFramework(framework)?.getUnits(project)?.firstOrNull { entity in it.entities }?.defaultDataSourceId
  }

  companion object {
    @JvmStatic
    fun getForFramework(framework: OrmFramework): OrmSearcher = OrmSearcher(framework)
  }
}

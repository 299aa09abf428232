package com.intellij.jpa.jpb.model.util

import com.intellij.icons.AllIcons
import com.intellij.jpa.jpb.model.action.StructureKeys
import com.intellij.jpa.jpb.model.backend.ds.DataSourceLoader
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.orm.ep.OrmProvider
import com.intellij.jpa.jpb.model.orm.ep.OrmSearcher
import com.intellij.jpa.jpb.model.orm.ep.OrmUnitsProvider
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import javax.swing.Icon

/** Finds the ORM units and entities of files, classes and action events. */
object OrmUtil {
  /** The unit of [framework] whose entities include a class of [file], else the first unit of the file's module. */
  fun getOrmUnitForPsiFile(framework: OrmFramework, file: PsiFile): OrmUnit? {
    val units = unitsOf(framework, file)
    // A unit that lists a class of the file wins; otherwise the first unit is returned, even if it
    // does not hold the file.
    return units.firstOrNull { unit -> unit.entities.any { it.classPsiPointer?.element?.containingFile == file } } ?: units.firstOrNull()
  }

  /** The unit of [framework] that has an entity of [psiClass], else the first unit of the class's module. */
  fun getOrmUnitForPsiClass(framework: OrmFramework, psiClass: PsiClass): OrmUnit? {
    val units = unitsOf(framework, psiClass)
    return units.firstOrNull { unit -> unit.entities.any { it.classPsiPointer?.element == psiClass } } ?: units.firstOrNull()
  }

  /** The entity of [psiClass] in the units of any framework, or null. */
  fun getOrmEntityForPsiClass(psiClass: PsiClass): OrmEntity? =
    OrmUnitsProvider.EP_NAME.extensionList.firstNotNullOfOrNull { OrmSearcher.getForFramework(it.framework).findEntityForClass(psiClass) }

  /** The database store of the unit that holds [entity], or null. */
  fun getAssociatedDataStore(entity: OrmEntity): AbstractRdbmsStore? {
    val project = entity.classPsiPointer?.element?.project ?: return null
    // A missing project, as for an entity without a class, or a missing data source id, gives
    // null.
    val id = OrmSearcher.getForFramework(entity.ormFramework).findAssociatedDataSourceId(entity) ?: return null
    return DataSourceLoader.getInstance(project).findById(id) as? AbstractRdbmsStore
  }

  fun getOrmAttributeIcon(attribute: OrmEntityAttribute): Icon = AllIcons.Nodes.Field

  /** The framework that the event is about: the one given, else that of the event's entity. */
  fun getOrmFrameworkByEvent(e: AnActionEvent): OrmFramework? =
    e.getData(StructureKeys.ORM_FRAMEWORK) ?: e.getData(StructureKeys.ORM_ENTITY)?.ormFramework

  /** The extension of [ep] for the event's framework; with no framework, the first one. */
  fun <T : OrmProvider> getOrmProviderByEvent(ep: ExtensionPointName<T>, e: AnActionEvent): T? {
    val framework = getOrmFrameworkByEvent(e)
    // When the event gives no framework, any extension matches, so the first registered one is
    // returned.
    return ep.extensionList.firstOrNull { framework == null || it.framework == framework }
  }

  private fun unitsOf(framework: OrmFramework, element: com.intellij.psi.PsiElement): List<OrmUnit> {
    // Without a provider for the framework, there are no units.
    val provider = OrmUnitsProvider.getForFramework(framework) ?: return emptyList()
    // Units come from the element's module, or from the whole project when the element has no
    // module.
    return element.module()?.let { provider.getUnits(it) } ?: provider.getUnits(element.project)
  }
}

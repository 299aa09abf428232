/*
 * Connects the ER diagram to JPA persistence facets. It finds a unit from the selected module or
 * PSI element. It resolves "<module>/<unit>" names back to units by scanning every facet of every
 * module. Each UnitInfo pairs a new JpaPersistenceDiagramSupport for the facet with the unit. The
 * naming methods cast mySupport back to that class to reach the facet.
 */
package com.intellij.persistence.diagram

import com.intellij.facet.FacetManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.persistence.facet.PersistenceFacet
import com.intellij.persistence.model.PersistencePackage
import com.intellij.persistence.model.PersistentAttribute
import com.intellij.persistence.model.PersistentObject
import com.intellij.psi.ElementDescriptionLocation

/**
 * Shortens the UnitInfo type that these methods return and take.
 */
private typealias JpaUnitInfo = PersistenceDiagramProvider.UnitInfo<PersistencePackage, PersistentObject, PersistentAttribute>

/** The ER diagram of the persistence units of JPA facets; a unit is named "<module>/<unit>". */
class JpaPersistenceDiagramProvider : PersistenceDiagramProvider<PersistencePackage, PersistentObject, PersistentAttribute>() {
  override fun getID(): String = "JPA"

  /** The unit of the selected element's module (or the selected module): the first of its JPA facet. */
  override fun findInDataContext(dataContext: DataContext): Any? {
    // The MODULE key wins over the PSI element. If neither yields a module, nothing is found.
    val module = PlatformCoreDataKeys.MODULE.getData(dataContext)
                 ?: CommonDataKeys.PSI_ELEMENT.getData(dataContext)?.let { ModuleUtilCore.findModuleForPsiElement(it) } ?: return null
    // Only the first JPA facet of the module, and its first unit, are offered. Other units are
    // reachable only by name.
    val facet = FacetManager.getInstance(module).getFacetsByType(PersistenceFacet::class.java).firstOrNull() ?: return null
    return facet.persistenceUnits.firstOrNull()?.let { JpaUnitInfo(JpaPersistenceDiagramSupport(facet), it) }
  }

  override fun resolveUnitInfoByFQN(qName: String, project: Project): JpaUnitInfo? {
    for (module in ModuleManager.getInstance(project).modules) {
      for (facet in FacetManager.getInstance(module).getFacetsByType(PersistenceFacet::class.java)) {
        // Returns the first unit whose qualified name equals qName. For example, module "app" with
        // unit "main" gives "app/main", and an unnamed unit gives "app/app".
        facet.persistenceUnits.firstOrNull { qualifiedName(facet, it) == qName }?.let { return JpaUnitInfo(JpaPersistenceDiagramSupport(facet), it) }
      }
    }
    return null
  }

  // Casting a support of any other class throws ClassCastException.
  override fun getUnitQualifiedName(info: JpaUnitInfo): String = qualifiedName((info.mySupport as JpaPersistenceDiagramSupport).facet, info.myUnit)

  // The display name omits the module prefix that the qualified name carries.
  override fun getUnitDisplayName(info: JpaUnitInfo, location: ElementDescriptionLocation): String =
    unitName((info.mySupport as JpaPersistenceDiagramSupport).facet, info.myUnit)

  private fun unitName(facet: PersistenceFacet, unit: PersistencePackage): String = unit.name.value ?: facet.module.name

  private fun qualifiedName(facet: PersistenceFacet, unit: PersistencePackage): String = facet.module.name + "/" + unitName(facet, unit)
}

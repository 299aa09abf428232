/*
 * Exposes one persistence unit of a persistence facet as a modifiable ORM unit. The entity
 * mappings helper, the names and the identifying element pointer are captured at construction. The
 * data source, naming strategy and default directory are read through the facet or package on each
 * call. Changes go back through the facet for the data source and through the unit manipulator for
 * entity classes. Two units are equal when they wrap the same persistence package.
 */
package com.intellij.jpa.orm.model

import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmModifiableUnit
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.persistence.PersistenceHelper
import com.intellij.persistence.facet.ModifiablePersistenceFacet
import com.intellij.persistence.facet.PersistenceFacet
import com.intellij.persistence.model.PersistencePackage
import com.intellij.persistence.model.helpers.PersistenceMappingsModelHelper
import com.intellij.persistence.model.manipulators.PersistenceUnitManipulator
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

class JpaOrmUnit internal constructor(val persistenceFacet: PersistenceFacet,
                                      val persistencePackage: PersistencePackage) : OrmModifiableUnit() {

    override val ormFramework: OrmFramework = JpaOrmFramework
    private val modelHelper: PersistenceMappingsModelHelper = persistenceFacet.getEntityMappings(persistencePackage).modelHelper
    override val description: String = persistenceFacet.module.name
    private val presentableName = persistencePackage.name.value ?: description
    /**
     * For module "app" and unit "main" this gives "app:main"; an unnamed unit falls back to the
     * module name and gives "app:app".
     */
    override val name = "$description:$presentableName"
    val identifyingElement: SmartPsiElementPointer<PsiElement>? = persistencePackage.identifyingPsiElement?.let { SmartPointerManager.createPointer(it) }

    override val module: Module? get() = persistenceFacet.module
    override val project: Project get() = persistenceFacet.module.project
    override fun getDetectedEntities(): List<OrmEntity> {
        // Each call creates fresh wrappers in this order: superclasses, then entities, then
        // embeddables. JpaOrmEntity equality keeps them comparable across calls.
        return (modelHelper.persistentSuperclasses + modelHelper.persistentEntities + modelHelper.persistentEmbeddables).map { JpaOrmEntity(it) }
    }

    override fun getOwnPresentableName(): String = presentableName

    override fun getDefaultDirectory(): PsiDirectory? {
        // Returns the first directory of the first package that resolves and has one. Packages
        // with no value or no directories are skipped, and null is returned once the loop ends
        // without a hit.
        return persistencePackage.modelHelper.packages.forEach {
            return it.value?.directories?.firstOrNull() ?: return@forEach
        }.let { return null }
    }

    override var defaultDataSourceId: String?
        get() = persistenceFacet.getDataSourceId(persistencePackage)
        set(defaultDataSourceId) {
            // Only a ModifiablePersistenceFacet offers setDataSourceId; otherwise the value is
            // handed to the inherited property.
            if (persistenceFacet is ModifiablePersistenceFacet) {
                persistenceFacet.setDataSourceId(persistencePackage, defaultDataSourceId)
            } else {
                super.defaultDataSourceId = defaultDataSourceId
            }
        }

    override fun getNamingStrategy() : PhysicalNamingStrategy? {
        // Null when the facet reports no naming strategy for this unit; otherwise the strategy's
        // fully qualified name is converted.
        return persistenceFacet.getNamingStrategy(persistencePackage)?.let { PhysicalNamingStrategy.fromFqn(it) }
    }

    // packages are never reported for this unit
    override fun getPackages(): List<String> {
        return persistencePackage.name.value?.let { emptyList<String>() } ?: emptyList()
    }

    override fun registerEntityClass(entityClass: PsiClass) {
        val helper = PersistenceHelper.getHelper()
        // If no PersistenceUnitManipulator is registered for this package, the safe call makes
        // registration a no-op.
        val manipulator = helper.manipulatorsRegistry.getManipulator(persistencePackage, PersistenceUnitManipulator::class.java)
        manipulator?.ensureClassIncluded(entityClass)
    }

    override fun isEntityListEditable(): Boolean = true

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as JpaOrmUnit

        return persistencePackage == other.persistencePackage
    }

    override fun hashCode(): Int {
        return persistencePackage.hashCode()
    }
}

/*
 * Adapts a PersistentObject to the ORM entity model. The name and the embeddable and
 * mapped-superclass flags are fixed at construction. The class pointer, validity, navigation
 * target, attributes and parent are recomputed from the wrapped object on each access. Equality
 * and hash use only the wrapped object, so separate wrappers of the same object compare equal.
 */
package com.intellij.jpa.orm.model

import com.intellij.jpa.jpb.model.orm.ep.OrmUnitsProvider
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.jpa.model.AbstractJpaOrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.jpa.jpb.model.util.module
import com.intellij.persistence.model.PersistentEmbeddable
import com.intellij.persistence.model.PersistentEntity
import com.intellij.persistence.model.PersistentObject
import com.intellij.persistence.model.PersistentSuperclass
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.PsiUtilCore

class JpaOrmEntity internal constructor(val persistentEntity: PersistentObject) : AbstractJpaOrmEntity() {
    override val name: String
    private val embeddable: Boolean
    private val mappedSuperclass: Boolean

    init {
        // An entity uses its declared name, which must resolve because the !! throws otherwise.
        // Superclasses and embeddables use the class name, or "anonymous" if the class is
        // unresolved.
        name = if (persistentEntity is PersistentEntity) persistentEntity.name?.value!! else persistentEntity.clazz?.value?.name ?: "anonymous"
        embeddable = persistentEntity is PersistentEmbeddable
        mappedSuperclass = persistentEntity is PersistentSuperclass
    }

    override val classPsiPointer: SmartPsiElementPointer<PsiClass>?
        get() = persistentEntity.clazz?.value?.let { SmartPointerManager.createPointer(it) }

    override val isValid: Boolean
        get() = persistentEntity.clazz?.value?.isValid ?: false

    /**
     * Returns PsiUtilCore.NULL_PSI_ELEMENT instead of null when the class is unresolved, so the
     * property stays non-null.
     */
    override val navigationElement: PsiElement
        get() = persistentEntity.clazz?.value ?: PsiUtilCore.NULL_PSI_ELEMENT

    override val attributes: List<OrmEntityAttribute> get() = persistentEntity.objectModelHelper.attributes.map { JpaOrmEntityAttribute(it) }

    /**
     * Resolves the direct superclass and searches the entities of the module's units for one whose
     * class pointer equals the superclass pointer. If the class has no module, it searches the
     * project's units instead. Yields null if no entity matches.
     */
    override val parent: OrmEntity? get() = (classPsiPointer?.element)?.superClass?.let{
        val parentClassPointer = it.createSmartPointer()
        // Requires an OrmUnitsProvider registered for JpaOrmFramework; the !! throws otherwise.
        val unitsProvider = OrmUnitsProvider.getForFramework(JpaOrmFramework)!!
        val module = it.module()
        val units = module?.let { unitsProvider.getUnits(module) } ?: unitsProvider.getUnits(it.project)

        units.flatMap { it.entities }.firstOrNull{it.classPsiPointer == parentClassPointer}
    }

    override val isEmbeddable: Boolean
        get() = embeddable

    override val isMappedSuperclass: Boolean
        get() = mappedSuperclass

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as JpaOrmEntity

        if (persistentEntity != other.persistentEntity) return false

        return true
    }

    override fun hashCode(): Int {
        return persistentEntity.hashCode()
    }
}

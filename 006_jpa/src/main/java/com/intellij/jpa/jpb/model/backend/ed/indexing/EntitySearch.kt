package com.intellij.jpa.jpb.model.backend.ed.indexing

import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.orm.ep.OrmUnitsProvider
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/** Finds the persistent classes of the project's JPA units. */
@Service(Service.Level.PROJECT)
class EntitySearch(private val project: Project) {
  /** The entities, mapped superclasses and embeddables of the units, each once. */
  val allWrapEntities: List<Entity>
    get() = OrmUnitsProvider.getForFramework(JpaOrmFramework)?.getUnits(project).orEmpty().flatMap { it.entities }
      .mapNotNull { it.classPsiPointer?.element }.distinct().map { EntityPsi.getInstance(it) }

  /**
   * Rebuilds the whole list on every call; the first class with that qualified name wins, and no
   * match gives null.
   */
  fun findByQualifiedName(fqn: String): Entity? = allWrapEntities.firstOrNull { it.fqn == fqn }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): EntitySearch = project.getService(EntitySearch::class.java)
  }
}

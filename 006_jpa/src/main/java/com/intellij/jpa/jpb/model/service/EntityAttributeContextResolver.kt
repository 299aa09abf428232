/*
 * A project service that bundles the unit, data store, framework and entity of an
 * attribute-editing place into one value. Callers fetch the per-project instance through
 * getInstance and then call createContext.
 */
package com.intellij.jpa.jpb.model.service

import com.intellij.jpa.jpb.model.model.CustomDataStore
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/** Where attributes are edited: the unit, data store, framework and entity, each when known. */
data class EntityAttributeContext(val unit: OrmUnit?, val dataStore: CustomDataStore?, val framework: OrmFramework, val entity: Entity?)

@Service(Service.Level.PROJECT)
class EntityAttributeContextResolver {
  /**
   * Unit, data store and entity may each be null; only the framework is required.
   */
  fun createContext(unit: OrmUnit?, dataStore: CustomDataStore?, framework: OrmFramework, entity: Entity?): EntityAttributeContext =
    EntityAttributeContext(unit, dataStore, framework, entity)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): EntityAttributeContextResolver = project.getService(EntityAttributeContextResolver::class.java)
  }
}

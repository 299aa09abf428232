/*
 * Wraps the project's database data sources as model data stores, built anew on each read.
 */
package com.intellij.jpa.jpb.model.backend.ds

import com.intellij.database.psi.DbPsiFacade
import com.intellij.jpa.jpb.model.core.model.DataSourceRdbmsStore
import com.intellij.jpa.jpb.model.model.CustomDataStore
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/** The data stores of a project: one for each data source of its database view. */
@Service(Service.Level.PROJECT)
class DataSourceLoader(private val project: Project) {
  /**
   * Each read maps the current data sources to new DataSourceRdbmsStore objects, so the list
   * follows additions and removals.
   */
  val customDataStores: List<CustomDataStore>
    get() = DbPsiFacade.getInstance(project).dataSources.map { DataSourceRdbmsStore(it) }

  /**
   * This is a linear search over a fresh list. A null id matches only a store whose id is null.
   */
  fun findById(id: String?): CustomDataStore? = customDataStores.firstOrNull { it.id == id }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): DataSourceLoader = project.getService(DataSourceLoader::class.java)
  }
}

package com.intellij.jpa.highlighting

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbPsiFacade
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.persistence.util.PersistenceModelBrowser
import com.intellij.psi.PsiElement

/**
 * Creates the data sources of a persistence unit from its connection properties (such as those of application.yml).
 */
@Service(Service.Level.PROJECT)
class JpaImportDatasourceService(private val project: Project) {
  /**
   * Adds a data source for each unit of [element]'s module whose properties name a JDBC URL, then hands the added data
   * sources to [onAdded].
   */
  fun createOrImportDatasource(element: PsiElement, onAdded: (List<DbDataSource>) -> String) {
    val facets = PersistenceModelBrowser(null, null).queryPersistenceFacets(element).findAll()
    val added = facets.flatMap { facet ->
      facet.persistenceUnits.mapNotNull { unit ->
        val properties = unit.modelHelper.persistenceUnitProperties
        val url = properties.getProperty("javax.persistence.jdbc.url") ?: properties.getProperty("jakarta.persistence.jdbc.url")
        url?.let { DbPsiFacade.getInstance(project).addDataSource(LocalDataSource(unit.name.value ?: facet.module.name, it)) }
      }
    }
    onAdded(added)
  }
}

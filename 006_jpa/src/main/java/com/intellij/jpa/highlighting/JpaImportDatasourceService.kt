package com.intellij.jpa.highlighting

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbPsiFacade
import com.intellij.javaee.utils.JavaeeClass
import com.intellij.jpa.model.implicit.VirtualPersistenceUnitModelHelper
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
        val helper = unit.modelHelper
        val properties = helper.persistenceUnitProperties
        // The unit names the URL in its provider's notation (the implicit unit's default is Hibernate's), or JPA's in javax or jakarta.
        val key = VirtualPersistenceUnitModelHelper.chooseProviderMapping(helper.persistenceProviderName).apply("javax.persistence.jdbc.url")
        // The first form of the key that the properties hold gives the URL; a unit with none adds
        // no data source.
        val url = JavaeeClass.create(key).all().firstNotNullOfOrNull(properties::getProperty)
        // The data source takes the unit's name, or the module's name when the unit has none.
        url?.let { DbPsiFacade.getInstance(project).addDataSource(LocalDataSource(unit.name.value ?: facet.module.name, it)) }
      }
    }
    // Called also when nothing was added, with an empty list; the string it returns is not used.
    onAdded(added)
  }
}

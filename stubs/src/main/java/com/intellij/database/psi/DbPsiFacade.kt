// Stand-in for the database plugin's facade of a project: its data sources and the PSI of their objects.
package com.intellij.database.psi

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasColumn
import com.intellij.database.model.DasObject
import com.intellij.database.model.DasTable
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.psi.impl.source.Out
import com.intellij.psi.impl.source.PsiElementBase

@Service(Service.Level.PROJECT)
class DbPsiFacade(private val project: Project) {
  private val sources = mutableListOf<LocalDataSource>()

  fun addDataSource(dataSource: LocalDataSource): DbDataSource = synchronized(sources) {
    sources += dataSource
    DbDataSourceImpl(project, dataSource)
  }

  /**
   * Lists only the sources passed to addDataSource, wrapped anew on each read, whereas the
   * database plugin's facade lists the data sources configured in the project.
   */
  val dataSources: List<DbDataSource>
    get() = synchronized(sources) { sources.map { DbDataSourceImpl(project, it) } }

  fun findDataSource(uniqueId: String?): DbDataSource? = dataSources.firstOrNull { it.uniqueId == uniqueId }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): DbPsiFacade = project.getService(DbPsiFacade::class.java)
  }
}

abstract class DbElementImpl(project: Project, private val dasObject: DasObject?, private val source: LocalDataSource) :
  PsiElementBase(project), DbElement {
  override fun getName(): String = dasObject?.name ?: source.name

  override fun getDasObject(): DasObject? = dasObject

  override fun getDataSource(): DbDataSource = DbDataSourceImpl(project, source)

  override fun write(out: Out) {
    out.t(name)
  }

  override fun equals(other: Any?): Boolean = other is DbElementImpl && other.javaClass == javaClass && other.dasObject == dasObject && other.source == source

  override fun hashCode(): Int = (dasObject ?: source).hashCode()
}

class DbDataSourceImpl(project: Project, private val source: LocalDataSource) : DbElementImpl(project, null, source), DbDataSource {
  override fun getUniqueId(): String = source.uniqueId

  override fun getDelegate(): LocalDataSource = source

  /** The tables of the data source. */
  fun getTables(): List<DbTable> = source.tables.map { DbTableImpl(project, it, source) }
}

class DbTableImpl(project: Project, table: DasTable, source: LocalDataSource) : DbElementImpl(project, table, source), DbTable

class DbColumnImpl(project: Project, private val column: DasObject, private val source: LocalDataSource) : DbElementImpl(project, column, source), DbColumn {
  override fun getTable(): DbTable = DbTableImpl(project, (column as DasColumn).table, source)
}

package com.intellij.jpa.jpb.model.action.creation

import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbPsiFacade
import com.intellij.jpa.jpb.model.action.StructureKeys
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.model.DataSourceRdbmsStore
import com.intellij.jpa.jpb.model.model.CustomDataStore
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

/**
 * The database that an action event is about: the data source of the database object selected in the event, or, for
 * [AGGREGATOR], else the default data source of the event's ORM unit.
 */
class EventDataProviderEP private constructor(private val withDefault: Boolean) {
  fun getRdbmsDataStore(e: AnActionEvent): AbstractRdbmsStore? {
    val project = e.project ?: return null
    // A selected database object wins. Only AGGREGATOR falls back to the unit's default data
    // source; a missing id or data source gives null.
    val dataSource = (e.getData(CommonDataKeys.PSI_ELEMENT) as? DbElement)?.dataSource
      ?: e.getData(StructureKeys.ORM_UNIT)?.defaultDataSourceId?.takeIf { withDefault }?.let { DbPsiFacade.getInstance(project).findDataSource(it) }
    return dataSource?.let { DataSourceRdbmsStore(it) }
  }

  /**
   * Every store found here is a relational one.
   */
  fun getDataStore(e: AnActionEvent): CustomDataStore? = getRdbmsDataStore(e)

  /** Whether the event comes from a place of the whole IDE (its main menu or toolbar) rather than a view. */
  fun isGlobalActionPlace(e: AnActionEvent): Boolean = e.place in GLOBAL_PLACES

  companion object {
    /**
     * Compared with the event's place as exact strings.
     */
    private val GLOBAL_PLACES = setOf("MainMenu", "MainToolbar", "NavBarToolbar")

    @JvmField
    val AGGREGATOR = EventDataProviderEP(true)

    @JvmField
    val AGGREGATOR_NOT_DEFAULT = EventDataProviderEP(false)
  }
}

// Stand-in for the liquibase-common plugin's diff dialog: the ORM unit to diff and the target data source, preset from
// the action's event.
package com.intellij.liquibase.common.gui

import com.intellij.database.psi.DbPsiFacade
import com.intellij.jpa.jpb.model.action.StructureKeys
import com.intellij.jpa.jpb.model.action.creation.EventDataProviderEP
import com.intellij.jpa.jpb.model.orm.ep.OrmUnitsProvider
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.liquibase.common.orm.OrmDiffModelProvider
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.awt.GridLayout
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

open class DiffChangeLogCreationDialog(private val project: Project) : DialogWrapper(project), ChangeLogCreationInfo {
  override var selectedPersistenceUnit: String? = null
  override var targetDataSourceId: String? = null

  /** Presets the unit of the event (else the project's first) and its data source (else the project's first). */
  fun initByActionEvent(e: AnActionEvent) {
    val unit = e.getData(StructureKeys.ORM_UNIT) ?: units(project).firstOrNull()
    selectedPersistenceUnit = unit?.name
    targetDataSourceId = EventDataProviderEP.AGGREGATOR.getRdbmsDataStore(e)?.id ?: unit?.defaultDataSourceId
                         ?: DbPsiFacade.getInstance(project).dataSources.firstOrNull()?.uniqueId
  }

  public override fun getHelpId(): String? = null

  open fun getConfigurableName(): String? = null

  override fun createCenterPanel(): JComponent = JPanel(GridLayout(2, 2)).apply {
    add(JLabel("Source:"))
    add(JComboBox(units(project).map { it.name }.toTypedArray()).apply {
      selectedItem = selectedPersistenceUnit
      addActionListener { selectedPersistenceUnit = selectedItem as String? }
    })
    val dataSources = DbPsiFacade.getInstance(project).dataSources
    add(JLabel("Target:"))
    add(JComboBox(dataSources.map { it.name }.toTypedArray()).apply {
      selectedIndex = dataSources.indexOfFirst { it.uniqueId == targetDataSourceId }
      addActionListener { targetDataSourceId = dataSources.getOrNull(selectedIndex)?.uniqueId }
    })
  }

  companion object {
    /** The units of the frameworks that can be diffed. */
    fun units(project: Project): List<OrmUnit> =
      OrmDiffModelProvider.getSupportedFrameworks(project).flatMap { OrmUnitsProvider.getForFramework(it)?.getUnits(project).orEmpty() }
  }
}

/*
 * Top section of the columns dialog. Choosing a connection loads that store's tables into the
 * table combo box, and choosing a table passes the table and its database type to the one
 * registered listener. Selecting a connection fires the item listener that loads the tables, so in
 * initFieldValues the table lookup sees the new connection's tables. saveSettings stores the
 * default-values check box state in the application properties.
 */
package com.intellij.re.ui

import com.intellij.ide.util.PropertiesComponent
import com.intellij.jpa.jpb.model.backend.ds.DataSourceLoader
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.model.CustomDataStore
import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.re.DbSnapshotModel
import com.intellij.re.msg.ReBundle
import java.awt.GridLayout
import java.awt.event.ItemEvent
import javax.swing.DefaultComboBoxModel
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JPanel
import liquibase.structure.core.Relation

private const val MIGRATE_DEFAULT_VALUES = "re.migrate.default.values"

/**
 * The top of the columns dialog: the database connection (the data stores of the project, [dataStore] first chosen), the
 * table of it, and whether default values are kept (shown when [showMigrateDefaultValues]).
 */
class ReColumnDialogHeaderPanel(private val project: Project, ormFramework: OrmFramework, private val dataStore: CustomDataStore?,
                                showMigrateDefaultValues: Boolean) : JPanel(GridLayout(0, 2, 8, 4)) {
  /** The data stores of the project. */
  class DbConnectionsComboBox : JComboBox<CustomDataStore>() {
    val selectedDataSource: CustomDataStore? get() = selectedItem as CustomDataStore?

    fun selectByDataSourceId(id: String?) {
      (0 until itemCount).map { getItemAt(it) }.firstOrNull { it.id == id }?.let { selectedItem = it }
    }
  }

  val dbConnectionsField = DbConnectionsComboBox()
  val tablesField = JComboBox<String>()
  /**
   * Starts checked unless the stored value is exactly "false", so it is also checked when nothing
   * has been stored yet.
   */
  val migrateDefaultValuesField = JCheckBox(ReBundle.message("migrate.default.values"),
                                            PropertiesComponent.getInstance().getValue(MIGRATE_DEFAULT_VALUES) != "false")

  /** The tables of the chosen connection. */
  var dbSnapshotModel: DbSnapshotModel = DbSnapshotModel(emptyList())
    private set
  private var tableListener: ((Relation, DbType) -> Unit)? = null

  val selectedDbProperties: DbProperties? get() = (dbConnectionsField.selectedDataSource as? AbstractRdbmsStore)?.dbProperties

  val selectedTable: Relation? get() = dbSnapshotModel.relations.firstOrNull { it.name == tablesField.selectedItem }

  init {
    add(JLabel(ReBundle.message("connection")))
    add(dbConnectionsField)
    add(JLabel(ReBundle.message("table")))
    add(tablesField)
    if (showMigrateDefaultValues) add(migrateDefaultValuesField)
    dbConnectionsField.addItemListener { if (it.stateChange == ItemEvent.SELECTED) loadTables() }
    tablesField.addItemListener { event ->
      val table = selectedTable
      // Reacts only to a selection, not a deselection, and only to a name found in the snapshot.
      // The database type falls back to POSTGRES when the chosen store has no RDBMS properties.
      if (event.stateChange == ItemEvent.SELECTED && table != null) tableListener?.invoke(table, selectedDbProperties?.type ?: DbType.POSTGRES)
    }
  }

  /** Calls [listener] with each table chosen and the type of its database. */
  fun setTableActionListener(listener: (Relation, DbType) -> Unit) {
    // Only one listener is kept, so a later call replaces the earlier one.
    tableListener = listener
  }

  /** Fills the connections, choosing [dataStore] (else the panel's), and chooses the table [tableName] when given. */
  fun initFieldValues(dataStore: CustomDataStore?, tableName: String?) {
    // The new model starts with nothing selected, so the selection that follows is a change: its
    // item event fires and loadTables runs at once.
    dbConnectionsField.model = DefaultComboBoxModel(DataSourceLoader.getInstance(project).customDataStores.toTypedArray()).apply { selectedItem = null }
    (dataStore ?: this.dataStore)?.let { dbConnectionsField.selectByDataSourceId(it.id) }
    // This looks the name up in the snapshot loaded by the selection above. If that snapshot has
    // no match, no table is chosen.
    tableName?.let { selectTableByName(it) }
  }

  /** Chooses the table [name], compared as database names are. */
  fun selectTableByName(name: String) {
    // compareIdentifier decides the match. The combo box then gets the snapshot's own spelling of
    // the name, and selectedTable compares against that spelling exactly.
    dbSnapshotModel.relations.firstOrNull { DbIdentifierHelper.compareIdentifier(it.name, name) }?.let { tablesField.selectedItem = it.name }
  }

  /**
   * The two messages never appear together. A chosen store without RDBMS properties counts as no
   * connection, and the table message appears only once a usable connection is chosen.
   */
  fun validateAll(): List<ValidationInfo> = listOfNotNull(
    ValidationInfo(ReBundle.message("choose.connection")).takeIf { selectedDbProperties == null },
    ValidationInfo(ReBundle.message("choose.table")).takeIf { selectedDbProperties != null && selectedTable == null })

  fun saveSettings() {
    PropertiesComponent.getInstance().setValue(MIGRATE_DEFAULT_VALUES, migrateDefaultValuesField.isSelected.toString())
  }

  private fun loadTables() {
    // With no store chosen, the snapshot becomes empty, and so does the table list.
    dbSnapshotModel = dbConnectionsField.selectedDataSource?.let { DbSnapshotModel.load(project, it) } ?: DbSnapshotModel(emptyList())
    // The names start unselected, so the user's first pick fires a SELECTED event and reaches the
    // listener.
    tablesField.model = DefaultComboBoxModel(dbSnapshotModel.relations.map { it.name }.toTypedArray()).apply { selectedItem = null }
  }
}

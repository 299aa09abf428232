/*
 * Builds Flyway versioned SQL migrations from a database or ORM diff by reusing the Liquibase diff
 * flow of CreateDiffChangeLogAction. The creation dialog from createDiffChangeLogDialog gathers
 * the diff settings first. showChangeLogPreviewDialog then builds the migration tree with
 * FlywayChangeLogTreeBuilder and draws it with FlywayTreeRender, and it writes migrations only
 * when that preview is confirmed. Visibility is not decided here: it is forwarded to
 * CreateFlywayVersionedAction, so both actions appear under the same conditions.
 */
package com.intellij.flyway.action

import com.intellij.flyway.msg.FlywayResourceBundle
import com.intellij.flyway.settings.FlywayConfigurable
import com.intellij.flyway.ui.FlywayDiffPreviewDialog
import com.intellij.jpa.jpb.model.JpaIcons
import com.intellij.jpa.jpb.model.action.StructureKeys
import com.intellij.jpa.jpb.model.action.creation.EventDataProviderEP
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.help.JpaHelpConstants
import com.intellij.jpa.jpb.model.util.JpaUtils
import com.intellij.liquibase.common.action.CreateDiffChangeLogAction
import com.intellij.liquibase.common.gui.ChangeLogCreationInfo
import com.intellij.liquibase.common.gui.ChangeLogModel
import com.intellij.liquibase.common.gui.DefaultChangeLogTreeCellRender
import com.intellij.liquibase.common.gui.DiffChangeLogCreationDialog
import com.intellij.liquibase.common.msg.LiquibaseResourceBundle
import com.intellij.liquibase.common.util.SqlActionUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

open class CreateDiffFlywayAction : CreateDiffChangeLogAction() {

  companion object {

    const val ID = "CreateDiffFlyway"
    const val ACTION_GROUP = "FlywayPreviewDialogActionGroup"
  }

  /**
   * Used only for its update logic, so this action is shown exactly where the versioned migration
   * action is shown; it never performs anything here.
   */
  private val delegateAction = CreateFlywayVersionedAction()

  /**
   * Cross-DBMS diffing is turned off for this action.
   */
  override val isCrossDbmsSupport: Boolean = false

  override fun customUpdate(e: AnActionEvent, project: Project) {
    delegateAction.flywayActionUpdate(e, project)
  }

  override fun chooseDbTypes(project: Project): Boolean {
    return true
  }

  /**
   * Invoked from the palette diff action or the editor toolbar, the generic DDL title is used. In
   * every other place, and when no event is available, the Flyway versioned migration title is
   * used.
   */
  override fun getDiffDialogTitle(e: AnActionEvent?): String {
    if (e != null && isActionInPlaces(e, "JpaPaletteDiffAction", "EditorToolbar")) {
      return LiquibaseResourceBundle.message("diff.ddl")
    }
    return FlywayResourceBundle.message("flyway.diff.versioned.migration")
  }

  override fun showChangeLogPreviewDialog(e: AnActionEvent?, project: Project, changeLogTag: XmlTag, dbProperties: DbProperties,
                                          persistenceUnitName: String?) {
    // target db properties are taken from the data store only when a db console is the current editor
    val assignedDbProperties = if (SqlActionUtils.isCurrentEditorDbConsole(project)) {
      // Yields null when there is no event or when the aggregator finds no RDBMS data store for
      // it.
      e?.let { EventDataProviderEP.AGGREGATOR.getRdbmsDataStore(it)?.dbProperties }
    }
    else null
    // Receives both the diff's own database properties and the optional properties assigned from a
    // database console.
    val diffChangeLogTreeBuilder = FlywayChangeLogTreeBuilder(project, persistenceUnitName, getSelectedDirectory(e),
                                                              getChangeLogFileName(e), dbProperties,
                                                              assignedDbProperties)
    // Uses the same places as the title check; with no event, generation into the selected editor
    // is off.
    val generateToSelectedEditor = e != null && isActionInPlaces(e, "JpaPaletteDiffAction", "EditorToolbar")

    // The single changelog tag is keyed by null, so the dialog gets a one-entry map.
    val changeLogPreviewDialog = FlywayDiffPreviewDialog(project, mapOf(null to changeLogTag), persistenceUnitName,
                                                         FlywayTreeRender(), diffChangeLogTreeBuilder,
                                                         ACTION_GROUP, generateToSelectedEditor)
    // Migrations are saved only when the dialog is closed with OK; cancelling discards the diff.
    if (changeLogPreviewDialog.showAndGet()) {
      changeLogPreviewDialog.saveToFlywayMigrations()
    }
  }

  /**
   * Generated migration files get the sql extension.
   */
  override fun getFileExt(): String = "sql"

  override fun createDiffChangeLogDialog(project: Project, e: AnActionEvent): ChangeLogCreationInfo {
    val dialog = object : DiffChangeLogCreationDialog(project) {
      init {
        // Repeats the title choice of getDiffDialogTitle, with a non-null event in this case.
        title = if (isActionInPlaces(e, "JpaPaletteDiffAction", "EditorToolbar"))
          LiquibaseResourceBundle.message("diff.ddl")
        else FlywayResourceBundle.message("flyway.diff.versioned.migration")
        initByActionEvent(e)
      }

      override fun getHelpId(): String {
        return JpaHelpConstants.PluginDoc.generalDifferentialScriptsGenerationFlow
      }

      override fun getConfigurableName(): String = FlywayConfigurable.DISPLAY_NAME
    }
    // Preselects the persistence unit from the event's ORM unit when one is present; otherwise the
    // dialog keeps its own default.
    e.getData(StructureKeys.ORM_UNIT)?.let { dialog.selectedPersistenceUnit = it.name }
    return dialog
  }

  /**
   * Tree nodes that hold a ChangeLogModel are drawn as a bold file name, a grayed
   * versioned-migration label and the changelog icon. All other tree nodes go to the base
   * renderer.
   */
  class FlywayTreeRender : DefaultChangeLogTreeCellRender() {
    override fun customizeCellRenderer(tree: JTree, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int,
                                       hasFocus: Boolean) {
      // Values that are not DefaultMutableTreeNode are left undrawn, with no text or icon.
      if (value !is DefaultMutableTreeNode) return
      when (val userObject = value.userObject) {
        is ChangeLogModel -> {
          append(userObject.fileName, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
          append(" " + FlywayResourceBundle.message("CreateDiffFlywayAction.versionedMigration"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
          icon = JpaIcons.Changelog
          return
        }
      }
      super.customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus)
    }

    /**
     * Location text is the tag name split at its camel-case boundaries.
     */
    override fun getLocationString(tagName: String): String {
      return JpaUtils.separateByCamelCase(tagName)
    }
  }
}

// Stand-in for the liquibase-common plugin's diff action: asks for an ORM unit and a target data source, diffs the unit's
// tables against the data source's, and hands the changelog of the difference to the preview hook.
package com.intellij.liquibase.common.action

import com.intellij.database.psi.DbPsiFacade
import com.intellij.jpa.jpb.model.action.JpbProjectAction
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.liquibase.common.gui.ChangeLogCreationInfo
import com.intellij.liquibase.common.gui.DiffChangeLogCreationDialog
import com.intellij.liquibase.common.orm.DiffChangeLogGenerator
import com.intellij.liquibase.common.orm.OrmDiffModelProvider
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag

abstract class CreateDiffChangeLogAction : JpbProjectAction() {
  /** Whether the target may be a database of another kind than the source. */
  open val isCrossDbmsSupport: Boolean = true

  /** Whether the dialog lets the user choose the kinds of the databases. */
  open fun chooseDbTypes(project: Project): Boolean = false

  abstract fun getDiffDialogTitle(e: AnActionEvent?): String

  abstract fun showChangeLogPreviewDialog(e: AnActionEvent?, project: Project, changeLogTag: XmlTag, dbProperties: DbProperties,
                                          persistenceUnitName: String?)

  open fun getFileExt(): String = "xml"

  open fun createDiffChangeLogDialog(project: Project, e: AnActionEvent): ChangeLogCreationInfo =
    DiffChangeLogCreationDialog(project).apply {
      title = getDiffDialogTitle(e)
      initByActionEvent(e)
    }

  /** The name of the selected file when it is a changelog of this action's kind, else null for a new one. */
  open fun getChangeLogFileName(e: AnActionEvent?): String? =
    (e?.getData(CommonDataKeys.PSI_ELEMENT) as? PsiFile)?.name?.takeIf { it.endsWith("." + getFileExt()) }

  override fun customUpdate(e: AnActionEvent, project: Project) {
    e.presentation.isEnabledAndVisible = OrmDiffModelProvider.getSupportedFrameworks(project).isNotEmpty()
  }

  override fun doActionPerformed(e: AnActionEvent, project: Project) {
    val info = createDiffChangeLogDialog(project, e)
    if (!info.showAndGet()) return
    val unit = DiffChangeLogCreationDialog.units(project).firstOrNull { it.name == info.selectedPersistenceUnit } ?: return
    val target = DbPsiFacade.getInstance(project).findDataSource(info.targetDataSourceId) ?: return
    val tables = OrmDiffModelProvider.findForFramework(unit.ormFramework)?.getTables(unit) ?: return
    val changeLog = DiffChangeLogGenerator.generate(project, tables, target.delegate.tables)
    showChangeLogPreviewDialog(e, project, changeLog, DbProperties(target.delegate.url), unit.name)
  }
}

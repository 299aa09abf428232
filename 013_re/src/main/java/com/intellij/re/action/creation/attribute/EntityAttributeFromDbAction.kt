/*
 * Opens a dialog for adding entity attributes from database columns, after finding the target
 * entity class from where the action was invoked: the class selected in the editor, a table or
 * column in the database view, or an entity in the ORM view. The update step enables the action
 * only where one of these sources can supply a class, and it sets the action text from the current
 * ORM framework's naming. When invoked, the entity and data store id come from the event if
 * present. Otherwise they are looked up in a non-blocking background read, and the dialog then
 * opens on the UI thread.
 */
package com.intellij.re.action.creation.attribute

import com.intellij.database.psi.DbColumn
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbTable
import com.intellij.database.view.DatabaseContextFun
import com.intellij.jpa.jpb.model.action.JpbProjectAction
import com.intellij.jpa.jpb.model.action.StructureKeys
import com.intellij.jpa.jpb.model.action.creation.EventDataProviderEP
import com.intellij.jpa.jpb.model.model.CustomDataStore
import com.intellij.jpa.jpb.model.orm.ep.OrmEntityWriter
import com.intellij.jpa.jpb.model.orm.ep.OrmMappingProvider
import com.intellij.jpa.jpb.model.orm.ep.OrmSearcher
import com.intellij.jpa.jpb.model.orm.ep.OrmUnitsProvider
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.util.OrmUtil
import com.intellij.jpa.jpb.model.util.SUastUtils
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.util.PsiUtilBase
import com.intellij.re.msg.ReBundle
import com.intellij.re.ui.ReColumnsDialog
import com.intellij.util.concurrency.AppExecutorUtil

internal open class EntityAttributeFromDbAction : JpbProjectAction() {
    companion object {
        const val ID = "ReEntityAttributeFromDb"
    }

    /**
     * Update runs on a background thread, which matters because customUpdate may scan every ORM
     * unit to match a database table.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun doActionPerformed(event: AnActionEvent, project: Project) {
        var entity = event.getData(StructureKeys.ORM_ENTITY)
        val entityClass: PsiClass? = when {
            isActionInPlaces(event, "ICON_NAVIGATION_SECONDARY_BUTTON", "IntentionMenu") ->
                getEditorEntityClass(project)
            isActionInPlace(event, "DatabaseViewPopup") -> {
                // In the database view, the event's entity is replaced by the one matched from the
                // selected table, so the dialog receives that entity instead.
                entity = getDbElementEntityClass(event, project)
                entity?.classPsiPointer?.element as PsiClass?
            }
            isActionInPlace(event, "OrmViewPopup") -> getPersistentTreeEntityClass(event)
            else -> null
        }
        // Any place other than the three handled ones yields null, so the action silently does
        // nothing there.
        if (entityClass == null)
            return
        // Falls back to JPA when the event carries no framework.
        val ormFramework = OrmUtil.getOrmFrameworkByEvent(event) ?: JpaOrmFramework
        var dataStoreId = EventDataProviderEP.AGGREGATOR_NOT_DEFAULT.getDataStore(event).let {
            (it as? CustomDataStore)?.id
        }
        // When both the entity and the data store are already known, the dialog opens directly
        // without a background read.
        if (dataStoreId != null && entity != null)
            ReColumnsDialog(project, entityClass, ormFramework, entity, dataStoreId).show()
        else
            // Resolve the missing entity and data source in a background read action, then open the dialog on the UI thread
            ReadAction.nonBlocking<Pair<String?, OrmEntity?>> {
                if (entity == null)
                    entity = OrmUtil.getOrmEntityForPsiClass(entityClass)
                // The entity's associated data source is searched only when the event gave no
                // custom data store. A still-null entity leaves the id null, and the dialog is
                // opened with those nulls anyway.
                dataStoreId = dataStoreId ?: entity?.let {
                    OrmSearcher.getForFramework(it.ormFramework).findAssociatedDataSourceId(it)
                }
                Pair(dataStoreId, entity)
            }.finishOnUiThread(ModalityState.nonModal()) { (dataSourceId, entityParam) ->
                ReColumnsDialog(project, entityClass, ormFramework, entityParam, dataSourceId).show()
            }.submit(AppExecutorUtil.getAppExecutorService())
    }

    override fun isVisibleByProjectDependency(project: Project, module: Module?): Boolean {
        return OrmMappingProvider.EP_NAME.extensionList.any { it.isFrameworkPresent(project) }
    }

    override fun customUpdate(event: AnActionEvent, project: Project) {
        // Because && binds tighter than ||, the editor and intention places are enabled
        // unconditionally, while the two popup places also need a resolvable entity or class.
        val enabled = isActionInPlaces(event, "ICON_NAVIGATION_SECONDARY_BUTTON", "IntentionMenu")
            || isActionInPlace(event, "DatabaseViewPopup") && getDbElementEntityClass(event, project) != null
            || isActionInPlace(event, "OrmViewPopup") && getPersistentTreeEntityClass(event) != null

        event.presentation.setEnabledAndVisible(enabled)

        if (enabled) {
            val ormFrameworkNaming = OrmUtil.getOrmFrameworkByEvent(event)?.naming ?: JpaOrmFramework.naming
            // Only the database popup uses a different text key, and both keys receive the
            // framework's attributes naming.
            event.presentation.text = if (isActionInPlace(event, "DatabaseViewPopup"))
                ReBundle.message("action.ReEntityAttributeFromDb.text", ormFrameworkNaming.attributes)
            else ReBundle.message("action.ReBulkReverseEngineering.text", ormFrameworkNaming.attributes)
        }
    }

    override fun isFrameworkSupported(project: Project, ormFramework: OrmFramework): Boolean =
        OrmEntityWriter.getForFramework(ormFramework) != null

    private fun getEditorEntityClass(project: Project): PsiClass? {
        val editor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor
            ?: return null

        return PsiUtilBase.getPsiFileInEditor(editor.editor, project)?.let {
            SUastUtils.getSelectedClass(it, editor.editor)
        }
    }

    private fun getDbElementEntityClass(event: AnActionEvent, project: Project): OrmEntity? {
        // Only the first selected element is used. A column maps to its owning table, and anything
        // else returns null, which disables the action in the database popup.
        val dbTable = when(val dbElement = DatabaseContextFun.getSelectedDbElements(event.dataContext).firstOrNull() as? DbElement) {
            is DbTable -> dbElement
            is DbColumn -> dbElement.table
            else -> return null
        }

        val ormContextProvider = OrmUtil.getOrmProviderByEvent(OrmUnitsProvider.EP_NAME, event)
            as? OrmUnitsProvider
            ?: return null

        val ormMappingProvider = OrmMappingProvider.EP_NAME.extensionList.firstOrNull { ormContextProvider.framework == it.framework }
            ?: return null

        // Walks every entity of every unit and returns the first whose mapped table name equals
        // the selected table's name ignoring case. For example, table ORDERS matches an entity
        // mapped to orders. Entities without a table name are skipped, and the scan runs under an
        // empty progress indicator.
        return ProgressManager.getInstance().runProcess({
            for (entity in ormContextProvider.getUnits(project).flatMap { unit -> unit.entities }) {
                val tableName = ormMappingProvider.getTableName(entity) ?: continue
                if (dbTable.name.equals(tableName, true)) {
                    return@runProcess entity
                }
            }
            return@runProcess null
        }, EmptyProgressIndicator())
    }

    private fun getPersistentTreeEntityClass(event: AnActionEvent): PsiClass? {
        val entity = event.getData(StructureKeys.ORM_ENTITY) ?: return null
        // An entity without a class pointer yields null.
        return entity.classPsiPointer?.element as PsiClass?
    }
}

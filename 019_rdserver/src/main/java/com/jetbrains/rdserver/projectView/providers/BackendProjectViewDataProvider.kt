/*
 * Publishes action data for a backend project view selection. It resolves the selected nodes for
 * the client session, keeps only ProjectViewNode instances, and writes selection, file, PSI and
 * module values into the DataSink. Most derived values are registered lazily, so they are computed
 * only when an action reads them. Copy, cut, paste and delete providers are offered only to a
 * client with file write access. The two private helpers turn nodes into file system items, and
 * several keys share them.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.ide.projectView.impl.moduleContext
import com.intellij.ide.projectView.impl.moduleContexts
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.projectView.BackendIdeView
import javax.swing.JPanel

internal class BackendProjectViewDataProvider : BackendActionDataProvider {

    override fun dataSnapshot(sink: DataSink, snapshot: DataSnapshot) {
        // If the session or the selection is missing, no key is set at all.
        val session = snapshot[BackendDataKeys.PROJECT_SESSION] ?: return
        val selection: BackendProjectViewSelection = snapshot[BackendDataKeys.PROJECT_VIEW_SELECTION] ?: return
        // An empty selection becomes null rather than an empty list, so the keys below yield null
        // instead of empty arrays.
        val named = selection.getNodes(session)
            .filterIsInstance<ProjectViewNode<*>>()
            .takeIf { it.isNotEmpty() }

        // The delegator wraps the same nodes, the project and a fresh JPanel. Its providers are
        // read only inside the permission checks below.
        val delegator = BackendProjectViewDataProviderDataSnapshotDelegatorClosure(named, this, session.project, JPanel())
        // The IDE view resolves file system items each time it is asked, not once here.
        sink[LangDataKeys.IDE_VIEW] = BackendIdeView { dataSnapshotPsiItems(named) }

        sink[PlatformDataKeys.COPY_PROVIDER] = withCheckingPermissions(session) { delegator.copyProvider }
        sink[PlatformDataKeys.CUT_PROVIDER] = withCheckingPermissions(session) { delegator.cutProvider }
        sink[PlatformDataKeys.PASTE_PROVIDER] = withCheckingPermissions(session) { delegator.pasteProvider }
        sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] =
            withCheckingPermissions(session) { BackendProjectViewDeleteElementProvider }

        // This is set only when exactly one node is selected. With two nodes it is null, while
        // SELECTED_ITEMS still holds both.
        sink[PlatformCoreDataKeys.SELECTED_ITEM] = named?.singleOrNull()
        sink[PlatformCoreDataKeys.SELECTED_ITEMS] = named?.toTypedArray()

        sink.lazy(CommonDataKeys.NAVIGATABLE_ARRAY) {
            named?.toTypedArray()
        }

        sink.lazy(PlatformDataKeys.VIRTUAL_FILE_ARRAY) {
            dataSnapshotPsiItems(named)?.map { it.virtualFile }?.toTypedArray()
        }

        sink.lazy(CommonDataKeys.VIRTUAL_FILE) {
            dataSnapshotPsiItems(named)?.firstOrNull()?.virtualFile
        }

        sink.lazy(LangDataKeys.PSI_ELEMENT_ARRAY) {
            named?.mapNotNull { it.value as? PsiElement }?.toTypedArray()
        }

        sink.lazy(LangDataKeys.PSI_ELEMENT) {
            named?.map { it.value }?.filterIsInstance<PsiElement>()?.firstOrNull()
        }

        // Prefer a selected directory, otherwise the directory of the first selected file
        sink.lazy(LangDataKeys.PASTE_TARGET_PSI_ELEMENT) {
            // For example, selecting file a.txt in src together with directory lib gives lib.
            // Selecting only a.txt gives src.
            dataSnapshotPsiItems(named)?.filterIsInstance<PsiDirectory>()?.firstOrNull()
                ?: dataSnapshotPsiItems(named)?.firstNotNullOfOrNull { (it as? PsiFile)?.containingDirectory }
        }

        sink.lazy(PlatformCoreDataKeys.MODULE) {
            // This is null when the selected items belong to two different modules or to none.
            dataSnapshotPsiItems(named)?.mapNotNull { ModuleUtilCore.findModuleForPsiElement(it) }?.distinct()?.singleOrNull()
        }

        sink.lazy(LangDataKeys.MODULE_CONTEXT) {
            named?.singleOrNull()?.let { moduleContext(session.project, it.value) }
        }

        sink.lazy(LangDataKeys.MODULE_CONTEXT_ARRAY) {
            // Unlike the other keys, a null selection passes an empty array here instead of
            // yielding null.
            moduleContexts(session.project, named?.mapNotNull { it.value }?.toTypedArray() ?: emptyArray()).toTypedArray()
        }

        sink.lazy(ModuleGroup.ARRAY_DATA_KEY) {
            named?.mapNotNull { it.value as? ModuleGroup }?.toTypedArray()
        }
    }

    /**
     * Without write access the getter is never called, so the provider objects are not even read.
     */
    private fun <T> withCheckingPermissions(session: ClientProjectSession, getter: () -> T?): T? {
        val permissionManager = ClientPermissionManager.Companion.getInstance(session)
        if (!permissionManager.hasFileWriteAccess()) {
            return null
        }
        return getter()
    }

    /**
     * Lookup order: the node value if it is already a file system item, then the containing file
     * of any other PsiElement, then the node's virtual file. Because of the early return, a
     * PsiElement value never reaches the virtual-file fallback.
     */
    private fun findPsiFileSystemItem(node: AbstractTreeNode<*>) : PsiFileSystemItem? {
        return (node.value as? PsiFileSystemItem) ?: (node.value as? PsiElement)?.let { return it.containingFile }
            ?: ((node as? ProjectViewNode<*>)?.virtualFile?.let { PsiUtilCore.findFileSystemItem(node.project, it) })
    }

    private fun dataSnapshotPsiItems(nodes: List<ProjectViewNode<*>>?): List<PsiFileSystemItem>? {
        // Nodes that resolve to nothing are dropped. If none resolve, the result is null.
        return nodes?.mapNotNull { findPsiFileSystemItem(it) }?.takeIf { it.isNotEmpty() }
    }
}

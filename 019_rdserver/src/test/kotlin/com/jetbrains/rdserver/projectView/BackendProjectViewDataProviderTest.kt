/*
 * Tests the backend's project view data provider. Each test wraps one node under a "shop" root,
 * syncs that tree through a BackendProjectViewPaneBinding, and has the single registered
 * BackendActionDataProvider fill a DataSink from a context that gives only a client session and a
 * selection. The first test checks what a selected file yields: its element, virtual file, module,
 * view directories and paste target. It also checks that copy and delete providers appear for a
 * controller client but not for a guest. The second test checks that a selected module group comes
 * back under ModuleGroup.ARRAY_DATA_KEY.
 */
package com.jetbrains.rdserver.projectView

import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshotImpl
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.impl.ModuleImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.PsiManagerImpl
import com.intellij.testFramework.TestApplication
import com.jetbrains.rd.ide.model.ProjectViewPaneModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.connectClient
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

/**
 * Selectable node for a PSI file that reports that file's virtual file; navigation does nothing.
 */
private class FileNode(project: Project, file: PsiFile) : ProjectViewNode<PsiFile>(project, file) {
  override val virtualFile: VirtualFile get() = value.virtualFile

  override fun navigate(requestFocus: Boolean) {}
}

/**
 * Selectable node that holds a module group and has no file.
 */
private class GroupNode(project: Project, group: ModuleGroup) : ProjectViewNode<ModuleGroup>(project, group) {
  override fun navigate(requestFocus: Boolean) {}
}

class BackendProjectViewDataProviderTest : TestApplication() {
  /**
   * Each call builds a fresh binding and lifetime for the given session, so the host and guest
   * runs in one test share no binding.
   */
  private fun fill(session: ClientProjectSession, node: ProjectViewNode<*>): DataSink {
    val root = DefaultMutableTreeNode("shop").apply { add(DefaultMutableTreeNode(node)) }
    // The pane id "ProjectPane" is the same id the selection below names.
    val binding = BackendProjectViewPaneBinding(session, LifetimeDefinition(), DefaultTreeModel(root), ProjectViewPaneModel("ProjectPane", 0, "Project", null, "", false))
    // runBlocking waits for syncing to finish before the provider reads the selection.
    runBlocking { binding.startSyncingSuspending(root) }
    // The context answers only the session and selection keys and returns null for every other
    // key, so all asserted data comes from the provider.
    val snapshot = DataSnapshotImpl(DataContext { dataId ->
      when (dataId) {
        BackendDataKeys.PROJECT_SESSION.name -> session
        BackendDataKeys.PROJECT_VIEW_SELECTION.name -> BackendProjectViewSelection("ProjectPane", listOf(2))
        else -> null
      }
    })
    // single() fails the test unless exactly one provider is registered under EP.
    return DataSink().also { sink -> BackendActionDataProvider.EP.extensionList.single().dataSnapshot(sink, snapshot) }
  }

  @Test
  fun `fills the data of the selected file, with edit providers only for a client that may write`() {
    val project = ProjectImpl(app, dir)
    val module = ModuleManager.getInstance(project).addModule(ModuleImpl("shop", project))
    val file = PsiManagerImpl.getInstance(project).addFile("/shop/src/Shop.java", "class Shop {}", module)
    val node = FileNode(project, file)

    // The host connects with isController = true, the case in which the assertions expect copy and
    // delete providers.
    val sink = fill(app.connectClient("host", isController = true).openProject(project), node)
    assertSame(node, sink.getData(PlatformCoreDataKeys.SELECTED_ITEM))
    assertSame(file, sink.getData(LangDataKeys.PSI_ELEMENT))
    assertSame(file.virtualFile, sink.getData(CommonDataKeys.VIRTUAL_FILE))
    assertSame(module, sink.getData(PlatformCoreDataKeys.MODULE))
    // Both the view's only directory and the paste target are the file's parent, "/shop/src",
    // taken from "/shop/src/Shop.java".
    assertEquals("/shop/src", sink.getData(LangDataKeys.IDE_VIEW)!!.getDirectories().single().path)
    assertEquals("/shop/src", (sink.getData(LangDataKeys.PASTE_TARGET_PSI_ELEMENT) as com.intellij.psi.PsiDirectory).path)
    assertNotNull(sink.getData(PlatformDataKeys.COPY_PROVIDER))
    assertNotNull(sink.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER))

    // The same node through a non-controller guest still yields the PSI element, but copy and
    // delete providers are null.
    val guest = fill(app.connectClient("guest", isController = false).openProject(project), node)
    assertSame(file, guest.getData(LangDataKeys.PSI_ELEMENT))
    assertNull(guest.getData(PlatformDataKeys.COPY_PROVIDER))
    assertNull(guest.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER))
  }

  @Test
  fun `gives the selected module group`() {
    val project = ProjectImpl(app, dir)
    ModuleManager.getInstance(project).addModule(ModuleImpl("shop", project))
    val group = ModuleGroup(listOf("backend"))

    val sink = fill(app.connectClient("host", isController = true).openProject(project), GroupNode(project, group))
    // The array is turned into a list so that equality compares its contents, here exactly the one
    // selected group.
    assertEquals(listOf(group), sink.getData(ModuleGroup.ARRAY_DATA_KEY)!!.toList())
  }
}

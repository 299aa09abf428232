/*
 * Tests how the project view's panes reach a client. servedPanes builds a project with two panes
 * over plain Swing trees and serves them. The tests then expand nodes by a path of names and map a
 * selection back to the pane's nodes. They also edit a tree model and wait for the client's node
 * map to follow. Nodes the client receives carry a name, an id and a parent id.
 */
package com.jetbrains.rdserver.projectView

import com.intellij.ide.SelectInTarget
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.impl.ModuleImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.impl.source.PsiManagerImpl
import com.intellij.testFramework.TestApplication
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.projectViewModel
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.connectClient
import com.jetbrains.rdserver.core.PROJECT_PROTOCOL_KEY
import com.jetbrains.rdserver.core.protocolModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

/** A host node over a file or folder, shown by its name. */
private class PsiNode(project: Project, item: PsiFileSystemItem) : ProjectViewNode<PsiFileSystemItem>(project, item) {
  /**
   * The selection test reads file names through this.
   */
  override val virtualFile: VirtualFile get() = value.virtualFile

  override fun update(presentation: PresentationData) {
    // The name is what the client sees and what expandByPath matches.
    presentation.presentableText = value.name
  }

  override fun navigate(requestFocus: Boolean) {}
}

private class TreePane(project: Project, private val id: String, private val weight: Int, root: DefaultMutableTreeNode) : AbstractProjectViewPane(project) {
  init {
    // createComponent returns this same tree, so its model is the one the last test edits.
    myTree = JTree(root)
  }

  override fun getId(): String = id
  override fun getTitle(): String = id
  override fun getIcon(): Icon? = null
  override fun getWeight(): Int = weight
  override fun createComponent(): JComponent = myTree
  override fun createSelectInTarget(): SelectInTarget? = null
  /**
   * Returns a finished callback; the test trees are never rebuilt.
   */
  override fun updateFromRoot(restoreExpandedPaths: Boolean): ActionCallback = ActionCallback.DONE
  override fun select(element: Any?, file: VirtualFile?, requestFocus: Boolean) {}
}

/** A project of three Java files in two panes of host nodes, "ProjectPane" (shop/src/files) and "PackagesPane" (the files, last first), served to a client. */
internal fun TestApplication.servedPanes(): ClientProjectSession {
  val project = ProjectImpl(app, dir)
  val module = ModuleManager.getInstance(project).addModule(ModuleImpl("shop", project))
  val files = listOf("Order", "Shop", "Stock").map { PsiManagerImpl.getInstance(project).addFile("/shop/src/$it.java", "class $it {}", module) }
  // All three files share one directory, src.
  val src = files[0].containingDirectory
  fun node(item: PsiFileSystemItem, children: List<DefaultMutableTreeNode> = emptyList()) = DefaultMutableTreeNode(PsiNode(project, item)).apply { children.forEach(::add) }
  // ProjectPane: the shop directory, then src, then the three files.
  ProjectView.getInstance(project).addProjectPane(TreePane(project, "ProjectPane", 0, node(src.parent as PsiDirectory, listOf(node(src, files.map { node(it) })))))
  // PackagesPane is rooted at src and lists the files last first: Stock, Shop, Order.
  ProjectView.getInstance(project).addProjectPane(TreePane(project, "PackagesPane", 1, node(src, files.reversed().map { node(it) })))
  val session = app.connectClient("client", isController = true).openProject(project)
  // The project gets its own protocol, which the panes' models are read from.
  session.putUserData(PROJECT_PROTOCOL_KEY, Protocol("client/shop"))
  // Getting the host service starts serving the panes.
  session.getService(BackendProjectViewHost::class.java)
  return session
}

class BackendProjectViewHostTest : TestApplication() {
  @Test
  fun `serves the project view's panes to a client, which expands them by the path of node names`() {
    val pane = servedPanes().protocolModel.projectViewModel.panes.getValue("ProjectPane")

    // Path segments are names below the root, so "src/Shop.java" starts at src.
    val shop = runBlocking { pane.expandByPath.startSuspending("src/Shop.java") }
    val byName = pane.nodes.values.associateBy { it.name }
    assertEquals(shop, byName.getValue("Shop.java").id)
    assertEquals(byName.getValue("src").id, byName.getValue("Shop.java").parentId)
    // The root is not sent, so src has no parent id.
    assertEquals(null, byName.getValue("src").parentId)
    // A path that matches no node gives -1 rather than failing.
    assertEquals(-1, runBlocking { pane.expandByPath.startSuspending("src/Missing.java") })
  }

  @Test
  fun `a selection gives the files of the pane it was made in`() {
    val session = servedPanes()
    val panes = session.protocolModel.projectViewModel.panes
    val shop = runBlocking { panes.getValue("ProjectPane").expandByPath.startSuspending("src/Shop.java") }
    // In PackagesPane the files sit directly under the root, so the path is just the name.
    val order = runBlocking { panes.getValue("PackagesPane").expandByPath.startSuspending("Order.java") }

    // Ids are resolved in the pane that is named, since each pane numbers its own nodes.
    fun files(paneId: String, id: Int) = BackendProjectViewSelection(paneId, listOf(id)).getNodes(session).map { (it as ProjectViewNode<*>).virtualFile?.name }
    assertEquals(listOf("Order.java"), files("PackagesPane", order))
    assertEquals(listOf("Shop.java"), files("ProjectPane", shop))
  }

  @Test
  fun `a node added after another was removed keeps the nodes beside it`() {
    val session = servedPanes()
    val pane = session.protocolModel.projectViewModel.panes.getValue("ProjectPane")
    runBlocking { pane.expandByPath.startSuspending("src/Shop.java") }
    val tree = ProjectView.getInstance(session.project).getPanes().first { it.id == "ProjectPane" }.tree.model as DefaultTreeModel
    val src = (tree.root as DefaultMutableTreeNode).getChildAt(0) as DefaultMutableTreeNode
    fun names() = pane.nodes.values.map { it.name }.toSet()
    // The client's map changes asynchronously, so the test polls every 10 ms for up to 5 seconds.
    fun waitFor(name: String, present: Boolean) = runBlocking { withTimeout(5000) { while ((name in names()) != present) delay(10) } }

    // Removes Order.java, the first child of src.
    tree.removeNodeFromParent(src.getChildAt(0) as DefaultMutableTreeNode)
    waitFor("Order.java", present = false)
    // The new node's user object is a plain string, and the test expects that string as its name.
    tree.insertNodeInto(DefaultMutableTreeNode("Basket.java"), src, 0)
    waitFor("Basket.java", present = true)
    // Shop and Stock stay beside the new node, which takes the index the removed one had.
    assertEquals(setOf("src", "Basket.java", "Shop.java", "Stock.java"), names())
  }
}

package com.jetbrains.rdserver.projectView

import com.intellij.ide.SelectInTarget
import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.TestApplication
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.projectViewModel
import com.jetbrains.rdserver.connectClient
import com.jetbrains.rdserver.core.PROJECT_PROTOCOL_KEY
import com.jetbrains.rdserver.core.protocolModel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

private class TreePane(project: Project, root: DefaultMutableTreeNode) : AbstractProjectViewPane(project) {
  init {
    myTree = JTree(root)
  }

  override fun getId(): String = "ProjectPane"
  override fun getTitle(): String = "Project"
  override fun getIcon(): Icon? = null
  override fun getWeight(): Int = 0
  override fun createComponent(): JComponent = myTree
  override fun createSelectInTarget(): SelectInTarget? = null
  override fun updateFromRoot(restoreExpandedPaths: Boolean): ActionCallback = ActionCallback.DONE
  override fun select(element: Any?, file: VirtualFile?, requestFocus: Boolean) {}
}

class BackendProjectViewHostTest : TestApplication() {
  @Test
  fun `serves the project view's panes to a client, which expands them by path and by node`() {
    val project = ProjectImpl(app, dir)
    val src = DefaultMutableTreeNode("src").apply { add(DefaultMutableTreeNode("Shop.java")) }
    ProjectView.getInstance(project).addProjectPane(TreePane(project, DefaultMutableTreeNode("shop").apply { add(src); add(DefaultMutableTreeNode("pom.xml")) }))
    val session = app.connectClient("client", isController = true).openProject(project)
    session.putUserData(PROJECT_PROTOCOL_KEY, Protocol("client/shop"))
    session.getService(BackendProjectViewHost::class.java)
    val pane = session.protocolModel.projectViewModel.panes.getValue("ProjectPane")

    val shop = runBlocking { pane.expandByPath.startSuspending("src/Shop.java") }
    val byName = pane.nodes.values.associateBy { it.name }
    assertEquals(shop, byName.getValue("Shop.java").id)
    assertEquals(byName.getValue("src").id, byName.getValue("Shop.java").parentId)
    assertEquals(null, byName.getValue("pom.xml").parentId)
    assertEquals(-1, runBlocking { pane.expandByPath.startSuspending("src/Missing.java") })
  }
}

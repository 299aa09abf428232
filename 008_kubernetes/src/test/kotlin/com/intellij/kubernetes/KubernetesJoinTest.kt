/*
 * Opens a fresh project and checks that the Kubernetes root contributor is registered and gives a
 * view with the id Kubernetes, and that the pod action group holds exactly five children.
 */
package com.intellij.kubernetes

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.kubernetes.view.nodes.KubernetesServiceViewContributor
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectManagerEx
import com.intellij.testFramework.TestApplication
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

class KubernetesJoinTest : TestApplication() {
  @Test
  fun `the descriptor joins the root node and the action groups`() {
    // A real project is opened in a new folder under dir, so the contributor's view descriptor can
    // be asked for it.
    val project = runBlocking { (ProjectManager.getInstance() as ProjectManagerEx).openProject(Files.createDirectories(dir.resolve("project"))) }
    val root = ServiceViewContributor.findRootContributor(KubernetesServiceViewContributor::class.java)
    assertNotNull(root)
    assertEquals("Kubernetes", root!!.getViewDescriptor(project).id)
    val podActions = ActionManager.getInstance().getAction("Kubernetes.PodActions") as ActionGroup
    // The group is asked for its children with a null event, so only the children it lists without
    // any event context are counted.
    assertTrue(podActions.getChildren(null).size == 5)
  }
}

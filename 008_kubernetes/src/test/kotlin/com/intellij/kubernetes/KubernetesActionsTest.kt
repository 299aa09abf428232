/*
 * Drives the registered delete resource action against the test cluster with hand-built action
 * events. Each event's data context is a plain map lookup seeded with the project, and the tests
 * add the selected node and the delete provider under their key names. The first test confirms the
 * platform dialog with OK and waits until only the unselected pod remains. The second answers NO
 * and checks that the pod survives, then checks that the provider refuses a selection holding an
 * event object.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.view.mappers.KubernetesPodMapper
import com.intellij.kubernetes.view.nodes.workloads.KubernetesPodServiceViewContributorDescriptor
import com.intellij.kubernetes.view.ui.actions.KubernetesDeleteResourceProvider
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestDialogManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class KubernetesActionsTest : KubernetesTestCluster() {
  @AfterEach
  fun resetDialogs() {
    // Clears the preset dialog answer so one test's OK or NO cannot answer another test's prompts.
    TestDialogManager.setTestDialog(null)
  }

  private fun event(vararg data: Pair<String, Any>): AnActionEvent {
    val values = mapOf(CommonDataKeys.PROJECT.name to project, *data)
    // Any key that is not in the map yields null, as absent data would; the place is the services
    // toolbar.
    return AnActionEvent(DataContext { values[it] }, Presentation(), "ServicesToolbar")
  }

  @Test
  fun `the delete action deletes the selected pod once confirmed`() {
    pod("web-1")
    pod("web-2")
    val model = model()
    @Suppress("UNCHECKED_CAST")
    val pods = runBlocking { model.getResource(KubernetesEntity.Pod).getValueOrEmptyList() }
    // The node wraps web-1 only, so a correct deletion leaves web-2 alone.
    val node = KubernetesPodServiceViewContributorDescriptor(pods.first { it!!.metadata!!.name == "web-1" }!!, model, model.coroutineScope, KubernetesPodMapper)
    val event = event(PlatformCoreDataKeys.SELECTED_ITEMS.name to arrayOf<Any>(node), PlatformCoreDataKeys.SELECTED_ITEM.name to node,
                      PlatformDataKeys.DELETE_ELEMENT_PROVIDER.name to KubernetesDeleteResourceProvider())
    val action = ActionManager.getInstance().getAction("Kubernetes.DeleteResource")
    action.update(event)
    // update must both show and enable the action for this selection before it is run.
    assertTrue(event.presentation.isEnabledAndVisible)

    TestDialogManager.setTestDialog(TestDialog.OK)
    action.actionPerformed(event)
    // Deletion happens asynchronously, so the test polls the pod names until they are exactly
    // web-2.
    waitFor("the pod deleted", { runBlocking { model.list(KubernetesEntity.Pod).items.map { it.metadata!!.name } } }) { it == listOf("web-2") }
  }

  @Test
  fun `the delete action deletes nothing when not confirmed, and events cannot be deleted`() {
    pod("web-1")
    val model = model()
    val pod = runBlocking { model.list(KubernetesEntity.Pod) }.items.single()
    val node = KubernetesPodServiceViewContributorDescriptor(pod, model, model.coroutineScope, KubernetesPodMapper)
    val event = event(PlatformCoreDataKeys.SELECTED_ITEMS.name to arrayOf<Any>(node), PlatformDataKeys.DELETE_ELEMENT_PROVIDER.name to KubernetesDeleteResourceProvider())
    TestDialogManager.setTestDialog(TestDialog.NO)
    ActionManager.getInstance().getAction("Kubernetes.DeleteResource").actionPerformed(event)
    // With nothing to wait for, a fixed pause gives any deletion that was wrongly started time to
    // take effect before the count is checked.
    Thread.sleep(500)
    assertEquals(1, runBlocking { model.list(KubernetesEntity.Pod) }.items.size)

    val eventsNode = event(PlatformCoreDataKeys.SELECTED_ITEMS.name to arrayOf<Any>(io.kubernetes.client.openapi.models.CoreV1Event()))
    // A selection made of just an event object must not be deletable.
    assertFalse(KubernetesDeleteResourceProvider().canDeleteElement(eventsNode.dataContext))
  }
}

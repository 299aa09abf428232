/*
 * Describes one Telepresence interception as a node in the IDE's service view. It supplies the
 * node's label, id, detail panel and actions, and hands the interception and API model to actions
 * through UI data keys. The detail panel is built by the base class through createContent and
 * receives the same toolbar group that the node shows. The label is built once, on first request,
 * and then reused.
 */
package com.intellij.kubernetes.telepresence.serviceView

import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.telepresence.TELEPRESENCE_INTERCEPTION_KEY
import com.intellij.kubernetes.telepresence.TelepresenceObject
import com.intellij.kubernetes.telepresence.TelepresenceColumnDescriptorsProvider
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.nodes.ContentServiceViewDescriptorBase
import com.intellij.kubernetes.view.ui.KubernetesResourceContent
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.ui.SimpleTextAttributes
import kotlinx.coroutines.CoroutineScope
import javax.swing.JComponent

/**
 * The node name passed to the base class is the interception's metadata name, read with !!, so an
 * interception without a name cannot be wrapped here.
 */
class TelepresenceInterceptionServiceViewDescriptor(val interception: TelepresenceObject,
                                                    apiModel: KubernetesApiModelInterface,
                                                    parentCoroutineScope: CoroutineScope
) : ContentServiceViewDescriptorBase<KubernetesResourceContent<TelepresenceObject>>(interception.metadata.name!!,
                                                                                    AllIcons.Modules.Split,
                                                                                    apiModel,
                                                                                    parentCoroutineScope), UiDataProvider {

  /**
   * Computed on first access and cached. For interceptName "api" and destination " host:8080 ",
   * the label reads "api  host:8080" with the destination in gray. A null destination shows only
   * the name. The tooltip is the interception's state.
   */
  private val _presentation: ItemPresentation by lazy {
    with(PresentationData()) {
      setIcon(AllIcons.Modules.Split)
      addText(interception.interceptName, SimpleTextAttributes.REGULAR_ATTRIBUTES)
      interception.destination?.let { destination ->
        addText("  ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
        addText(destination.trim(), SimpleTextAttributes.GRAY_ATTRIBUTES)
      }
      setTooltip(interception.state)
      this
    }
  }

  /**
   * Exposes the API model and this node's fixed interception, so actions invoked on this node can
   * read them from the data context.
   */
  override fun uiDataSnapshot(sink: DataSink) {
    sink[KUBERNETES_API_MODEL] = apiModel
    sink[TELEPRESENCE_INTERCEPTION_KEY] = interception
  }

  override fun getContentComponent(): JComponent? =
    content.component

  /**
   * The toolbarActions property calls getToolbarActions, so the panel shows the same actions as
   * the node's toolbar.
   */
  override fun createContent(): KubernetesResourceContent<TelepresenceObject> =
    KubernetesResourceContent(interception, this, apiModel, TelepresenceColumnDescriptorsProvider, toolbarActions)

  /**
   * Each call builds a new group that wraps the shared one-action group. The popup menu is built
   * the same way.
   */
  override fun getToolbarActions(): ActionGroup {
    val actions = createToolbarAndPopupActions()
    return DefaultActionGroup(actions)
  }

  override fun getPopupActions(): ActionGroup {
    val actions = createToolbarAndPopupActions()
    return DefaultActionGroup(actions)
  }

  /**
   * Holds the single action registered as "Telepresence.LeaveInterception", looked up by its id in
   * the ActionManager.
   */
  private fun createToolbarAndPopupActions(): DefaultActionGroup {
    val actions = arrayOf(ActionManager.getInstance().getAction("Telepresence.LeaveInterception"))
    return DefaultActionGroup(*actions)
  }

  /**
   * Navigation requests never pick this node.
   */
  override fun shouldNavigate(navigationData: KubernetesResourceNavigationData): Boolean = false

  /**
   * Falls back from name to uid to the metadata's own toString, so an id is returned even when
   * both fields are null.
   */
  override fun getId(): String =
    interception.metadata.run {
      this.name ?: this.uid ?: this.toString()
    }

  override fun getPresentation(): ItemPresentation =
    _presentation
}

package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.ALL_NAMESPACES_TOKEN
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.AnimatedIcon
import kotlinx.coroutines.CoroutineScope

/** A popup group that performs its only child at once instead of showing a popup of one item. */
abstract class KubernetesSmartPopupActionGroup : ActionGroup() {
  override fun actionPerformed(e: AnActionEvent) {
    val children = getChildren(e)
    if (children.size == 1) children.single().actionPerformed(e)
    else showPopup(this, e)
  }
}

/** Shows the group's children as a popup at the focused component. */
internal fun showPopup(group: ActionGroup, e: AnActionEvent) {
  JBPopupFactory.getInstance()
    .createActionGroupPopup(null, group, e.dataContext, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false, ActionPlaces.getPopupPlace(e.place))
    .showInFocusCenter()
}

/** The namespaces to choose from: all namespaces first, then each known one. */
class NamespacesGroup : DefaultActionGroup() {
  private var namespaces: List<String> = emptyList()
  private var modelNamespace: String? = null

  /** Shows the model's namespace as the text. */
  override fun update(e: AnActionEvent) {
    val apiModel = e.apiModel ?: return
    modelNamespace = apiModel.namespace
    e.presentation.text = if (apiModel.isAllNamespaces) KubernetesBundle.message("action.Kubernetes.AllNamespaces.text") else apiModel.namespace
  }

  /** Replaces the choices by [namespaces]; when they were not read [fromCluster], the model's own is kept among them. */
  fun updateChildren(namespaces: Set<String>, fromCluster: Boolean) {
    this.namespaces = (if (fromCluster) namespaces else namespaces + listOfNotNull(modelNamespace)).filter { it != ALL_NAMESPACES_TOKEN }.sorted()
    removeAll()
    add(KubernetesAllNamespacesAction())
    add(Separator.getInstance())
    this.namespaces.forEach { add(KubernetesNamespaceAction(it)) }
  }

  override fun actionPerformed(e: AnActionEvent) = showPopup(this, e)
}

/** Runs [block] while the action shows the progress icon, and gives its result. */
fun <T> computeWithProgressIcon(event: AnActionEvent, block: suspend CoroutineScope.() -> T): T {
  val icon = event.presentation.icon
  event.presentation.icon = AnimatedIcon.Default.INSTANCE
  try {
    return runBlockingCancellable(block)
  }
  finally {
    event.presentation.icon = icon
  }
}

/** The scope in which the contexts that the delete action hides are removed. */
@Service(Service.Level.PROJECT)
class KubernetesDeleteServiceCoroutineScopeProvider(val coroutineScope: CoroutineScope) {
  companion object {
    fun getInstance(project: Project): KubernetesDeleteServiceCoroutineScopeProvider = project.service()
  }
}

/*
 * Supplies the Delete handler for Kubernetes views: it decides whether the current selection can
 * be deleted and, on delete, takes one of three exclusive paths in a fixed order. Selected context
 * nodes are hidden through the API provider proxy. Failing that, resources that have a mapper are
 * deleted by a task scheduled on KubernetesResourceService. Failing both, deletable service view
 * descriptors run their removers. Every path first asks for confirmation and does nothing if the
 * dialog is cancelled.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.ide.DeleteProvider
import com.intellij.ide.IdeBundle
import com.intellij.ide.TitledHandler
import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.kubernetes.splitApi.KubernetesApiProviderProxy
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.nodes.KubernetesContextServiceViewContributor
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.util.ArrayUtil
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.CoreV1Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.function.Supplier
import kotlin.jvm.JvmField

/**
 * deleteTitle is read lazily through the supplier each time getActionTitle is called; it defaults
 * to the IDE's generic delete label.
 */
class KubernetesDeleteResourceProvider(
  private val deleteTitle: Supplier<String> = IdeBundle.messagePointer("action.delete.ellipsis")
) : DeleteProvider, TitledHandler {

  companion object {

    @Deprecated("looks like it does effectively nothing, because " +
                "KubernetesServiceViewContributor.KubernetesServiceViewDescriptor.uiDataSnapshot" +
                "overwrites it anyway")
    /**
     * Answers only the DELETE_ELEMENT_PROVIDER key, creating a new provider per request, and
     * returns null for every other key.
     */
    @JvmField
    val dataProvider: DataProvider = DataProvider { dataId ->
      if (PlatformDataKeys.DELETE_ELEMENT_PROVIDER.`is`(dataId)) KubernetesDeleteResourceProvider() else null
    }
  }

  /**
   * The order of checks matters: one event anywhere in the selection vetoes it all, even alongside
   * deletable items. A deletable service view node is accepted without an API model. Plain
   * resources also need an API model and at least one deletable item.
   */
  override fun canDeleteElement(dataContext: DataContext): Boolean {
    val project = getProject(dataContext) ?: return false
    val items: Array<Any> = dataContext.getData(PlatformCoreDataKeys.SELECTED_ITEMS) ?: ArrayUtil.EMPTY_OBJECT_ARRAY

    // events are not deletable
    if (items.any { getResource(it) is CoreV1Event }) return false

    // service view node
    if (items.any { it is ServiceViewContributor<*>
                        && it.getViewDescriptor(project) is KubernetesDeletableServiceViewDescriptor}) {
      return true
    }

    // Kubernetes resource
    dataContext.apiModel ?: return false
    return items.any { isDeletableResource(it) }
  }

  override fun deleteElement(dataContext: DataContext) {
    // Assumes a project is present, which canDeleteElement requires before returning true.
    val project = getProject(dataContext)!!
    val items: Array<Any> = dataContext.getData(PlatformCoreDataKeys.SELECTED_ITEMS) ?: ArrayUtil.EMPTY_OBJECT_ARRAY

    // service view node
    items.filterIsInstance<KubernetesContextServiceViewContributor>()
      .let {
        if (it.isNotEmpty()) {
          // Each context contributor contributes the current context of its own API model.
          val contexts = it.map { item -> item.apiModel.currentContextObject }

          if (askHideContextsDialog(project, contexts)) {
            // Removal runs asynchronously on a project-level coroutine scope, after the dialog has
            // closed, and obtains the proxy through a suspending call.
            KubernetesDeleteServiceCoroutineScopeProvider.getInstance(project).coroutineScope.launch {
              KubernetesApiProviderProxy.getInstanceAsync(project).removeContexts(contexts)
            }
          }

          return // short-circuit here, can only either hide a context, or delete a resource in one operation
        }
      }

    // Kubernetes resource
    items.mapNotNull { item ->
      getResource(item)?.let {
        // Items with a resource but no mapper are dropped. Because the result becomes a map keyed
        // by resource, the same resource selected twice ends up as a single entry.
        if (getMapper(item) == null) null
        else it to getMapper(item) as KubernetesResourceMapper<KubernetesObject, *>
      }
    }
      .toMap()
      .takeIf { it.isNotEmpty() } // do not bother if there is no selected resource
      ?.let { toDelete ->
          val resourceNames = toDelete.entries.joinToString { entry -> entry.value.getResourceDisplayableName(entry.key) } // listed in the dialog message
          // The message lists the display names joined with ", ", for example "pod-a, svc-b".
          if (askDeleteDialog(project, resourceNames)) {
            // Relies on the data context carrying an API model, as canDeleteElement checks on its
            // resource path.
            deleteResources(dataContext.apiModel!!, toDelete)
          }

          return // short-circuit here, can only delete resources in one operation
        }

    // service view node
    items.mapNotNull {
      // Reached only when the selection holds no context contributors and no mapped resources.
      when (val descriptor = ((it as? ServiceViewContributor<*>)?.getViewDescriptor(project))) {
        is KubernetesDeletableServiceViewDescriptor -> descriptor
        else -> null
      }
    }.takeIf { it.isNotEmpty() }?.let {
      val deletables = it.joinToString { item -> item.deletableName }
      if (askHideDialog(project, deletables)) {
        it.forEach { deletable ->
          val remover = deletable.remover
          // A descriptor without a remover is logged as an error, and the loop still continues
          // with the remaining descriptors.
          if (remover != null) remover.run()
          else {
            val log = Logger.getInstance(KubernetesDeleteResourceProvider::class.java)
            log.error("failed to delete $deletable of ${deletable.javaClass}")
          }
        }
      }
    }
  }

  /**
   * Only schedules the work under a progress title; the actual deletion is done by the closure
   * built in deleteResourcesAction.
   */
  private fun deleteResources(apiModel: KubernetesApiModelInterface,
                              resourcesToMappers: Map<KubernetesObject, KubernetesResourceMapper<KubernetesObject, *>>) {
    val project = apiModel.project
    KubernetesResourceService.getInstance(project)
      .schedule(message("KubectlExecutor.delete.progressTitle"), deleteResourcesAction(resourcesToMappers, apiModel, project))
  }

  /**
   * Update checks such as canDeleteElement run on a background thread, so they must not touch UI
   * state.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  private fun askDeleteDialog(project: Project, text: String): Boolean {
    return MessageDialogBuilder
      .okCancel(message("action.Kubernetes.DeleteResource.confirmation.title"),
                message("action.Kubernetes.DeleteResource.confirmation.message", text))
      .yesText(message("action.Kubernetes.DeleteResource.confirmation.yes"))
      .ask(project)
  }

  /**
   * The context count is passed to both the title and the message. Two contexts "dev" and "prod"
   * give count 2 and the text "dev, prod".
   */
  private fun askHideContextsDialog(project: Project, contexts: List<Context>): Boolean {
    val text = contexts.joinToString { it.name }
    return MessageDialogBuilder
      .okCancel(message("action.Kubernetes.hide.contexts.confirmation.title", contexts.size),
                message("action.Kubernetes.hide.contexts.confirmation.message", contexts.size, text))
      .yesText(message("action.Kubernetes.hide.confirmation.yes"))
      .ask(project)
  }

  private fun askHideDialog(project: Project, text: String): Boolean {
    return MessageDialogBuilder
      .okCancel(message("action.Kubernetes.hide.confirmation.title"),
                message("action.Kubernetes.hide.confirmation.message", text))
      .yesText(message("action.Kubernetes.hide.confirmation.yes"))
      .ask(project)
  }

  override fun getActionTitle(): String? {
    return deleteTitle.get()
  }
}

/**
 * Returns null when the data context has no project, which makes canDeleteElement answer false.
 */
private fun getProject(dataContext: DataContext): Project? = dataContext.getData(CommonDataKeys.PROJECT)

/** Deletes the resources in the background: see [KubernetesDeleteResourceProviderDeleteResourcesClosure]. */
private fun deleteResourcesAction(resourcesToMappers: Map<KubernetesObject, KubernetesResourceMapper<KubernetesObject, *>>,
                                  apiModel: KubernetesApiModelInterface, project: Project): suspend CoroutineScope.() -> Unit =
  KubernetesDeleteResourceProviderDeleteResourcesClosure(resourcesToMappers, apiModel, project)

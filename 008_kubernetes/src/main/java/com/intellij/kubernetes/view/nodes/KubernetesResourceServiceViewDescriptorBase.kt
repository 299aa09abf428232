/*
 * Provides the shared behaviour of services-view nodes that stand for a whole Kubernetes resource,
 * whose content is a KubernetesResourceContent for that resource. The node id combines namespace
 * and name, and the actions combine the common resource group with subclass extras. The
 * showServiceViewContentInEditor flag decides whether content is embedded in the view or opened in
 * an editor on double click. Selecting a node can also show an editor preview when the preview
 * flag is on.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.splitApi.DeprecatedMonolithActionDelegator
import com.intellij.kubernetes.view.inEditor.showServiceViewContentInEditor
import com.intellij.kubernetes.view.inEditor.showServiceViewContentPreviewInEditor
import com.intellij.kubernetes.view.inEditor.showContentInEditor
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesResourceContent
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_REFRESH_RESOURCE_LAMBDA
import com.intellij.kubernetes.view.ui.actions.KubernetesDeleteResourceProvider
import com.intellij.kubernetes.view.ui.actions.KubernetesRefreshableModelCall
import com.intellij.kubernetes.view.ui.actions.createResourceActionsGroup
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.UiDataProvider
import io.kubernetes.client.common.KubernetesObject
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope

/**
 * Base class for describing services view tree nodes.
 * Covers the mapping to Kubernetes resource model.
 *
 * @see KubernetesServiceViewDescriptor for more details
 */
abstract class KubernetesResourceServiceViewDescriptorBase<T, C>(
  resource: T,
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<T, *>,
  icon: Icon? = null
) : KubernetesServiceViewDescriptor<T, C>(
  resource.metadata.name!!,
  icon,
  apiModel,
  parentCoroutineScope,
  resource,
  mapper
), UiDataProvider where T : KubernetesObject, C : KubernetesResourceContent<T> {

  /**
   * The node publishes a refresh lambda only when updating is disabled for this entity; otherwise
   * nothing is added to the sink.
   */
  override fun uiDataSnapshot(sink: DataSink) {
    // updating is disabled, so refreshing clears the resource instead
    if (apiModel.getResource(mapper.entity).updateIsDisabled) {
      sink.set(KUBERNETES_REFRESH_RESOURCE_LAMBDA, object : KubernetesRefreshableModelCall {
        override fun invoke() {
          // The resource entry is looked up again on each call rather than captured when the
          // lambda is created.
          apiModel.getResource(mapper.entity).clear()
        }
      })
    }
  }

  /**
   * Subclasses add entries by overriding createAdditionalCustomActions, which is empty by default.
   */
  override fun createCustomActions(): DefaultActionGroup {
    return DefaultActionGroup(createResourceActionsGroup(), createAdditionalCustomActions())
  }

  protected open fun createAdditionalCustomActions(): DefaultActionGroup {
    return DefaultActionGroup()
  }

  /**
   * Namespaced entities get "namespace/name", for example "default/web"; cluster-scoped entities,
   * or a null namespace, give just "web"; without a name the uid is used, and failing that the
   * metadata's string form.
   */
  override fun getId(): String {
    with(resource) {
      val name = metadata.name
      if (name != null) {
        return with(mapper.entity) {
          val namespace = if (isNamespaced) metadata.namespace else null
          namespace?.let { "$namespace/" }.orEmpty() + name
        }
      } else {
        return metadata.uid ?: metadata.toString()
      }
    }
  }

  /**
   * Returns null while content goes to the editor, matching isContentPartVisible.
   */
  override fun getContentComponent(): JComponent? {
    return with(content.component) {
      if (showServiceViewContentInEditor) null
      else this
    }
  }

  override fun isContentPartVisible() = !showServiceViewContentInEditor

  /**
   * Always reports the double click as handled, whether the content opened in an editor or the
   * event went to the backend delegator.
   */
  override fun handleDoubleClick(event: MouseEvent): Boolean {
    with(content.component) {
      if (showServiceViewContentInEditor) {
        showContentInEditor(apiModel.project, this, this@KubernetesResourceServiceViewDescriptorBase, presentation, id, this@KubernetesResourceServiceViewDescriptorBase)
      } else {
        DeprecatedMonolithActionDelegator.tryDelegateActionToBackend(this, event)
      }
    }
    return true
  }

  override fun getDataProvider(): DataProvider {
    return KubernetesDeleteResourceProvider.dataProvider
  }

  /**
   * There is no remover, so this descriptor offers no removal of its own.
   */
  override fun getRemover(): Runnable? {
    return null
  }

  override fun onNodeSelected(selectedServices: MutableList<Any>?) {
    if (showServiceViewContentPreviewInEditor) {
        showContentInEditor(apiModel.project, content.component, this, presentation, id, this, preview = true)
    }
  }

}

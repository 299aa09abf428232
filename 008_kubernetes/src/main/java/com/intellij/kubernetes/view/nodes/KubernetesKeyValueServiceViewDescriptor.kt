/*
 * Describes a services-view node for a single key of a Kubernetes resource, identified by that key
 * and shown through a key/value viewer panel that subclasses build with createViewer. Equality and
 * navigation both combine the key with the owning resource's namespace and name. As a result,
 * nodes for the same key of the same resource on the same API model are treated as one node.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.navigation.KubernetesNamespacedKeyValueResourceNavigationData
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.KubernetesKeyValueViewerPanel
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import io.kubernetes.client.common.KubernetesObject
import java.util.Objects
import javax.swing.Icon
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope

abstract class KubernetesKeyValueServiceViewDescriptor<T : KubernetesObject>(
  private val key: String,
  private val value: String?,
  icon: Icon?,
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope,
  resource: T,
  mapper: KubernetesResourceMapper<T, *>
) : KubernetesServiceViewDescriptor<T, JComponent>(
  key,
  icon,
  apiModel,
  parentCoroutineScope,
  resource,
  mapper
) {

  override fun createCustomActions(): DefaultActionGroup {
    return DefaultActionGroup(ActionManager.getInstance().getAction("Kubernetes.FindUsages"))
  }

  override fun getId(): String {
    return key
  }

  override fun getContentComponent(): JComponent? {
    return content
  }

  /**
   * Nodes are equal when the class, API model, key and the resource's namespace and name all
   * match; the value is ignored, so key "a" of resource ns/cfg is equal whether its value is "1"
   * or "2".
   */
  override fun equals(other: Any?): Boolean {
    return when {
      this === other -> true
      other?.javaClass != javaClass -> false
      else -> (other as KubernetesKeyValueServiceViewDescriptor<T>).let {
        apiModel == it.apiModel
        && id == it.id
        && resource.metadata.namespace == it.resource.metadata.namespace
        && resource.metadata.name == it.resource.metadata.name
      }
    }
  }

  /**
   * Hashes exactly the fields that equals compares, which keeps the two consistent.
   */
  override fun hashCode(): Int = Objects.hash(apiModel, id, resource.metadata.namespace, resource.metadata.name)

  /**
   * Only namespaced key/value navigation data with the same key qualifies, and the superclass
   * check is applied last.
   */
  override fun shouldNavigate(navigationData: KubernetesResourceNavigationData) =
    navigationData is KubernetesNamespacedKeyValueResourceNavigationData
    && (key == navigationData.key)
    && super.shouldNavigate(navigationData)

  protected fun createViewer(): JComponent = KubernetesKeyValueViewerPanel(apiModel.project, key, value, resource)

}

/*
 * Base for Services view descriptors that show one Kubernetes resource. The descriptor keeps the
 * current resource and passes refreshes to its lazily built content only once that content exists.
 * Toolbar and popup menus share one layout of common and subclass actions. The mapper decides
 * whether a navigation request targets this resource.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.KubernetesResourceRefreshable
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.actions.createResourceCommonActions
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import io.kubernetes.client.common.KubernetesObject
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

abstract class KubernetesServiceViewDescriptor<T : KubernetesObject, C>(
  name: String,
  icon: Icon?,
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope,
  var resource: T,
  val mapper: KubernetesResourceMapper<T, *>
) : ContentServiceViewDescriptorBase<C>(name, icon, apiModel, parentCoroutineScope), KubernetesResourceRefreshable<T> {

  /**
   * The resource field is updated first, so content created later starts from the newest resource.
   */
  override fun refresh(resource: T) {
    this.resource = resource
    // Checking isInitialized avoids creating the content just to refresh it; content that is not
    // refreshable is skipped.
    if (contentInitializer.isInitialized()) {
      (contentInitializer.value as? KubernetesResourceRefreshable<T>)?.refresh(resource)
    }
  }

  /**
   * A new group is built on each call: common actions, a separator, then the subclass's actions.
   */
  override fun getToolbarActions(): ActionGroup = DefaultActionGroup(
    createResourceCommonActions(),
    Separator.create(),
    createCustomActions())

  /**
   * Uses the same layout as the toolbar, so both menus offer the same actions.
   */
  override fun getPopupActions(): ActionGroup = DefaultActionGroup(
    createResourceCommonActions(),
    Separator.create(),
    createCustomActions())

  protected abstract fun createCustomActions(): DefaultActionGroup

  /**
   * Matches against the current resource. The API model is passed as a lambda, so the mapper reads
   * it only when it needs it.
   */
  override fun shouldNavigate(navigationData: KubernetesResourceNavigationData): Boolean =
    mapper.isAcceptedFor(resource, navigationData) { apiModel }

}

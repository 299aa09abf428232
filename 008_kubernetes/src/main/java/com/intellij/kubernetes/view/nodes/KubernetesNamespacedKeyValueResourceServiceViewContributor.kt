/*
 * Builds the node of one key-value object, such as a config map or secret. Subclasses supply its
 * keys and values through `entries`. `getServices` makes one child per key, sorted by key, whose
 * content is a viewer of that key's value. `refresh` only swaps the stored object, and the node's
 * own descriptor is brought up to date each time it is requested. The node is named from
 * `metadata.name`, which must be non-null or construction throws.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.KubernetesResourceRefreshable
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import io.kubernetes.client.common.KubernetesObject
import javax.swing.Icon
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope

/** The node of a config map or secret: one child per key, whose content shows the value. */
abstract class KubernetesNamespacedKeyValueResourceServiceViewContributor<T : KubernetesObject>(
  resource: T,
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope,
  val mapper: KubernetesResourceMapper<T, *>,
  private val icon: Icon,
) : KubernetesServiceViewContributorBase<KubernetesKeyValueServiceViewDescriptor<T>>(resource.metadata.name!!, apiModel, parentCoroutineScope),
    KubernetesResourceRefreshable<T> {

  @Volatile
  var resource: T = resource
    private set

  /** The keys of the object and their values as text. */
  protected abstract fun entries(resource: T): Map<String, String?>

  override fun refresh(resource: T) {
    this.resource = resource
  }

  /** The id of the group of actions that only this kind's node offers, if any. */
  protected open val actionsGroupId: String? get() = null

  private val viewDescriptor by lazy {
    object : KubernetesResourceServiceViewDescriptor<T>(resource, apiModel, coroutineScope, mapper, icon) {
      /**
       * Appends the subclass's action group, when `actionsGroupId` is set, after the base
       * descriptor's custom actions.
       */
      override fun createAdditionalCustomActions(): DefaultActionGroup = super.createAdditionalCustomActions().apply {
        actionsGroupId?.let { add(ActionManager.getInstance().getAction(it)) }
      }
    }
  }

  /**
   * Pushes the latest object into the cached descriptor on every request, because `refresh` here
   * does not touch it.
   */
  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = viewDescriptor.also { it.refresh(resource) }

  /**
   * New child descriptors are made on every call, not cached, from the current object's entries
   * sorted by key. For example, keys `b` and `a` come out in the order `a`, `b`.
   */
  override fun getServices(project: Project): List<KubernetesKeyValueServiceViewDescriptor<T>> =
    entries(resource).entries.sortedBy { it.key }.map { (key, value) ->
      object : KubernetesKeyValueServiceViewDescriptor<T>(key, value, AllIcons.Nodes.DoneMark, apiModel, coroutineScope, resource, mapper) {
        override fun createContent(): JComponent = createViewer()
      }
    }

  override fun getServiceDescriptor(project: Project, service: KubernetesKeyValueServiceViewDescriptor<T>): ServiceViewDescriptor = service
}

/*
 * Provides a base for actions on a single Kubernetes resource of one class, plus helpers that map
 * a Services-view item to its resource, its mapper or its deletability. The base reads the
 * selected item from the event's data context and resolves it with these helpers. It keeps the
 * action visible only when the result is an instance of the action's resource class.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import io.kubernetes.client.common.KubernetesObject
import kotlin.reflect.KClass
import kotlin.reflect.full.safeCast
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorBase
import com.intellij.kubernetes.view.nodes.KubernetesNamespacedKeyValueResourceServiceViewContributor
import com.intellij.kubernetes.view.nodes.KubernetesServiceViewDescriptor
import com.intellij.kubernetes.view.nodes.crd.KubernetesCustomResourceDefinitionServiceViewContributor
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerServiceViewDescriptor
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup

abstract class KubernetesResourceActionBase<T : KubernetesObject> constructor(private val resourceClass: KClass<T>) : KubernetesModelBasedDumbAwareAction() {

  /**
   * Resolves the selected item to a resource and returns it only if it is an instance of
   * resourceClass; safeCast also turns a failed lookup into null.
   */
  @Suppress("unused")
  protected fun AnActionEvent.getResource(): T? =
    dataContext.getData(PlatformDataKeys.SELECTED_ITEM)
      ?.let { getResource(it) }
      .let { resourceClass.safeCast(it) }

  @Suppress("MemberVisibilityCanBePrivate", "unused", "UNCHECKED_CAST")
  protected fun AnActionEvent.getMapper(): KubernetesResourceMapper<T, *>? =
    dataContext.getData(PlatformDataKeys.SELECTED_ITEM)
      ?.let { getMapper(it) }
      .let { it as? KubernetesResourceMapper<T, *> }

  /**
   * Besides the base check, the selection must resolve to a resource of type T, so an action built
   * for one class is hidden when another kind of item is selected.
   */
  override fun isVisible(event: AnActionEvent): Boolean {
    return super.isVisible(event) &&
           event.getResource() != null
  }

  /**
   * This base makes no presentation changes on update.
   */
  override fun update(apiModel: KubernetesApiModelInterface, event: AnActionEvent) = Unit
}

/**
 * Looks up the registered action by this id and casts it, so the lookup fails if the id is not
 * registered as a DefaultActionGroup.
 */
internal fun createResourceActionsGroup() = ActionManager.getInstance().getAction("Kubernetes.ResourceActions") as DefaultActionGroup

/**
 * Branches are tried in order and the first matching type wins. For cached-value contributors, the
 * result is the content's current selection, which is null when nothing is selected.
 */
fun getResource(item: Any): KubernetesObject? =
  when (item) {
    is KubernetesNamespacedKeyValueResourceServiceViewContributor<*> -> item.resource
    is KubernetesCustomResourceDefinitionServiceViewContributor -> item.customResourceDefinition
    is KubernetesCachedValueBasedServiceViewContributorBase<*, *, *> -> item.content.selectedItem as KubernetesObject?
    is KubernetesServiceViewDescriptor<*, *> -> item.resource
    is KubernetesContainerServiceViewDescriptor -> item.resource
    else -> null
  }

/**
 * Container descriptors fall to the else branch here, so they are not deletable even though
 * getResource resolves them. Cached-value contributors are deletable only while an item is
 * selected.
 */
fun isDeletableResource(item: Any): Boolean =
  when (item) {
    is KubernetesNamespacedKeyValueResourceServiceViewContributor<*> -> true
    is KubernetesCustomResourceDefinitionServiceViewContributor -> true
    is KubernetesCachedValueBasedServiceViewContributorBase<*, *, *> -> item.content.selectedItem != null
    is KubernetesServiceViewDescriptor<*, *> -> true
    else -> false
  }

/**
 * Container descriptors have no branch here, so they get no mapper even though getResource returns
 * their resource.
 */
fun getMapper(item: Any): KubernetesResourceMapper<*, *>? =
  when (item) {
    is KubernetesNamespacedKeyValueResourceServiceViewContributor<*> -> item.mapper
    is KubernetesCustomResourceDefinitionServiceViewContributor -> item.customResourceDefinitionMapper
    is KubernetesCachedValueBasedServiceViewContributorBase<*, *, *> -> item.mapper
    is KubernetesServiceViewDescriptor<*, *> -> item.mapper
    else -> null
  }

/*
 * Represents one custom resource definition as a node in the services view, and the custom
 * resources of that kind are its children. The sealed base holds the shared behaviour: it builds
 * the table content for the definition, hands double clicks to a delegator and answers navigation
 * requests aimed at the definition itself. Equality is based on the definition's name and the API
 * model. The Cluster and Namespaced subclasses differ only in their mapper type, their icons and
 * the child descriptor they create. The companion object holds layered icons that put error or
 * namespaced marks on top of the definition icon.
 */
package com.intellij.kubernetes.view.nodes.crd

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesCustomResource
import com.intellij.kubernetes.api.KubernetesCustomResourceList
import com.intellij.kubernetes.splitApi.DeprecatedMonolithActionDelegator
import com.intellij.kubernetes.view.mappers.KubernetesCustomResourceMapper
import com.intellij.kubernetes.view.mappers.KubernetesNamespacedCustomResourceMapper
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.nodes.KubernetesCachedValueBasedServiceViewContributorDescriptorBased
import com.intellij.kubernetes.view.nodes.KubernetesResourceServiceViewDescriptor
import com.intellij.kubernetes.view.nodes.selectKubernetesService
import com.intellij.kubernetes.view.ui.KubernetesCustomResourceDefinitionContent
import com.intellij.kubernetes.view.ui.KubernetesTablePanelController
import com.intellij.kubernetes.view.ui.actions.createResourceActionsGroup
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.ui.LayeredIcon
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition
import io.kubernetes.client.openapi.models.V1CustomResourceDefinitionList
import java.awt.event.MouseEvent
import java.util.Objects
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

/**
 * Contributor of custom resource definition node content
 */
internal sealed class KubernetesCustomResourceDefinitionServiceViewContributor private constructor(
  val customResourceDefinition: V1CustomResourceDefinition,
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<KubernetesCustomResource, KubernetesCustomResourceList>,
  val customResourceDefinitionMapper: KubernetesResourceMapper<V1CustomResourceDefinition, V1CustomResourceDefinitionList>)
  : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<KubernetesCustomResource, KubernetesCustomResourceList, KubernetesResourceServiceViewDescriptor<KubernetesCustomResource>>(
  apiModel,
  parentCoroutineScope,
  mapper) {

  /**
   * When the resource table is ready, this wraps its component in a
   * KubernetesCustomResourceDefinitionContent built from the definition, the definition mapper and
   * this node's toolbar actions; the created object is not stored, so only its constructor's
   * effects remain.
   */
  override fun onContentReady(content: KubernetesTablePanelController<KubernetesCustomResource>) {
    KubernetesCustomResourceDefinitionContent(customResourceDefinition,
                                              apiModel,
                                              this@KubernetesCustomResourceDefinitionServiceViewContributor,
                                              customResourceDefinitionMapper,
                                              content.component,
                                              getViewDescriptor(project).toolbarActions)
  }

  /**
   * Uses the common resource actions group rather than one specific to definitions.
   */
  override fun createCustomActions(): DefaultActionGroup = createResourceActionsGroup()

  /**
   * Passes the double click to the delegator with the content component and returns true whatever
   * the delegation did, so the event always counts as handled.
   */
  override fun handleDoubleClick(event: MouseEvent): Boolean {
    DeprecatedMonolithActionDelegator.tryDelegateActionToBackend(content.component, event)
    return true
  }

  /**
   * Nodes are equal when they are of the same class, so a Cluster never equals a Namespaced node,
   * and they share both the definition's metadata name and the API model; other definition fields
   * are ignored, and two definitions whose metadata or name is null compare equal on the name.
   */
  override fun equals(other: Any?): Boolean {
    return when {
      this === other -> true
      javaClass != other?.javaClass -> false
      else -> (other as KubernetesCustomResourceDefinitionServiceViewContributor).run {
        // Inside run, unqualified names refer to other, so the qualified this is needed for the
        // receiver's values.
        this@KubernetesCustomResourceDefinitionServiceViewContributor.customResourceDefinition.metadata?.name == customResourceDefinition.metadata?.name
        && this@KubernetesCustomResourceDefinitionServiceViewContributor.apiModel == apiModel
      }
    }
  }

  /**
   * Hashes exactly the two values equals compares, so equal nodes get equal hash codes;
   * Objects.hash accepts a null name.
   */
  override fun hashCode(): Int {
    return Objects.hash(customResourceDefinition.metadata?.name, apiModel)
  }

  /**
   * Returns true and selects this node when the request names this definition, false when it
   * targets some other definition, and otherwise returns the base class's result, which by its
   * type may be null.
   */
  override suspend fun performNavigate(navigationData: KubernetesResourceNavigationData): Boolean? {
    // The kind must match exactly; for example, kind CustomResourceDefinition with name
    // foo.example.com selects only the node whose definition has that metadata name, and every
    // other definition node returns false.
    if (navigationData.kind == "CustomResourceDefinition") {
      val matches = customResourceDefinition.metadata?.name == navigationData.name
      if (matches) {
        selectKubernetesService(project, this@KubernetesCustomResourceDefinitionServiceViewContributor)
      }
      return matches
    }
    return super.performNavigate(navigationData)
  }

  /**
   * Variant built with a KubernetesCustomResourceMapper whose children are
   * KubernetesCustomResourceServiceViewDescriptor instances.
   */
  class Cluster(
    customResourceDefinition: V1CustomResourceDefinition,
    apiModel: KubernetesApiModelInterface,
    parentCoroutineScope: CoroutineScope,
    mapper: KubernetesCustomResourceMapper,
    customResourceDefinitionMapper: KubernetesResourceMapper<V1CustomResourceDefinition, V1CustomResourceDefinitionList>)
    : KubernetesCustomResourceDefinitionServiceViewContributor(customResourceDefinition, apiModel, parentCoroutineScope, mapper, customResourceDefinitionMapper) {

    /**
     * Getters return the shared icons on each access; the failed icon draws an error mark over the
     * plain definition icon.
     */
    override val descriptorIcon: Icon get() = KubernetesIcons.CustomResourceDefinition
    override val descriptorFailedIcon: Icon get() = ClusterDescriptorFailedIcon

    /**
     * Each child gets the definition as well as the resource, model, inherited scope and mapper.
     */
    override fun createService(resource: KubernetesCustomResource) =
      KubernetesCustomResourceServiceViewDescriptor(customResourceDefinition, resource, apiModel, coroutineScope, mapper)
  }

  /**
   * Variant built with a KubernetesNamespacedCustomResourceMapper; its children are namespaced
   * descriptors, and both of its icons carry the namespaced mark.
   */
  class Namespaced(
    customResourceDefinition: V1CustomResourceDefinition,
    apiModel: KubernetesApiModelInterface,
    parentCoroutineScope: CoroutineScope,
    mapper: KubernetesNamespacedCustomResourceMapper,
    customResourceDefinitionMapper: KubernetesResourceMapper<V1CustomResourceDefinition, V1CustomResourceDefinitionList>)
    : KubernetesCustomResourceDefinitionServiceViewContributor(customResourceDefinition, apiModel, parentCoroutineScope, mapper, customResourceDefinitionMapper) {

    override val descriptorIcon: Icon get() = NamespacedDescriptorIcon
    override val descriptorFailedIcon: Icon get() = NamespacedDescriptorFailedIcon

    override fun createService(resource: KubernetesCustomResource) =
      KubernetesNamespacedCustomResourceServiceViewDescriptor(customResourceDefinition, resource, apiModel, coroutineScope, mapper)

  }

  /**
   * These icons are created once and shared by every node of this class; in each array, later
   * layers are drawn over earlier ones.
   */
  companion object {
    private val ClusterDescriptorFailedIcon = LayeredIcon.layeredIcon { arrayOf<Icon>(KubernetesIcons.CustomResourceDefinition, AllIcons.Nodes.ErrorMark) }
    private val NamespacedDescriptorIcon = LayeredIcon.layeredIcon { arrayOf<Icon>(KubernetesIcons.CustomResourceDefinition, KubernetesIcons.NamespacedMark) }
    /**
     * This icon layers the error mark over NamespacedDescriptorIcon, which is declared above it
     * and so is initialized first.
     */
    private val NamespacedDescriptorFailedIcon = LayeredIcon.layeredIcon { arrayOf<Icon>(NamespacedDescriptorIcon, AllIcons.Nodes.ErrorMark) }
  }
}

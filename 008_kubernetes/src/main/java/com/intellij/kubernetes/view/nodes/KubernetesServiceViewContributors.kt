/*
 * Base types for the Kubernetes tree nodes. A kind node links the model's watcher for its entity
 * to a table panel and to a map of child services keyed by namespace and name. Children are reused
 * across calls and refreshed with new objects. Each watcher event refills the table and tells the
 * view to ask for children again. Grouping nodes hold a lazily built list of child contributors.
 * Navigation goes down through grouping nodes until a kind node of the matching kind selects its
 * child.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.KubernetesResourceRefreshable
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.KubernetesTablePanelController
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_REFRESH_RESOURCE_LAMBDA
import com.intellij.kubernetes.view.ui.actions.KubernetesRefreshableModelCall
import com.intellij.kubernetes.view.ui.actions.createResourceCommonActions
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.LayeredIcon
import com.intellij.icons.AllIcons
import com.intellij.kubernetes.util.ManualUpdateFailed
import com.intellij.util.concurrency.SynchronizedClearableLazy
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import java.awt.event.MouseEvent
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A contributor whose services are contributors themselves: each child's node is its own view descriptor. */
interface KubernetesServiceViewContributorBased<S : ServiceViewContributor<*>> : ServiceViewContributor<S> {
  /**
   * Each child contributor provides its own descriptor, so the child is its own node.
   */
  override fun getServiceDescriptor(project: Project, service: S): ServiceViewDescriptor = service.getViewDescriptor(project)
}

/** A contributor that can tell where navigation to an object ends below it. */
interface KubernetesNavigatableServiceViewContributor<S> : ServiceViewContributor<S> {
  /** True when it selected the node, false when the object is known not to be here, null when it cannot tell. */
  suspend fun performNavigate(navigationData: KubernetesResourceNavigationData): Boolean?
}

/** A node that lists the objects of one kind, kept up to date from the model's watcher. */
interface KubernetesCachedValueBasedServiceViewContributor<T : KubernetesObject, L : KubernetesListObject, S> : Disposable,
  KubernetesNavigatableServiceViewContributor<S> {
  val mapper: KubernetesResourceMapper<T, L>
}

/**
 * The node of one kind: its children are made from the kind's objects ([createService]), its content
 * is a table of them. When the objects change, the children are remade and the view is told.
 */
abstract class KubernetesCachedValueBasedServiceViewContributorBase<T : KubernetesObject, L : KubernetesListObject, S : Any>(
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope,
  final override val mapper: KubernetesResourceMapper<T, L>,
) : KubernetesServiceViewContributorBase<S>(apiModel, parentCoroutineScope, mapper), KubernetesCachedValueBasedServiceViewContributor<T, L, S> {

  abstract val descriptorIcon: Icon
  /**
   * Layers the error mark over the kind's icon. The view descriptor shows this icon while the last
   * manual update has failed.
   */
  open val descriptorFailedIcon: Icon get() = LayeredIcon.layeredIcon { arrayOf(descriptorIcon, AllIcons.Nodes.ErrorMark) }

  val project: Project get() = apiModel.project
  /**
   * Fetched from the model on each access. Methods copy it to a local so that a single call works
   * with a single watcher.
   */
  private val watcher get() = apiModel.getResource(mapper.entity)
  /**
   * Keyed by `T.key`, the namespace and name, so a changed object keeps its child node.
   */
  private val services = ConcurrentHashMap<String, S>()

  /**
   * Built on first access. The watcher collector below touches it on the first event, so the table
   * exists even if never shown. `onContentReady` runs once, right after construction.
   */
  val content: KubernetesTablePanelController<T> by lazy {
    KubernetesTablePanelController(mapper, apiModel, this).also { onContentReady(it) }
  }

  init {
    coroutineScope.launch {
      // On each watcher event, the table is given the watcher's current objects and the view is
      // told to ask for children again.
      watcher.events.collect {
        content.setItems(watcher.value)
        fireKubernetesServiceChanged(project, getRefreshViewEventType(false), this@KubernetesCachedValueBasedServiceViewContributorBase)
      }
    }
  }

  abstract fun createService(resource: T): S

  protected open fun createCustomActions(): DefaultActionGroup = DefaultActionGroup()

  protected open fun onContentReady(content: KubernetesTablePanelController<T>) = Unit

  /**
   * Children changed by default. Subclasses may pick another type, and it is called here with
   * `inProgress` false.
   */
  open fun getRefreshViewEventType(inProgress: Boolean): ServiceEventListener.EventType = ServiceEventListener.EventType.SERVICE_CHILDREN_CHANGED

  open fun handleDoubleClick(event: MouseEvent): Boolean = false

  /** The children for the objects read so far; the first call starts reading them. */
  override fun getServices(project: Project): List<S> {
    val watcher = watcher
    // Loading starts only when the watcher has neither loaded nor started watching. A connected
    // model gets a watch, otherwise a one-time manual read.
    if (!watcher.isLoaded && !watcher.isWatching()) {
      if (apiModel.isConnected) watcher.scheduleStartWatching() else watcher.scheduleManualUpdate()
    }
    // Possibly empty before the first load. The watcher's events later make the view call this
    // again.
    val resources = watcher.value
    val keys = resources.map { it.key }.toSet()
    // Drops the children whose objects are gone and disposes those that are `Disposable`.
    services.keys.filter { it !in keys }.forEach { key -> services.remove(key)?.let { (it as? Disposable)?.let(Disposer::dispose) } }
    // `compute` per key: an existing child that is refreshable gets the new object, and a missing
    // one is created and registered for disposal under this node.
    return resources.map { resource ->
      services.compute(resource.key) { _, existing ->
        @Suppress("UNCHECKED_CAST")
        (existing as? KubernetesResourceRefreshable<T>)?.refresh(resource)
        // The lambda never returns null, so `compute` always yields a value and the `!!` holds.
        existing ?: createService(resource).also { service -> (service as? Disposable)?.let { Disposer.register(this, it) } }
      }!!
    }
  }

  /**
   * A child that is itself a contributor supplies its own descriptor. Otherwise the child must be
   * the descriptor, or the cast throws.
   */
  override fun getServiceDescriptor(project: Project, service: S): ServiceViewDescriptor =
    (service as? ServiceViewContributor<*>)?.getViewDescriptor(project) ?: service as ServiceViewDescriptor

  private val viewDescriptor by lazy { ViewDescriptor() }

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = viewDescriptor

  /** Selects the child that [navigationData] names, if there is one. */
  override suspend fun performNavigate(navigationData: KubernetesResourceNavigationData): Boolean? {
    // A different kind returns null, so a grouping node tries its next child. A matching kind with
    // no matching child returns false, and a match returns true after selecting the child.
    if (navigationData.kind != mapper.kind) return null
    // Goes through `getServices`, so navigation can also start loading the kind.
    val service = getServices(project).firstOrNull { (getServiceDescriptor(project, it) as? ContentServiceViewDescriptorBase<*>)?.shouldNavigate(navigationData) == true }
                  ?: return false
    selectKubernetesService(project, service)
    return true
  }

  /**
   * Example: pod `web` in namespace `default` gives `default/web`. A cluster-scoped object has an
   * empty namespace and gives `/web`.
   */
  private val T.key: String get() = metadata?.namespace.orEmpty() + "/" + metadata?.name

  private inner class ViewDescriptor : ServiceViewDescriptor, UiDataProvider {
    override fun getPresentation(): ItemPresentation =
      PresentationData(mapper.entity.displayableKinds, null,
                       if (watcher.manualUpdateFailedReasonFlow.value is ManualUpdateFailed) descriptorFailedIcon else descriptorIcon, null)

    /**
     * The displayable kind name serves as both the label and the id.
     */
    override fun getId(): String = mapper.entity.displayableKinds
    override fun getContentComponent(): JComponent = content.component
    /**
     * Common resource actions, a separator, then the subclass's custom actions. A new group is
     * built on each call, and the popup reuses it through `toolbarActions`.
     */
    override fun getToolbarActions(): ActionGroup = DefaultActionGroup(createResourceCommonActions(), Separator.create(), createCustomActions())
    override fun getPopupActions(): ActionGroup = toolbarActions
    override fun handleDoubleClick(event: MouseEvent): Boolean = this@KubernetesCachedValueBasedServiceViewContributorBase.handleDoubleClick(event)

    override fun uiDataSnapshot(sink: DataSink) {
      sink[KUBERNETES_API_MODEL] = apiModel
      // The refresh action of this node re-reads only this kind.
      sink[KUBERNETES_REFRESH_RESOURCE_LAMBDA] = KubernetesRefreshableModelCall { refresh() }
    }
  }

  /** Reads the objects again: the watch starts over, or they are read once more. */
  fun refresh() {
    val watcher = watcher
    // A running watch is restarted. Otherwise the objects are read once manually.
    if (watcher.isWatching()) watcher.scheduleRestartWatching() else watcher.scheduleManualUpdate()
  }
}

/** A node of one kind whose children are the objects' own nodes. */
abstract class KubernetesCachedValueBasedServiceViewContributorDescriptorBased<T : KubernetesObject, L : KubernetesListObject, D : ServiceViewDescriptor>(
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<T, L>,
) : KubernetesCachedValueBasedServiceViewContributorBase<T, L, D>(apiModel, parentCoroutineScope, mapper)

/** A node of one kind whose children are the objects' plain nodes, each with [resourceIcon]. */
abstract class KubernetesResourcesServiceViewContributor<T : KubernetesObject, L : KubernetesListObject>(
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<T, L>,
  override val descriptorIcon: Icon,
  private val resourceIcon: Icon? = null,
) : KubernetesCachedValueBasedServiceViewContributorDescriptorBased<T, L, KubernetesResourceServiceViewDescriptor<T>>(apiModel, parentCoroutineScope, mapper) {
  /**
   * Each object gets a plain descriptor with `resourceIcon`, which may be null.
   */
  override fun createService(resource: T) = KubernetesResourceServiceViewDescriptor(resource, apiModel, coroutineScope, mapper, resourceIcon)
}

/** A node of one kind of key-value objects, whose keys can be looked for in the project's files. */
abstract class KubernetesCachedValueBasedServiceViewContributorBasedWithFindUsages<T : KubernetesObject, L : KubernetesListObject, S : Any>(
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<T, L>,
) : KubernetesCachedValueBasedServiceViewContributorBase<T, L, S>(apiModel, parentCoroutineScope, mapper) {
  /**
   * `listOfNotNull` leaves the group empty when no action is registered under that id.
   */
  override fun createCustomActions(): DefaultActionGroup =
    DefaultActionGroup(listOfNotNull(ActionManager.getInstance().getAction("Kubernetes.FindUsages")))
}

/** A node that only groups other nodes, such as `[Configuration]`. */
abstract class KubernetesVirtualNodeServiceViewContributor<S : ServiceViewContributor<*>>(
  private val name: String,
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope,
) : KubernetesServiceViewContributorBase<S>(name, apiModel, parentCoroutineScope), KubernetesServiceViewContributorBased<S>,
    KubernetesNavigatableServiceViewContributor<S> {

  abstract val presentation: PresentationData
  abstract val services: SynchronizedClearableLazy<out List<S>>

  /**
   * The presentation must have presentable text or the `!!` throws. The node's `name` is used as
   * the descriptor's id.
   */
  protected open fun createViewDescriptor(): ServiceViewDescriptor =
    object : SimpleServiceViewDescriptor(presentation.presentableText!!, presentation.getIcon(false), name), UiDataProvider {
      override fun getPresentation(): ItemPresentation = this@KubernetesVirtualNodeServiceViewContributor.presentation
      override fun uiDataSnapshot(sink: DataSink) {
        sink[KUBERNETES_API_MODEL] = apiModel
      }
    }

  /**
   * Built once on first request and reused afterwards.
   */
  private val viewDescriptor by lazy { createViewDescriptor() }

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = viewDescriptor

  override fun getServices(project: Project): List<S> = services.value

  /**
   * Asks the navigatable children in order and stops at the first non-null answer. A false from a
   * kind of the matching kind therefore ends the search as well as a true does.
   */
  override suspend fun performNavigate(navigationData: KubernetesResourceNavigationData): Boolean? =
    services.value.filterIsInstance<KubernetesNavigatableServiceViewContributor<*>>().firstNotNullOfOrNull { it.performNavigate(navigationData) }
}

/** A grouping node of kinds, whose refresh reads each of its kinds again. */
abstract class KubernetesVirtualNodeServiceViewContributorOfKubernetesCachedValueBasedServiceViewContributors(
  name: String,
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope,
) : KubernetesVirtualNodeServiceViewContributor<KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>>(name, apiModel, parentCoroutineScope) {
  override fun createViewDescriptor(): ServiceViewDescriptor =
    object : SimpleServiceViewDescriptor(presentation.presentableText!!, presentation.getIcon(false), presentation.presentableText!!), UiDataProvider {
      override fun getPresentation(): ItemPresentation = this@KubernetesVirtualNodeServiceViewContributorOfKubernetesCachedValueBasedServiceViewContributors.presentation
      override fun getToolbarActions(): ActionGroup = createResourceCommonActions()
      override fun uiDataSnapshot(sink: DataSink) {
        sink[KUBERNETES_API_MODEL] = apiModel
        // The refresh action makes each kind in the group re-read its objects through its own
        // `refresh`.
        sink[KUBERNETES_REFRESH_RESOURCE_LAMBDA] = KubernetesRefreshableModelCall { services.value.forEach { it.refresh() } }
      }
    }
}

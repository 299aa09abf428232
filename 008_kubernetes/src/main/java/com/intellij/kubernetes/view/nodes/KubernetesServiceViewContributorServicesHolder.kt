/*
 * Holds the root-level context contributors of a project, keyed by API model. The provider arrives
 * asynchronously, so `services` is empty until it does, and a children-changed event then makes
 * the view ask again. On each read, `services` prunes contributors whose model the provider no
 * longer lists and creates missing ones.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.execution.services.ServiceEventListener
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.kubernetes.splitApi.KubernetesApiProviderProxy
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The context nodes of a project, one for each model of the provider that the proxy gives (the
 * frontend's in a thin client); the first use reads the kubeconfig, and each model added or removed
 * redraws the root.
 */
@Service(Service.Level.PROJECT)
class KubernetesServiceViewContributorServicesHolder(private val project: Project, private val coroutineScope: CoroutineScope) : Disposable {
  /**
   * One contributor per model, reused across reads of `services`.
   */
  private val contributors = ConcurrentHashMap<KubernetesApiModelInterface, KubernetesContextServiceViewContributor>()

  @Volatile
  private var provider: KubernetesApiProviderInterface? = null

  init {
    coroutineScope.launch {
      val found = KubernetesApiProviderProxy.getInstanceAsync(project)
      provider = found
      // The root asks for its children again now that a provider is available.
      fireKubernetesServiceChanged(project, ServiceEventListener.EventType.SERVICE_CHILDREN_CHANGED, found)
      // Each context change redraws the children of the model it names.
      found.getContextChanged().collect { fireKubernetesServiceChanged(project, ServiceEventListener.EventType.SERVICE_CHILDREN_CHANGED, it.apiModel) }
    }
  }

  val services: List<KubernetesContextServiceViewContributor>
    get() {
      // An empty list while no provider has been found yet.
      val models = provider?.getApiModels().orEmpty()
      // Contributors of models the provider no longer lists are removed and disposed.
      contributors.keys.filter { it !in models }.forEach { model -> contributors.remove(model)?.let { Disposer.dispose(it) } }
      // Disposed models are skipped but stay in the map until they leave the provider's list. A
      // missing contributor is created with the model's own coroutine scope and registered for
      // disposal with this holder.
      return models.filter { !it.isDisposed }.map { model ->
        contributors.computeIfAbsent(model) { KubernetesContextServiceViewContributor(it, it.coroutineScope).also { c -> Disposer.register(this, c) } }
      }
    }

  override fun dispose() = Unit

  companion object {
    fun getInstance(project: Project): KubernetesServiceViewContributorServicesHolder = project.service()
  }
}

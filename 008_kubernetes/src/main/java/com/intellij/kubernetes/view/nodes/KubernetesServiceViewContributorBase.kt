/*
 * Base for Kubernetes Services view contributors that own a coroutine scope tied to their
 * disposal. Each instance creates a child of the given parent scope, and disposing the instance
 * cancels that child, which then counts as disposed.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

abstract class KubernetesServiceViewContributorBase<T>(
    name: String,
    val apiModel: KubernetesApiModelInterface,
    parentCoroutineScope: CoroutineScope
) : ServiceViewContributor<T>, CheckedDisposable {

  /**
   * Names the scope after the mapper entity's displayable kind.
   */
  constructor(
    apiModel: KubernetesApiModelInterface,
    parentCoroutineScope: CoroutineScope,
    mapper: KubernetesResourceMapper<*, *>
  ) : this(mapper.entity.displayableKind, apiModel, parentCoroutineScope)

  /**
   * For example, a name of "Pods" gives the scope "k8s.Pods".
   */
  protected val coroutineScope: CoroutineScope = parentCoroutineScope.childScope("k8s.$name")

  override fun dispose() {
    coroutineScope.cancel()
  }

  /**
   * Also reports true after the parent scope is cancelled, even if dispose was never called.
   */
  final override fun isDisposed(): Boolean = !coroutineScope.isActive
}

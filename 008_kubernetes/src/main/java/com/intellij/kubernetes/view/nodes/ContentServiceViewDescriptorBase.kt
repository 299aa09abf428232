/*
 * Base for tree nodes whose content panel of type `C` is built by `createContent` on the first
 * read of `content`. Each node runs its work in a child coroutine scope of the parent, named after
 * the node. Disposal cancels that scope and disposes the content only if it was built, so
 * disposing never forces a build.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.concurrency.SynchronizedClearableLazy
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/** A node of the tree whose content panel is made when first shown. */
abstract class ContentServiceViewDescriptorBase<C>(
  private val name: String,
  private val icon: Icon?,
  val apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope,
) : ServiceViewDescriptor, Disposable {

  protected val coroutineScope: CoroutineScope = parentCoroutineScope.childScope("k8s.node.$name")

  /**
   * The initializer is synchronized, so concurrent first reads of `content` get a single instance.
   */
  val contentInitializer: SynchronizedClearableLazy<C> = SynchronizedClearableLazy { createContent() }

  val content: C get() = contentInitializer.value

  protected abstract fun createContent(): C

  override fun getPresentation(): ItemPresentation = PresentationData(name, null, icon, null)

  /** Whether navigation to [navigationData] ends at this node. */
  open fun shouldNavigate(navigationData: KubernetesResourceNavigationData): Boolean = false

  override fun dispose() {
    coroutineScope.cancel()
    // `isInitialized` is checked first because reading `content` would build it just to dispose
    // it.
    if (contentInitializer.isInitialized()) (content as? Disposable)?.let { Disposer.dispose(it) }
  }
}

/*
 * Gives the node of a single object a `KubernetesResourceContent` panel, built from the object,
 * this descriptor, the model, the mapper and the descriptor's toolbar actions.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesResourceContent
import io.kubernetes.client.common.KubernetesObject
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

/** The node of one object, whose content is a table of its fields. */
open class KubernetesResourceServiceViewDescriptor<T : KubernetesObject>(
  resource: T,
  apiModel: KubernetesApiModelInterface,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<T, *>,
  icon: Icon? = null,
) : KubernetesResourceServiceViewDescriptorBase<T, KubernetesResourceContent<T>>(resource, apiModel, parentCoroutineScope, mapper, icon) {
  override fun createContent(): KubernetesResourceContent<T> = KubernetesResourceContent(resource, this, apiModel, mapper, toolbarActions)
}

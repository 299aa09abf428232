package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import io.kubernetes.client.common.KubernetesObject
import kotlin.reflect.KClass
import kotlin.reflect.full.safeCast

abstract class KubernetesResourceActionBase<T : KubernetesObject> constructor(private val resourceClass: KClass<T>) : KubernetesModelBasedDumbAwareAction() {

  /**
   * Returns null when nothing is selected or when the selected resource is not an instance of
   * resourceClass.
   */
  @Suppress("unused")
  protected fun AnActionEvent.getResource(): T? =
    dataContext.getData(PlatformDataKeys.SELECTED_ITEM)
      ?.let { getResource(it) }
      .let { resourceClass.safeCast(it) }

  /**
   * The unchecked cast does not check the mapper's type arguments; it gives null only if the
   * object is not a KubernetesResourceMapper at all.
   */
  @Suppress("MemberVisibilityCanBePrivate", "unused", "UNCHECKED_CAST")
  protected fun AnActionEvent.getMapper(): KubernetesResourceMapper<T, *>? =
    dataContext.getData(PlatformDataKeys.SELECTED_ITEM)
      ?.let { getMapper(it) }
      .let { it as? KubernetesResourceMapper<T, *> }

  /**
   * Hidden unless the selection resolves to a resource of type T.
   */
  override fun isVisible(event: AnActionEvent): Boolean {
    return super.isVisible(event) &&
           event.getResource() != null
  }

  /**
   * Visibility is decided entirely by isVisible, so update has nothing more to do here.
   */
  override fun update(apiModel: KubernetesApiModelInterface, event: AnActionEvent) = Unit
}

/*
 * Resolves the Kubernetes API model for a data context. The model put directly in the context
 * wins. Otherwise each selected item yields a model only if it is a service-view contributor or
 * descriptor. The result is returned only when all of them collapse to one distinct value.
 */
@file:JvmName("KubernetesModelBasedDumbAwareActionKt")

package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KUBERNETES_API_MODEL
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.nodes.KubernetesServiceViewContributorBase
import com.intellij.kubernetes.view.nodes.KubernetesServiceViewDescriptor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.util.ArrayUtil

/**
 * Items of other types map to null, so a mixed selection fails. For example, [descriptor→M,
 * descriptor→M] gives [M] and so M, while [descriptor→M, other] gives [M, null] and so null. An
 * empty selection also gives null.
 */
val DataContext.apiModel: KubernetesApiModelInterface?
  get() = getData(KUBERNETES_API_MODEL) ?: (getData(PlatformCoreDataKeys.SELECTED_ITEMS) ?: ArrayUtil.EMPTY_OBJECT_ARRAY)
    .map {
      when (it) {
        is KubernetesServiceViewContributorBase<*> -> it.apiModel
        is KubernetesServiceViewDescriptor<*, *> -> it.apiModel
        else -> null
      }
    }
    .distinct()
    .singleOrNull()

val AnActionEvent.apiModel: KubernetesApiModelInterface?
  get() = dataContext.apiModel

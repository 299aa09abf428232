/*
 * Declares the data key a view uses to publish its refresh callback, plus an event helper that
 * returns the callback or null.
 */
@file:JvmName("KubernetesRefreshModelActionKt")

package com.intellij.kubernetes.view.ui.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey

val KUBERNETES_REFRESH_RESOURCE_LAMBDA = DataKey.create<KubernetesRefreshableModelCall>("KUBERNETES_REFRESH_RESOURCE_LAMBDA")

internal fun AnActionEvent.getRefreshResource() = dataContext.getData(KUBERNETES_REFRESH_RESOURCE_LAMBDA)

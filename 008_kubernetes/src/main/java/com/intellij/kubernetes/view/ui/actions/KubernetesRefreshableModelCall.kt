/*
 * Declares a refresh callback that is invoked with call syntax.
 */
package com.intellij.kubernetes.view.ui.actions

fun interface KubernetesRefreshableModelCall {
  operator fun invoke()
}

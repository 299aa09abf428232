/*
 * Decides whether the frontend implementation of the Kubernetes services should be used.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.frontend.FrontendApplicationInfo
import com.intellij.frontend.FrontendType
import com.intellij.platform.execution.serviceView.shouldEnableServicesViewInCurrentEnvironment
import com.intellij.util.PlatformUtils
import org.jetbrains.annotations.ApiStatus

/**
 * True for a thin client or a monolith frontend, and then only when the services view is enabled
 * in the current environment.
 */
@ApiStatus.Internal
fun shouldEnableFrontendKubernetesServicesImplementation() =
  (PlatformUtils.isJetBrainsClient() || (FrontendApplicationInfo.getFrontendType() is FrontendType.Monolith)) &&
  shouldEnableServicesViewInCurrentEnvironment()

/*
 * Defines an extension point for a handler that runs the Kubernetes YAML action for a UI component
 * and an optional input event. Callers use tryDelegateActionToBackend, which picks a registered
 * handler.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.extensions.ExtensionPointName
import java.awt.Component
import java.awt.event.InputEvent
import org.jetbrains.annotations.ApiStatus

/**
 * Delegates the Kubernetes double click action to a backend implementation, if one is registered.
 */
@ApiStatus.Internal
@Deprecated("Rewrite usages and avoid using model elements retrieved from data context")
interface DeprecatedMonolithActionDelegator {

  fun prepareDataContextAndExecuteYamlAction(component: Component, inputEvent: InputEvent? = null)

  companion object {
    val EP_NAME = ExtensionPointName.create<DeprecatedMonolithActionDelegator>("com.intellij.kubernetes.deprecatedMonolithActionDelegator")
    fun tryDelegateActionToBackend(component: Component, inputEvent: InputEvent? = null) {
      // Only the first registered extension is used, and any others are ignored.
      val delegate = EP_NAME.extensionList.firstOrNull()
      // With no extension, it logs a warning and returns without running the action.
      if (delegate == null) {
        thisLogger().warn(
          "No delegate found for k8s double click action. Most likely the IDE is running in split mode, where the action is not yet supported")
      }
      delegate?.prepareDataContextAndExecuteYamlAction(component, inputEvent)
    }
  }
}

package com.jetbrains.thinclient.lux.local

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.Component

/** Shows a local component of a remote panel: the binder that accepts the model creates the frontend's component. */
interface LuxFrontendLocalComponentBinder {
  /**
   * Lets a binder decline models it does not handle.
   */
  fun accept(model: LxLocalComponent): Boolean

  /**
   * May return null when no component is made for the model.
   */
  fun bind(lifetime: Lifetime, model: LxLocalComponent, panel: LuxFrontendPanel): Component?

  companion object {
    // JvmField exposes the extension point as a static field to Java callers.
    @JvmField
    val EP_NAME: ExtensionPointName<LuxFrontendLocalComponentBinder> = ExtensionPointName("com.jetbrains.thinclient.luxLocalComponentBinder")
  }
}

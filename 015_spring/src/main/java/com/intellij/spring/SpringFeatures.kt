package com.intellij.spring

import com.intellij.openapi.util.registry.Registry

/** Features of the Spring support that a registry key can turn off. */
object SpringFeatures {
  object GenerateSpringComponentAction {
    /**
     * The action is on unless the registry key is set to false.
     */
    fun isAvailable(): Boolean = Registry.`is`("spring.generate.component.action", true)
  }
}

package com.intellij.jpa

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import java.util.Properties

/**
 * Supplies the properties of a module's implicit persistence unit, as named profiles (for example one per configuration
 * file), with JPA property names.
 */
interface PersistenceUnitPropertiesProvider {
  fun getPropertyProfiles(module: Module): Map<String, Properties>

  companion object {
    // @JvmField lets Java code read EP_NAME as a static field.
    @JvmField
    val EP_NAME = ExtensionPointName<PersistenceUnitPropertiesProvider>("com.intellij.jpa.persistenceUnitPropertiesProvider")
  }
}

package com.intellij.spring.boot.run.starters.customizers

import com.intellij.openapi.module.Module
import com.intellij.spring.boot.run.starters.SpringBootCoordinates

/** Adapts the coordinates of a starter to the module it is added to. */
fun interface SpringBootStarterCustomizer {
  /**
   * SpringBootCoordinates has only val fields, so a customized result is a new value, never an
   * edit of the one passed in.
   */
  fun customizeMetadata(module: Module, coordinates: SpringBootCoordinates): SpringBootCoordinates
}

/** The customizers by starter id; no starter needs one yet. */
val CUSTOMIZERS: Map<String, SpringBootStarterCustomizer> = emptyMap()

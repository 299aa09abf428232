/*
 * Mutable holder that the wizard's steps fill in for the generator; selected plugin ids keep their
 * insertion order and ignore duplicates.
 */
package com.intellij.ktor.initializr

import com.intellij.ktor.initializr.json.ProjectSettings

/** What the wizard's steps collect for the generator. */
class KtorModuleInfo {
  var projectSettings: ProjectSettings? = null
  val selectedPluginIds = linkedSetOf<String>()
  var addSamples = false
  var configurationOption: String? = null
  var outputLocation: String? = null
  var gitIntegration = false
}

fun getModuleBuilderId(): String = "ktor"

package com.intellij.ktor.initializr.json

import kotlinx.serialization.Serializable

/** What the generator knows about a plugin for one Ktor version: its target, dependencies and how it is installed. */
@Serializable
data class KtorPluginDescriptor(
  val pluginName: String,
  val pluginTarget: PluginTarget = PluginTarget.SERVER,
  val dependencies: List<BuildSystemDependency> = emptyList(),
  val gradleInstall: GradleInstall? = null,
  val mavenInstall: MavenInstall? = null,
  val installRecipe: InstallRecipe? = null,
)

/**
 * A descriptor that omits its target decodes as a SERVER plugin.
 */
@Serializable
enum class PluginTarget { SERVER, CLIENT }

@Serializable
data class BuildSystemDependency(val group: String, val artifact: String, val version: String? = null, val versionValue: String? = null)

@Serializable
data class MavenRepository(val id: String, val url: String)

/** Build plugins a Ktor plugin needs: a Gradle plugin id or Maven plugin coordinates, with the version. */
@Serializable
data class BuildPlugin(val id: String? = null, val group: String? = null, val artifact: String? = null, val version: String? = null)

@Serializable
data class GradleInstall(val plugins: List<BuildPlugin> = emptyList())

@Serializable
data class MavenInstall(val plugins: List<BuildPlugin> = emptyList(), val repositories: List<MavenRepository> = emptyList())

/**
 * installBlock and templates may both be absent, and such a recipe still decodes.
 */
@Serializable
data class InstallRecipe(val installBlock: String? = null, val templates: List<CodeTemplate> = emptyList())

/** A piece of code the generator puts at [position] (one of [Position]'s strings). */
@Serializable
data class CodeTemplate(val position: String, val text: String, val isRequired: Boolean = false)

/**
 * Not serializable. CodeTemplate.position holds the string, e.g. "inside_app" for
 * INSIDE_APPLICATION_MODULE, so match on that and not on the enum name.
 */
enum class Position(val string: String) {
  SERIALIZATION("serialization_config"),
  INSIDE_APPLICATION_MODULE("inside_app"),
  OUTSIDE_APPLICATION_MODULE("outside_app"),
}

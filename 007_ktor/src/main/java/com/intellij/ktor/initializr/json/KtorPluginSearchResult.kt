/*
 * Holds what the generator sends about each plugin: how the wizard lists it, and its
 * documentation, which toMarkdownString joins into one Markdown text.
 */
package com.intellij.ktor.initializr.json

import kotlinx.serialization.Serializable

/** A plugin as the generator lists it for the wizard. */
@Serializable
data class KtorPluginSearchResult(
  val id: String,
  val name: String,
  val shortDescription: String = "",
  val vendor: String = "",
  val vendorUrl: String = "",
  val version: String = "",
  val githubLink: String? = null,
  val isRemovable: Boolean = true,
  val requiredPluginIds: List<String> = emptyList(),
)

/**
 * Every part defaults to empty, so a response that leaves any part out still decodes.
 */
@Serializable
data class KtorPluginDocumentation(val description: String = "", val usage: String = "", val options: String = "") {
  /**
   * Blank parts are dropped along with their heading. For example, description "D", usage "" and
   * options "x" give "D\n\n## Options\n\nx".
   */
  fun toMarkdownString(): String =
    listOf(description, usage.takeIf { it.isNotBlank() }?.let { "## Usage\n\n$it" }, options.takeIf { it.isNotBlank() }?.let { "## Options\n\n$it" })
      .filterNot { it.isNullOrBlank() }.joinToString("\n\n")

  companion object {
    val emptyDocumentation = KtorPluginDocumentation()
  }
}

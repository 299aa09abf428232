package com.intellij.ktor.initializr.json

import kotlinx.serialization.Serializable

/** What the wizard asks the generator to build. */
@Serializable
data class SelectedProjectConfiguration(
  val projectSettings: ProjectSettings,
  val plugins: List<String>,
  val addSamples: Boolean,
  val configuration: String,
)

/**
 * Name, package and Ktor version must be present in the JSON, while build system and engine may be
 * missing.
 */
@Serializable
data class ProjectSettings(
  val name: String,
  val packageName: String,
  val buildSystemType: String? = null,
  val ktorVersion: String,
  val engine: String? = null,
)

/** The choices the generator offers: Ktor versions, build systems, engines and configuration kinds. */
@Serializable
data class SettingsTemplate(
  val ktorVersion: OptionsSetting? = null,
  val buildSystem: OptionsSetting? = null,
  val engine: OptionsSetting? = null,
  val configurationIn: OptionsSetting? = null,
)

@Serializable
data class OptionsSetting(val default: String? = null, val options: List<SettingOption> = emptyList())

/**
 * Without a name, the id is shown as the name.
 */
@Serializable
data class SettingOption(val id: String, val name: String = id)

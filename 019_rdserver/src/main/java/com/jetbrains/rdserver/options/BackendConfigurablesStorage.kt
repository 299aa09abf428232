package com.jetbrains.rdserver.options

import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.ConfigurableGroupInfo
import com.jetbrains.codeWithMe.model.ConfigurableInfo

/** The settings pages of the backend (and of [project]) as a client lists them, each under an id. */
internal class BackendConfigurablesStorage(project: Project?) {
  /**
   * Read once, at construction: pages that appear later show only in a new storage.
   */
  private val groups = ShowSettingsUtilImpl.getConfigurableGroups(project, true).toList()
  /**
   * Pages are keyed by class name. If two pages share a class, the later one replaces the earlier
   * here, while configurablesInfos still lists both.
   */
  private val configurables: Map<String, Configurable> = groups.flatMap { it.configurables }.associateBy { it.javaClass.name }

  val configurablesInfos: List<ConfigurableInfo> = groups.flatMap { group ->
    group.configurables.map { ConfigurableInfo(it.javaClass.name, it.displayName, group.displayName) }
  }

  /**
   * The group's display name serves as both its id and its title.
   */
  val groupInfos: List<ConfigurableGroupInfo> = groups.map { group ->
    ConfigurableGroupInfo(group.displayName, group.displayName, group.configurables.map { it.javaClass.name })
  }

  fun getConfigurable(id: String): Configurable? = configurables[id]

  val allConfigurables: List<Configurable>
    get() = configurables.values.toList()
}

/** The page itself when it shows a component above the settings tree. */
internal fun Configurable.asTopComponentProvider(): Configurable.TopComponentProvider? = this as? Configurable.TopComponentProvider

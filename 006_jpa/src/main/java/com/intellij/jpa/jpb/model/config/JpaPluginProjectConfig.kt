package com.intellij.jpa.jpb.model.config

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/** The project's settings of the JPA model's code generation. */
@Service(Service.Level.PROJECT)
class JpaPluginProjectConfig {
  /**
   * The settings that code generation reads. This class only holds them in memory and does not
   * save them, so each project starts with these defaults.
   */
  class State {
    /** Whether generated serializable classes get a serialVersionUID. */
    var generateSerialVersionUID: Boolean = false

    /** Whether generated to-one associations fetch lazily. */
    var reUseLazyOnToOneAssociations: Boolean = true

    /** Whether class names generated from table names are made singular. */
    var unpluralizeTableName: Boolean = true
  }

  val state: State = State()

  companion object {
    // Returns the single instance for the project, which the platform creates on first request.
    @JvmStatic
    fun getInstance(project: Project): JpaPluginProjectConfig = project.getService(JpaPluginProjectConfig::class.java)
  }
}

package com.intellij.spring.settings

import com.intellij.microservices.jvm.inject.InjectionType
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/** How beans are injected by the Spring actions of a project: the default kind, that of prototype beans, into @Bean methods. */
@Service(Service.Level.PROJECT)
class SpringInjectionSettings {
  /** Null: the user is asked each time. */
  var defaultBeanInjectionType: InjectionType? = null
  /**
   * Null, like the default above, leaves the choice to the user.
   */
  var prototypeBeanInjectionType: InjectionType? = null
  var isInjectToBeanMethodSignature: Boolean = true

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SpringInjectionSettings = project.getService(SpringInjectionSettings::class.java)
  }
}

/** General Spring settings of a project. */
@Service(Service.Level.PROJECT)
class SpringGeneralSettings {
  /**
   * On by default.
   */
  var isSmartCompletionAvailability: Boolean = true

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SpringGeneralSettings = project.getService(SpringGeneralSettings::class.java)
  }
}

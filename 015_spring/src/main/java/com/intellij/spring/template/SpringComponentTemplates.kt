/*
 * Supplies the Spring file-template descriptors for a module. When the module is null or has a
 * Spring library, getTemplates builds seven descriptors; otherwise it returns an empty list. Each
 * descriptor gets a localized name, an icon, two lists of template names (Java and Kotlin entries
 * side by side), two name matchers and a number. Most matchers are top-level values shared across
 * calls. Each call builds new descriptors, and no other state is kept.
 */
package com.intellij.spring.template

import com.intellij.icons.AllIcons
import com.intellij.openapi.module.Module
import com.intellij.spring.SpringApiIcons
import com.intellij.spring.SpringBundle
import com.intellij.spring.SpringLibraryUtil
import com.intellij.spring.templates.DefaultTemplateMatcher
import com.intellij.spring.templates.SpringFileTemplateDescriptor
import com.intellij.spring.templates.SpringTemplateProvider
import com.intellij.ui.LayeredIcon
import org.jetbrains.jps.model.java.JavaSourceRootType

class SpringComponentTemplates : SpringTemplateProvider {
  override fun getTemplates(module: Module?): Collection<SpringFileTemplateDescriptor> {
    // A null module passes this check, so callers without a module still get every template; a
    // module without the Spring library gets none.
    if (module == null || SpringLibraryUtil.hasSpringLibrary(module)) {
      // This is the only descriptor whose two matchers differ: the second one also holds the empty
      // string besides "Component" and "Bean".
      val component = SpringFileTemplateDescriptor(
        SpringBundle.message("spring.component.template.component"),
        SpringApiIcons.SpringBean, listOf("Spring Component.java", "Spring Component.kt"),
        listOf("Spring Java/component", "Spring Kotlin/component"),
        DefaultTemplateMatcher(listOf("Component", "Bean")), DefaultTemplateMatcher(listOf("", "Component", "Bean")), 500
      )

      // Service and properties pass the SOURCE root set with true; application and test pass a
      // root set with two false flags.
      val service = SpringFileTemplateDescriptor(
        SpringBundle.message("spring.component.template.service"),
        SpringApiIcons.SpringJavaBean, listOf("Spring Service.java", "Spring Service.kt"),
        listOf("Spring Java/service", "Spring Kotlin/service"),
        SERVICE_TEMPLATE_MATCHER, SERVICE_TEMPLATE_MATCHER, 250, setOf(JavaSourceRootType.SOURCE), true
      )

      val configuration = SpringFileTemplateDescriptor(
        SpringBundle.message("spring.component.template.configuration"),
        SpringApiIcons.SpringBeanFactory, listOf("Spring Configuration.java", "Spring Configuration.kt"),
        listOf("Spring Java/configuration", "Spring Kotlin/configuration"),
        CONFIGURATION_TEMPLATE_MATCHER, CONFIGURATION_TEMPLATE_MATCHER, 50,
      )

      val properties = SpringFileTemplateDescriptor(
        SpringBundle.message("spring.component.template.configuration.properties"),
        SpringApiIcons.SpringProperty, listOf("Spring Configuration Properties.java", "Spring Configuration Properties.kt"),
        listOf("Spring Java/configProperties", "Spring Kotlin/configProperties"),
        PROPERTIES_CONFIGURATION_TEMPLATE_MATCHER, PROPERTIES_CONFIGURATION_TEMPLATE_MATCHER, -10, setOf(JavaSourceRootType.SOURCE), true
      )

      // Application and test give file names but an empty second list; bean below gives the
      // reverse.
      val application = SpringFileTemplateDescriptor(
        SpringBundle.message("spring.component.template.application"),
        SpringApiIcons.Spring, listOf("Spring Application.java", "Spring Application.kt"),
        emptyList(), APPLICATION_TEMPLATE_MATCHER, APPLICATION_TEMPLATE_MATCHER, -50, setOf(JavaSourceRootType.SOURCE), false, false
      )

      // The icon layers the test mark over the bean icon. This is the only descriptor restricted
      // to TEST_SOURCE roots.
      val test = SpringFileTemplateDescriptor(
        SpringBundle.message("spring.component.template.boot.test"),
        LayeredIcon.layeredIcon(arrayOf(SpringApiIcons.SpringBean, AllIcons.RunConfigurations.TestMark)),
        listOf("Spring Boot Test.java", "Spring Boot Test.kt"), emptyList(), TEST_TEMPLATE_MATCHER, TEST_TEMPLATE_MATCHER,
        400, setOf(JavaSourceRootType.TEST_SOURCE), false, false
      )

      val bean = SpringFileTemplateDescriptor(
        SpringBundle.message("spring.component.template.bean"),
        SpringApiIcons.SpringBean, emptyList(),
        listOf("Spring Java/bean", "Spring Kotlin/bean"),
        BEAN_TEMPLATE_MATCHER, BEAN_TEMPLATE_MATCHER, 300
      )
      // The list order is fixed here and does not follow the numeric arguments, for example 500
      // for component and then 250 for service.
      return listOf(component, service, configuration, properties, application, test, bean)
    }

    return emptyList()
  }
}

/**
 * Each shared matcher below is passed as both matcher arguments of its descriptor.
 */
val SERVICE_TEMPLATE_MATCHER: DefaultTemplateMatcher = DefaultTemplateMatcher(listOf("Service"))
val CONFIGURATION_TEMPLATE_MATCHER: DefaultTemplateMatcher = DefaultTemplateMatcher(listOf("Configuration", "Config"))
val PROPERTIES_CONFIGURATION_TEMPLATE_MATCHER: DefaultTemplateMatcher = DefaultTemplateMatcher(listOf("Properties"))
val APPLICATION_TEMPLATE_MATCHER: DefaultTemplateMatcher = DefaultTemplateMatcher(listOf("Application"))
val TEST_TEMPLATE_MATCHER: DefaultTemplateMatcher = DefaultTemplateMatcher(listOf("Test", "Tests"))
/**
 * This matcher's only entry is the empty string.
 */
val BEAN_TEMPLATE_MATCHER: DefaultTemplateMatcher = DefaultTemplateMatcher(listOf(""))

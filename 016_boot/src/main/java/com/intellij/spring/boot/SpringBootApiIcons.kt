package com.intellij.spring.boot

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

/** The icons of Spring Boot. */
object SpringBootApiIcons {
  /**
   * The path is looked up through the class loader of SpringBootApiIcons.
   */
  @JvmField val SpringBoot: Icon = IconLoader.getIcon("/icons/springBoot.svg", SpringBootApiIcons::class.java)
}

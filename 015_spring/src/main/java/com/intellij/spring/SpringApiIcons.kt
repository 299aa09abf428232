/*
 * Loads each icon once, when the object is initialised, from a resource path resolved against this
 * class. The icons are exposed as JvmField statics so Java reads them as plain fields, and Gutter
 * groups the icons drawn in the editor gutter.
 */
package com.intellij.spring

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

/** The icons of Spring's files, beans and templates. */
object SpringApiIcons {
  private fun load(path: String): Icon = IconLoader.getIcon(path, SpringApiIcons::class.java)

  @JvmField val Spring: Icon = load("/icons/spring.svg")
  @JvmField val SpringConfig: Icon = load("/icons/springConfig.svg")
  @JvmField val SpringBean: Icon = load("/icons/springBean.svg")
  @JvmField val SpringJavaBean: Icon = load("/icons/springJavaBean.svg")
  @JvmField val SpringBeanFactory: Icon = load("/icons/springBeanFactory.svg")
  @JvmField val SpringProperty: Icon = load("/icons/springProperty.svg")
  @JvmField val AbstractBean: Icon = load("/icons/abstractBean.svg")

  object Gutter {
    @JvmField val ParentBeanGutter: Icon = load("/icons/gutter/parentBeanGutter.svg")
  }
}

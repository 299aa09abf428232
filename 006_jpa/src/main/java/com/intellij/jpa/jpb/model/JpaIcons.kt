/*
 * Holds SVG icons for JPA model elements. IconLoader loads them, and @JvmField exposes them to
 * Java as static fields.
 */
package com.intellij.jpa.jpb.model

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

/** The icons of the JPA model. */
object JpaIcons {
  @JvmField
  val MappedSuperclass: Icon = IconLoader.getIcon("/icons/jpa/mappedSuperclass.svg", JpaIcons::class.java)

  @JvmField
  val Embeddable: Icon = IconLoader.getIcon("/icons/jpa/embeddable.svg", JpaIcons::class.java)

  @JvmField
  val Changelog: Icon = IconLoader.getIcon("/icons/jpa/changelog.svg", JpaIcons::class.java)
}

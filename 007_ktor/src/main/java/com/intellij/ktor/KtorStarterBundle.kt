/*
 * Holds the Ktor starter's localized messages, read from the messages.KtorStarterBundle bundle,
 * and its two icons, loaded from the plugin's classpath.
 */
package com.intellij.ktor

import com.intellij.DynamicBundle
import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

object KtorStarterBundle : DynamicBundle(KtorStarterBundle::class.java, "messages.KtorStarterBundle") {
  /**
   * params fill the placeholders of the message looked up by key.
   */
  fun message(key: String, vararg params: Any): String = getMessage(key, *params)
}

object KtorStarterIcons {
  val Ktor: Icon = IconLoader.getIcon("/icons/ktor.svg", KtorStarterIcons::class.java)
  val Plugin: Icon = IconLoader.getIcon("/icons/ktorPlugin.svg", KtorStarterIcons::class.java)
}

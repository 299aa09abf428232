// Stand-in for the host's product checks: the product's prefix is the system property idea.platform.prefix; a frontend
// process of the split mode (intellij.frontend.process.kind set) is the thin client.
package com.intellij.util

object PlatformUtils {
  /** IntelliJ IDEA runs with the prefix "idea" or none. */
  @JvmStatic
  fun isIntelliJ(): Boolean = System.getProperty("idea.platform.prefix", "idea").let { it == "idea" || it == "Idea" }

  /** The thin client of remote development runs with the prefix "JetBrainsClient", or as a guest or controller. */
  @JvmStatic
  fun isJetBrainsClient(): Boolean =
    System.getProperty("idea.platform.prefix") == "JetBrainsClient" || System.getProperty("intellij.frontend.process.kind") != null
}

// Stand-in for the host's extension point handle: the extensions the descriptors declare for a name.
package com.intellij.openapi.extensions

import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.diagnostic.Logger

class ExtensionPointName<T : Any>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T>
    get() = ApplicationImpl.getInstance().getExtensions(name) as List<T>

  /** The extensions of a project-level point, created for [project]. */
  @Suppress("UNCHECKED_CAST")
  fun getExtensions(project: com.intellij.openapi.project.Project): List<T> =
    ApplicationImpl.getInstance().getProjectExtensions(name, project) as List<T>

  /** The first extension that [predicate] accepts; one whose check fails is logged and skipped. */
  fun findFirstSafe(predicate: (T) -> Boolean): T? = extensionList.firstOrNull {
    runCatching { predicate(it) }.onFailure { e -> Logger.getInstance(ExtensionPointName::class.java).error("Extension of $name failed", e) }.getOrDefault(false)
  }

  companion object {
    @JvmStatic
    fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
  }
}

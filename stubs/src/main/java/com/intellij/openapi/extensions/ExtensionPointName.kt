// Stand-in for the host's extension point handle: the extensions the descriptors declare for a name.
package com.intellij.openapi.extensions

import com.intellij.openapi.application.impl.ApplicationImpl

class ExtensionPointName<T : Any>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T>
    get() = ApplicationImpl.getInstance().getExtensions(name) as List<T>
}

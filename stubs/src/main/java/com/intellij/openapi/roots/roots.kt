// Stand-in for the host's editable roots of a module: its SDK and content roots.
package com.intellij.openapi.roots

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk

data class ContentEntry(val path: String)

class ModifiableRootModel(val module: Module) {
  val project: Project get() = module.project
  var sdk: Sdk? = null
  val contentEntries = mutableListOf<ContentEntry>()

  fun addContentEntry(path: String) = ContentEntry(path).also { contentEntries += it }
}

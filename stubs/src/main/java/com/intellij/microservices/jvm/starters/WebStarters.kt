// Stand-in for the microservices plugin's model of a starter server: the framework versions and the dependencies it
// offers, and the choice made from them.
package com.intellij.microservices.jvm.starters

import com.intellij.ide.starters.shared.LibraryLink
import com.intellij.openapi.util.UserDataHolderBase

open class WebStarterFrameworkVersion(val id: String, val title: String, val isDefault: Boolean)

open class WebStarterDependency(val id: String, val title: String, val description: String?, val links: List<LibraryLink>,
                                /** Whether the module has it already. */ val isIncluded: Boolean)

class WebStarterDependencyCategory(val title: String, val dependencies: List<WebStarterDependency>)

class WebStarterServerOptions(val frameworkVersions: List<WebStarterFrameworkVersion>,
                              val dependencyCategories: List<WebStarterDependencyCategory>) : UserDataHolderBase()

/** The server asked and the dependencies chosen. */
class WebStarterContext {
  var serverUrl: String = ""
  val dependencies: MutableSet<WebStarterDependency> = LinkedHashSet()
}

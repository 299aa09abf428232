package com.intellij.spring.facet

import com.intellij.facet.Facet
import com.intellij.facet.FacetType
import com.intellij.openapi.module.Module

/** The Spring facet of a module: its file sets, each an application context made of configuration files. */
class SpringFacet(type: SpringFacetType, module: Module, name: String) : Facet<Any?>(type, module, name) {
  /**
   * File sets in the order they were added; nothing here checks for duplicate ids.
   */
  val fileSets: MutableList<SpringFileSet> = mutableListOf()

  /**
   * The new file set has no files and no dependencies and is appended to this facet's list.
   */
  fun addFileSet(id: String, name: String): SpringFileSet = SpringFileSet(SpringFileSetData(id, name)).also { fileSets += it }
}

/** An application context: its configuration files (URLs). */
class SpringFileSet(val data: SpringFileSetData) {
  val files: MutableList<String> = mutableListOf()

  fun addFile(url: String) {
    files += url
  }
}

/** The id and name of a file set and the ids of the file sets it depends on (its parent contexts). */
class SpringFileSetData(val id: String, val name: String) {
  val dependencies: MutableList<String> = mutableListOf()

  fun addDependency(id: String) {
    dependencies += id
  }
}

class SpringFacetType : FacetType<SpringFacet, Any?>("Spring") {
  override fun createFacet(module: Module, name: String, underlyingFacet: Facet<*>?): SpringFacet = SpringFacet(this, module, name)
}

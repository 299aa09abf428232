/*
 * Turns an external-system facet description of type "spring" into one Spring facet, which process
 * returns as a single-element list. Each entry of the "contexts" list becomes a file set whose id
 * and name are both the entry's "name". A string "parent" is added to that set as a dependency.
 * The set's files come from "file", which may be one path or a list of paths, and each path is
 * turned into a URL.
 */
package com.intellij.spring.facet

import com.intellij.facet.FacetManager
import com.intellij.facet.FacetType
import com.intellij.openapi.externalSystem.service.project.settings.FacetConfigurationImporter
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.util.SmartList

class SpringFacetConfigurationImporter : FacetConfigurationImporter<SpringFacet> {
  override fun canHandle(typeName: String) = "spring" == typeName

  override fun process(module: Module, name: String, cfg: Map<String, Any>, facetManager: FacetManager): Collection<SpringFacet> {
    val facet = facetManager.createFacet(FacetType.findInstance(SpringFacetType::class.java), name, null) as SpringFacet
    (cfg["contexts"] as? List<*>)?.forEach {
      // An entry that is not a map makes this cast throw ClassCastException, which stops
      // processing of all later entries.
      it as Map<*, *>
      // A missing or non-string name gives the empty id, so several such entries share the same
      // id.
      val id = it["name"] as? String ?: ""

      val fileSet = facet.addFileSet(id, id)
      val parent = it["parent"]
      if (parent is String) {
        fileSet.data.addDependency(parent)
      }

      // "file" may hold either a single path or a list of paths
      val files = it["file"]
      if (files is Iterable<*>) {
        // Elements of the list that are not strings are skipped without an error.
        files.asSequence().filterIsInstance<String>().forEach {
          fileSet.addFile(VfsUtilCore.pathToUrl(FileUtil.toSystemIndependentName(it)))
        }
      }
      else if (files is String) {
        fileSet.addFile(VfsUtilCore.pathToUrl(FileUtil.toSystemIndependentName(files)))
      }
    }
    return SmartList(facet)
  }
}

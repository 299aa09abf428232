package com.intellij.spring.boot.run.starters

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.ide.starters.shared.LibraryLink
import com.intellij.microservices.jvm.dependencies.Version
import com.intellij.microservices.jvm.dependencies.VersionRange
import com.intellij.microservices.jvm.starters.WebStarterDependency
import com.intellij.microservices.jvm.starters.WebStarterFrameworkVersion
import com.intellij.openapi.util.Key

/** The BOMs of the starters metadata by id, kept in the server options. */
val BOMS_KEY: Key<Map<String, SpringBootBomBean>> = Key.create("spring.boot.starters.boms")

class SpringBootVersion(id: String, title: String, val version: Version, isDefault: Boolean) : WebStarterFrameworkVersion(id, title, isDefault)

data class SpringBootCoordinates(val groupId: String, val artifactId: String, val version: String?, val scope: String?, val bom: String?)

class SpringBootStarterDependency(
  id: String, name: String, description: String?, links: List<LibraryLink>, alreadyExists: Boolean,
  val compatibilityRange: VersionRange?, val facets: List<String>, val coordinates: SpringBootCoordinates,
) : WebStarterDependency(id, name, description, links, alreadyExists)

/** A BOM of the starters metadata; its first mapping whose range holds the Boot version gives its coordinates. */
data class SpringBootBomBean(
  var groupId: String? = null,
  var artifactId: String? = null,
  var version: String? = null,
  var compatibilityRange: String? = null,
  var mappings: List<SpringBootBomBean> = emptyList(),
) {
  fun applyMappings(bootVersion: Version) {
    // Mappings are tried in order and the first whose range holds the version wins. A mapping with
    // a null or unparsable range never matches. With no match, the bean is left unchanged.
    val mapping = mappings.firstOrNull { parseRange(it.compatibilityRange)?.match(bootVersion) == true } ?: return
    // A field that the mapping leaves null keeps the BOM's own value.
    mapping.groupId?.let { groupId = it }
    mapping.artifactId?.let { artifactId = it }
    mapping.version?.let { version = it }
  }
}

/** The range "[low,high)" (a bracket includes its bound) or a lone version and all above it; null for none or a bad one. */
fun parseRange(text: String?): VersionRange? {
  val range = text?.trim()?.takeIf { it.isNotEmpty() } ?: return null
  return try {
    // A lone version is an inclusive lower bound: "3.0.0" holds 3.0.0 and everything above it.
    if (range[0] != '[' && range[0] != '(') return VersionRange(Version.parse(range), true, null, false)
    // Drops the two brackets and splits at the comma: "[3.0.0,3.4.0)" gives 3.0.0 included and
    // 3.4.0 excluded.
    val bounds = range.substring(1, range.length - 1).split(',')
    // Any count other than two bounds gives null, and so does a bound that does not parse.
    if (bounds.size != 2) null else VersionRange(Version.parse(bounds[0]), range[0] == '[', Version.parse(bounds[1]), range.last() == ']')
  }
  catch (_: Version.InvalidVersionException) {
    null
  }
}

/** The member [name], or null when it is missing or JSON null. */
fun JsonNode.getNullable(name: String): JsonNode? = get(name)?.takeUnless { it.isNull }

/** The file of the fallback starters metadata for the Boot [version] that the fallback listing names. */
fun getFallbackMetadataName(version: String): String = "metadata-$version.json"

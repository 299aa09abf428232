/*
 * Builds the Spring Boot starter catalog for one existing module by fetching starter metadata from
 * a server. If the metadata's platform compatibility range excludes the module's Spring Boot
 * version, a fallback metadata file chosen by version replaces it. Each dependency entry is
 * deserialized into a bean, filtered by its own range, rewritten by its first matching mapping and
 * adjusted by a per-id customizer. It is also flagged when the module or a related module already
 * has the jar. BOMs are parsed from the same document and attached to the returned server options
 * under BOMS_KEY.
 */
package com.intellij.spring.boot.run.starters

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.intellij.ide.starters.shared.LibraryLink
import com.intellij.ide.starters.shared.LibraryLinkType
import com.intellij.ide.starters.shared.StarterWizardSettings
import com.intellij.java.library.JavaLibraryUtil
import com.intellij.microservices.jvm.dependencies.FrameworkModuleBuilder
import com.intellij.microservices.jvm.dependencies.Version
import com.intellij.microservices.jvm.dependencies.VersionRange
import com.intellij.microservices.jvm.starters.WebStarterContext
import com.intellij.microservices.jvm.starters.WebStarterDependencyCategory
import com.intellij.microservices.jvm.starters.WebStarterFrameworkVersion
import com.intellij.microservices.jvm.starters.WebStarterServerOptions
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.registry.Registry
import com.intellij.spring.boot.initializr.SpringInitializrModuleBuilder
import com.intellij.spring.boot.run.SpringBootRunBundle
import com.intellij.spring.boot.run.starters.customizers.CUSTOMIZERS
import java.io.IOException
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class SpringBootStartersModuleBuilder(
  private val module: Module,
  private val springBootVersion: String,
  private val relatedModules: List<Module>
) : SpringInitializrModuleBuilder(), FrameworkModuleBuilder {

  /**
   * The setting applies to every treeToValue call below, so it also covers nested mappings and
   * link objects.
   */
  init {
    // tolerate metadata fields that the beans don't declare
    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
  }

  /**
   * Availability is exact string equality between the title and the version given to the
   * constructor.
   */
  override fun isVersionAvailable(frameworkVersion: WebStarterFrameworkVersion): Boolean {
    return frameworkVersion.title == springBootVersion
  }

  /**
   * Dependencies and BOMs are both read from whichever document is chosen, so the two always come
   * from the same source.
   */
  override fun loadServerOptions(serverUrl: String): WebStarterServerOptions {
    val metadata = loadMetadata(serverUrl)

    val compatibilityRange = getCompatibilityRange(metadata)
    val bootVersion = Version.parse(springBootVersion)
    // A null range, meaning the server metadata declares none, keeps the server metadata; only a
    // range that excludes bootVersion costs the extra fallback requests.
    val fallbackMetadata = if (compatibilityRange != null && !compatibilityRange.match(bootVersion)) {
      getFallbackMetadata(bootVersion)
    } else metadata

    val dependencyCategories = parseDependencies(fallbackMetadata, bootVersion)
    // The option list offers just this one version, built from the constructor's version string.
    val frameworkVersion = SpringBootVersion(springBootVersion, springBootVersion, bootVersion, true)
    return WebStarterServerOptions(
      listOf(frameworkVersion),
      dependencyCategories
    ).apply {
      // store the BOMs in the options' user data
      putUserData(BOMS_KEY, parseBoms(fallbackMetadata, bootVersion))
    }
  }

  private fun loadMetadata(serverUrl: String): JsonNode {
    val mimeType = "application/json"
    // The registry path is concatenated directly to the server URL with no separator added.
    val path = Registry.get("spring.boot.starter.metadata.config.url.path").asString()
    return loadJsonData(serverUrl + path, mimeType)
  }

  private fun getCompatibilityRange(metadata: JsonNode): VersionRange? {
    val value = metadata.getNullable("configuration")
      ?.getNullable("env")
      ?.getNullable("platform")
      ?.getNullable("compatibilityRange")
      ?.asText()
    return parseRange(value)
  }

  /**
   * Categories come from dependencies.content. A category without content yields an empty list,
   * and it is still added even when every entry is filtered out.
   */
  private fun parseDependencies(metadata: JsonNode, bootVersion: Version): List<WebStarterDependencyCategory> {
    val categories = metadata.getNullable("dependencies")?.getNullable("content")

    return buildList {
      categories?.forEach { category ->
        val title = category.getNullable("name")?.asText().orEmpty()
        // A bean that deserializes to null aborts the whole load with IllegalArgumentException
        // instead of skipping that entry.
        val dependencies = category.getNullable("content")?.map { dependency ->
          objectMapper.treeToValue(dependency, SpringBootDependencyBean::class.java)
            ?: throw IllegalArgumentException("Failed to parse dependencies")
        }?.mapNotNull {
          convertDependencyBean(it, bootVersion)
        } ?: emptyList()
        add(WebStarterDependencyCategory(title, dependencies))
      }
    }
  }

  /**
   * Returns null, which drops the dependency, when the id is missing or is "native", when the
   * top-level range excludes bootVersion, when coordinates are incomplete after mappings, or when
   * the name is missing.
   */
  private fun convertDependencyBean(bean: SpringBootDependencyBean, bootVersion: Version): SpringBootStarterDependency? {
    val id = bean.id ?: return null

    if ("native" == id) return null // the native starter is skipped

    // This range is read before applyMappings, so only the top-level range filters; mapping ranges
    // only select overrides. The top-level range is also the one passed into the result.
    val compatibilityRange = bean.parseCompatibilityRange()
    if (compatibilityRange != null && !compatibilityRange.match(bootVersion)) {
      return null // skip starters that do not match the current version
    }

    bean.applyMappings(bootVersion)
    // Coordinates are built after mappings so that a mapped groupId, artifactId, version, scope or
    // bom takes effect.
    var coordinates = bean.getCoordinates() ?: return null

    // The customizer lookup and the returned dependency use the id read before mappings were
    // applied.
    coordinates = CUSTOMIZERS[id]?.let {
      ReadAction.compute<SpringBootCoordinates, RuntimeException> {
        it.customizeMetadata(module, coordinates)
      }
    } ?: coordinates

    val mavenId = "${coordinates.groupId}:${coordinates.artifactId}"
    // Reading library state from the project model runs inside a read action. The module itself is
    // checked first, and related modules are only checked if it lacks the jar.
    val alreadyExists = ReadAction.compute<Boolean, RuntimeException> {
      JavaLibraryUtil.hasLibraryJar(module, mavenId) || relatedModules.any { JavaLibraryUtil.hasLibraryJar(it, mavenId) }
    }

    // A null or unrecognized rel becomes WEBSITE, and a missing href becomes an empty string.
    val links = bean.links.map { link ->
      val type = when (link.rel) {
        "reference" -> LibraryLinkType.REFERENCE
        "guide" -> LibraryLinkType.GUIDE
        else -> LibraryLinkType.WEBSITE
      }
      LibraryLink(type, link.href.orEmpty(), link.description)
    }

    return SpringBootStarterDependency(id, bean.name ?: return null, bean.description, links, alreadyExists, compatibilityRange, bean.facets,
                                       coordinates)
  }

  /**
   * BOMs come from configuration.env.boms. Each BOM has applyMappings called in place with the
   * current version, and a missing env gives an empty map.
   */
  private fun parseBoms(metadata: JsonNode, bootVersion: Version): Map<String, SpringBootBomBean> {
    val env = metadata
      .getNullable("configuration")
      ?.getNullable("env")
      ?.let {
        objectMapper.treeToValue(it, SpringBootEnvBean::class.java)
        ?: throw IllegalArgumentException("Failed to parse dependencies")
      }

    return env?.boms?.onEach {
      it.value.applyMappings(bootVersion)
    } ?: emptyMap()
  }

  /**
   * Resolving the file takes two requests: one for the version list and one for the chosen
   * metadata file.
   */
  private fun getFallbackMetadata(bootVersion: Version): JsonNode {
    val version = getVersionSuffix(bootVersion)

    val url = fallbackHost + "/spring-boot/starters/" + getFallbackMetadataName(version)
    return loadJsonData(url, "application/json")
  }

  /**
   * Picks the newest listed version that is not above bootVersion. The list must be in ascending
   * order for the reversed scan to find that version. Example: with versions
   * ["2.7.0","3.0.0","3.2.0"] and boot version 3.1.5, the scan rejects 3.2.0 and returns "3.0.0".
   */
  private fun getVersionSuffix(bootVersion: Version): String {
    val url = fallbackHost + "/spring-boot/starters/metadata-versions.json"
    val data = loadJsonData(url, "application/json")
    val versions = data.getNullable("versions")
                   ?: throw IOException(SpringBootRunBundle.message("spring.boot.generate.starters.fail.to.retrieve.versions"))


    // Iterate from the highest to lowest version while this version is greater or equal current
    for (version in versions.asSequence().toList().asReversed()) {
      // Non-text entries and unparseable versions are skipped rather than failing the lookup.
      val text = version.textValue() ?: continue
      try {
        val testVersion = Version.parse(text)
        if (bootVersion >= testVersion) return text // We found a version that should be compatible
      }
      catch (_: Version.InvalidVersionException) {
      }
    }

    // Reached when every listed version is above bootVersion or none could be parsed.
    throw IOException(SpringBootRunBundle.message("spring.boot.generate.starters.version.not.supported", bootVersion.displayText()))
  }

  /**
   * Only the boms map is declared; other env fields are dropped because unknown properties are
   * ignored.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private data class SpringBootEnvBean(
    var boms: Map<String, SpringBootBomBean> = emptyMap()
  )

  /**
   * Entries in mappings share this same shape, and their non-null fields override the outer bean's
   * values.
   */
  private data class SpringBootDependencyBean(
    var name: String? = null,
    var id: String? = null,
    var description: String? = null,
    var links: List<SpringBootDependencyLinkBean> = emptyList(),
    var facets: List<String> = emptyList(),

    //coordinates
    var groupId: String? = null,
    var artifactId: String? = null,
    var scope: String? = null,

    // version-dependent properties: compatibilityRange can exist here and in mappings
    var version: String? = null,
    var bom: String? = null,
    var compatibilityRange: String? = null,
    var mappings: List<SpringBootDependencyBean> = emptyList(),
  ) {

    /**
     * Returns null if groupId or artifactId is missing, while version, scope and bom may stay
     * null.
     */
    fun getCoordinates(): SpringBootCoordinates? {
      return SpringBootCoordinates(
        groupId ?: return null,
        artifactId ?: return null,
        version,
        scope,
        bom
      )
    }

    fun parseCompatibilityRange(): VersionRange? {
      return parseRange(compatibilityRange)
    }

    /**
     * Mutates this bean in place. A mapping without a range never applies, and compatibilityRange,
     * links and facets are never overridden.
     */
    fun applyMappings(bootVersion: Version) {
      for (mapping in mappings) {
        val mappingCompatibilityRange = mapping.parseCompatibilityRange()
        if (mappingCompatibilityRange != null && mappingCompatibilityRange.match(bootVersion)) {
          mapping.name?.let { name = it }
          mapping.id?.let { id = it }
          mapping.description?.let { description = it }
          mapping.groupId?.let { groupId = it }
          mapping.artifactId?.let { artifactId = it }
          mapping.scope?.let { scope = it }
          mapping.version?.let { version = it }
          mapping.bom?.let { bom = it }
          break // Only load the first matched mapping
        }
      }
    }
  }

  private data class SpringBootDependencyLinkBean(
    var rel: String? = null,
    var href: String? = null,
    var description: String? = null,
  )

  /**
   * Returns the inherited wizard settings unchanged.
   */
  override fun getSettings(): StarterWizardSettings {
    return this.starterSettings
  }

  /**
   * Returns the inherited starter context unchanged.
   */
  override fun getContext(): WebStarterContext {
    return this.starterContext
  }
}

/*
 * Reads the config keys and groups that Spring Boot metadata JSON files declare in a module, and
 * answers lookups over them. readMetadata parses each file's "groups" and "properties" arrays and
 * resolves a group's type and a key's source field to PSI classes and fields. metadata caches that
 * result per module, and every public getter reads through it. getGroupForKey and
 * getAllKeysForGroup match keys to groups by the key's source type and a dotted name prefix. A key
 * that this manager did not read never has a group.
 */
package com.intellij.spring.boot.application.metadata

import com.intellij.json.psi.JsonArray
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.microservices.jvm.config.MetaConfigKey
import com.intellij.microservices.jvm.config.MetaConfigKeyManager
import com.intellij.openapi.module.Module
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiType
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager

/**
 * Both names are looked up by file name anywhere in the module scope, not only under META-INF.
 */
private val METADATA_FILES = listOf("spring-configuration-metadata.json", "additional-spring-configuration-metadata.json")

/** A group of config keys: its name prefixes its keys, its type is the class that holds them. */
data class SpringBootConfigKeyGroup(val name: String?, val type: String?, val declaration: PsiElement?)

/**
 * The config keys and groups of a module, as the Spring Boot metadata files of the module
 * (`META-INF/spring-configuration-metadata.json` and `additional-spring-configuration-metadata.json`) declare them.
 */
class SpringBootApplicationMetaConfigKeyManager : MetaConfigKeyManager() {
  // Holds the keys and groups of all of a module's metadata files, in file and entry order;
  // entries repeated across files are all kept.
  private class Metadata(val keys: List<SpringBootMetaConfigKey>, val groups: List<SpringBootConfigKeyGroup>)

  // declaration is the matching field of sourceType when one is found, else the JSON property
  // object itself, and declarationResolveResult says which of the two it is.
  private class SpringBootMetaConfigKey(
    override val name: String, val sourceType: String?, override val defaultValue: String?,
    override val declaration: PsiElement, override val declarationResolveResult: MetaConfigKey.DeclarationResolveResult,
  ) : MetaConfigKey {
    /**
     * Description, type, access type and item hint are not read from the metadata, so these four
     * are null for every key.
     */
    override val description: String? get() = null
    override val type: PsiType? get() = null
    override val accessType: MetaConfigKey.AccessType? get() = null
    override val itemHint: MetaConfigKey.ItemHint? get() = null
  }

  override fun getAllMetaConfigKeys(module: Module): List<MetaConfigKey> = metadata(module).keys

  fun getAllMetaConfigGroups(module: Module): List<SpringBootConfigKeyGroup> = metadata(module).groups

  /** The group of [key]'s source type whose name is the longest prefix of the key's name. */
  fun getGroupForKey(module: Module, key: MetaConfigKey): SpringBootConfigKeyGroup? {
    // Only keys of this manager's own class carry a sourceType; any other key, or a key without
    // "sourceType", gets null.
    val sourceType = (key as? SpringBootMetaConfigKey)?.sourceType ?: return null
    // Example: for key "server.tomcat.max-threads" with groups "server" and "server.tomcat" of the
    // same type, both match and the longer "server.tomcat" wins; the added "." keeps group
    // "server" from matching "serverx.port".
    return getAllMetaConfigGroups(module)
      .filter { it.type == sourceType && it.name != null && key.name.startsWith(it.name + ".") }
      .maxByOrNull { it.name!!.length }
  }

  /** The keys of the group [groupName], or null when the module has no such group. */
  fun getAllKeysForGroup(module: Module, groupName: String): List<MetaConfigKey>? {
    // Returning null rather than an empty list tells an unknown group apart from a known group
    // that has no keys.
    if (getAllMetaConfigGroups(module).none { it.name == groupName }) return null
    // Each key counts only for its longest matching group, so keys of a nested group are not
    // returned for the outer group; getGroupForKey runs once per key.
    return getAllMetaConfigKeys(module).filter { getGroupForKey(module, it)?.name == groupName }
  }

  // The value is cached on the module and dropped whenever the PSI modification count changes, so
  // any PSI change in the project rereads every metadata file.
  private fun metadata(module: Module): Metadata = CachedValuesManager.getManager(module.project).getCachedValue(module) {
    CachedValueProvider.Result.create(readMetadata(module), PsiManager.getInstance(module.project).modificationTracker)
  }

  private fun readMetadata(module: Module): Metadata {
    val keys = ArrayList<SpringBootMetaConfigKey>()
    val groups = ArrayList<SpringBootConfigKeyGroup>()
    for (virtualFile in METADATA_FILES.flatMap { FilenameIndex.getVirtualFilesByName(it, module.moduleScope) }) {
      // A file whose PSI is not a JsonFile with an object at top level is skipped.
      val root = (PsiManager.getInstance(module.project).findFile(virtualFile) as? JsonFile)?.topLevelValue as? JsonObject ?: continue
      for (group in root.entries("groups")) {
        val type = group.string("type")
        // A group without a string "name" is kept with a null name, and getGroupForKey never
        // matches it; a type that does not resolve leaves declaration null.
        groups += SpringBootConfigKeyGroup(group.string("name"), type, type?.let { findClass(module, it) })
      }
      for (property in root.entries("properties")) {
        // A property without a string "name" is dropped.
        val name = property.string("name") ?: continue
        val sourceType = property.string("sourceType")
        // A string default is unquoted; any other JSON value keeps its source text, so 8080
        // becomes "8080" and true becomes "true".
        val default = property.findProperty("defaultValue")?.value?.let { (it as? JsonStringLiteral)?.value ?: it.text }
        // The key's field in its source type: "server.max-http-size" is the field maxHttpSize
        val field = sourceType?.let { findClass(module, it) }?.findFieldByName(
          name.substringAfterLast('.').split('-').joinToString("") { it.replaceFirstChar(Char::uppercase) }.replaceFirstChar(Char::lowercase), true)
        // The true passed to findFieldByName searches superclasses too; when no field is found,
        // the key points at its JSON property object instead.
        keys += if (field != null) SpringBootMetaConfigKey(name, sourceType, default, field, MetaConfigKey.DeclarationResolveResult.PROPERTY)
        else SpringBootMetaConfigKey(name, sourceType, default, property, MetaConfigKey.DeclarationResolveResult.JSON)
      }
    }
    return Metadata(keys, groups)
  }

  // Searches the module, its dependencies and its libraries, leaving out test scope.
  private fun findClass(module: Module, name: String): PsiClass? =
    JavaPsiFacade.getInstance(module.project).findClass(name, module.getModuleWithDependenciesAndLibrariesScope(false))

  // A missing member, a value that is not an array, and items that are not objects all yield
  // nothing.
  private fun JsonObject.entries(name: String): List<JsonObject> = (findProperty(name)?.value as? JsonArray)?.valueList.orEmpty().filterIsInstance<JsonObject>()

  // A value that is not a string counts as missing, so a numeric "name" drops its entry.
  private fun JsonObject.string(name: String): String? = (findProperty(name)?.value as? JsonStringLiteral)?.value

  companion object {
    /**
     * Returns the first registered extension of this class; first() throws when none is
     * registered.
     */
    @JvmStatic
    fun getInstance(): SpringBootApplicationMetaConfigKeyManager =
      EP_NAME.extensionList.filterIsInstance<SpringBootApplicationMetaConfigKeyManager>().first()
  }
}

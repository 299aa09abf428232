/*
 * Builds a logical structure tree for Spring Boot application properties. Each property is matched
 * against the module's Spring Boot config key metadata, split into profile sections at each
 * profile activation key, and placed under config key groups. groupProperties first collects the
 * metadata keys whose names occur in the input. It then either groups the whole list at once or
 * cuts it into profile sections. groupOneProfileProperties uses findGroupForKey to build one
 * section's nodes: sorted group nodes first, then sorted ungrouped properties.
 */
package com.intellij.spring.boot.application.structure

import com.intellij.ide.structureView.logical.LogicalStructureElementsProvider
import com.intellij.microservices.jvm.config.MetaConfigKey
import com.intellij.microservices.jvm.config.RelaxedNames
import com.intellij.openapi.module.Module
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.spring.boot.application.metadata.SpringBootApplicationMetaConfigKeyManager
import com.intellij.spring.boot.application.metadata.SpringBootConfigKeyGroup
import com.intellij.spring.boot.model.logical.ApplicationConfigLogicalGroup
import com.intellij.spring.boot.model.logical.ApplicationConfigPropertyLogicalModel
import com.intellij.spring.boot.model.logical.ApplicationPropertiesLogicalSpringProfile

abstract class AbstractApplicationPropertiesLogicalElementsProvider<T>
  : LogicalStructureElementsProvider<T, Any> {
  private val springBootKeyManager = SpringBootApplicationMetaConfigKeyManager.getInstance()

  protected data class Property(
    val key: String?,
    val value: String?,
    val psiElementPointer: SmartPsiElementPointer<*>,
  ) {
    // Relaxed, hyphenated form of the key, used for metadata and group lookups; the raw key is
    // what gets displayed. It is null when the key is null.
    val normalizedKey: String? = key?.let(RelaxedNames::camelCaseToHyphen)
  }

  protected fun groupProperties(module: Module, properties: List<Property>): List<Any> {
    val allKeys = springBootKeyManager.getAllMetaConfigKeys(module)
    // associateBy keeps only the last property for each normalized key, but the map is used here
    // just to test which names are present.
    val propertiesByKey = properties.associateBy { it.normalizedKey }
    val springKeysByNames: MutableMap<String, MetaConfigKey> = mutableMapOf()
    for (key in allKeys) {
      // Keeps only the metadata keys that actually occur, so later lookups stay within the file's
      // names.
      if (propertiesByKey[key.name] != null) {
        springKeysByNames[key.name] = key
      }
    }
    // The check uses the normalized key, because the map is keyed that way.
    return if (propertiesByKey["spring.config.activate.on-profile"] == null)
      groupOneProfileProperties(module, properties, springKeysByNames)
    else groupPropertiesByProfiles(module, properties, springKeysByNames)
  }

  // Each "spring.config.activate.on-profile" key starts a new profile section.
  protected fun groupPropertiesByProfiles(
    module: Module,
    properties: List<Property>,
    springKeysByNames: Map<String, MetaConfigKey>,
  ): List<Any> {
    // A null profile marks properties before the first activation key; those sections are added
    // flat, not wrapped in a profile node.
    var currentProfile: String? = null
    var currentProperties: MutableList<Property> = mutableListOf()
    val result: MutableList<Any> = ArrayList()

    for (property in properties) {
      if (property.key != "spring.config.activate.on-profile") {
        currentProperties += property
        continue
      }
      // Empty sections are skipped. Two activation keys in a row, such as dev then prod, yield no
      // dev node.
      if (currentProperties.isNotEmpty()) {
        val currentProfileGroups = groupOneProfileProperties(module, currentProperties, springKeysByNames)
        if (currentProfile == null) {
          result.addAll(currentProfileGroups)
        }
        else {
          result += ApplicationPropertiesLogicalSpringProfile(currentProfile, currentProfileGroups)
        }
      }
      // A null activation value makes the following section flat, like the leading one.
      currentProfile = property.value
      currentProperties = mutableListOf()
    }
    // The last section has no activation key after it, so it is flushed here.
    if (currentProperties.isNotEmpty()) {
      val currentProfileGroups = groupOneProfileProperties(module, currentProperties, springKeysByNames)
      if (currentProfile == null) {
        result.addAll(currentProfileGroups)
      }
      else {
        result += ApplicationPropertiesLogicalSpringProfile(currentProfile, currentProfileGroups)
      }
    }
    return result
  }

  private fun groupOneProfileProperties(
    module: Module,
    properties: List<Property>,
    springKeysByNames: Map<String, MetaConfigKey>,
  ): MutableList<Any> {
    val groupsByTypes: LinkedHashMap<Any?, ApplicationConfigLogicalGroup> = linkedMapOf()
    val propertiesWithoutGroup: LinkedHashMap<String, Property> = linkedMapOf()
    for (property in properties) {
      // Properties with a null key are dropped from the tree.
      val keyName = property.normalizedKey ?: continue
      val springKey = springKeysByNames[keyName]

      val springGroup = findGroupForKey(springKey, keyName, module)

      if (springGroup == null) {
        // Keyed by normalized name, so a later duplicate replaces the earlier value but keeps its
        // position.
        propertiesWithoutGroup[keyName] = property
      }
      else {
        // Groups are keyed by their type (by their name when they have none), so two groups sharing
        // a type merge into one node; the first group seen supplies its name and declaration.
        val logicalGroup = groupsByTypes.getOrPut(springGroup.type ?: springGroup.name) {
          val classPointer = springGroup.declaration?.let { SmartPointerManager.createPointer(it) }
          ApplicationConfigLogicalGroup(module, springGroup.name, classPointer, mutableListOf())
        }
        // Strips the group prefix from the raw key. For example, prefix "server" turns
        // "server.port" into child "port". A key not starting with the prefix stays whole.
        val groupPrefix = logicalGroup.prefix?.let { "$it." } ?: ""
        (logicalGroup.children as MutableList<ApplicationConfigPropertyLogicalModel>).add(ApplicationConfigPropertyLogicalModel(
          property.key!!.removePrefix(groupPrefix), property.value, property.psiElementPointer
        ))
      }
    }
    // Groups without a prefix are left out here; their children are merged below with the
    // ungrouped keys.
    val result: MutableList<Any> = groupsByTypes.values.asSequence()
      .filter { logicalGroup -> logicalGroup.prefix != null }
      .sortedBy { it.prefix }
      .toMutableList()
    // Ungrouped properties, plus the children of prefix-less groups, form the flat list after the
    // group nodes.
    val keyWithoutGroup: MutableList<ApplicationConfigPropertyLogicalModel> = propertiesWithoutGroup.values
      .mapNotNull { property ->
        property.key?.let { ApplicationConfigPropertyLogicalModel(it, property.value, property.psiElementPointer) }
      }.toMutableList()
    groupsByTypes.values.filter { it.prefix == null }.forEach {
      keyWithoutGroup.addAll(it.children)
    }
    // Sorted by name, so grouped nodes come first and then all loose keys in alphabetical order.
    if (keyWithoutGroup.size > 1) {
      keyWithoutGroup.sortBy { it.name }
    }
    result.addAll(keyWithoutGroup)
    return result
  }

  // Without a direct group, falls back to the group with the longest name prefixing the key.
  private fun findGroupForKey(
    key: MetaConfigKey?,
    keyName: String,
    module: Module,
  ): SpringBootConfigKeyGroup? {
    // The direct metadata group wins when the key is known.
    val springGroup = key?.let {
      springBootKeyManager.getGroupForKey(module, it)
    }
    if (springGroup != null) return springGroup
    var maxLength = 0
    var maxSimilarGroup: SpringBootConfigKeyGroup? = null
    for (group in springBootKeyManager.getAllMetaConfigGroups(module)) {
      val name = group.name ?: continue
      // Only strictly longer names replace the current best, so ties keep the first group
      // returned. For example, for key "spring.datasource.url", group "spring.datasource" (17
      // characters) beats "spring" (6).
      if (name.length <= maxLength) continue
      // The trailing dot keeps "spring.data" from matching "spring.datasource.url".
      val groupPrefix = "$name."
      if (keyName.startsWith(groupPrefix)) {
        maxLength = name.length
        maxSimilarGroup = group
      }
    }
    return maxSimilarGroup
  }
}

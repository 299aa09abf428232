/*
 * Builds, for each module, a map from YAML file name to JPA-style properties taken from framework
 * configuration keys. It scans YAML files in the module and its dependencies and keeps those whose
 * top-level mapping holds at least one known framework key. For each kept file, every known dotted
 * key is resolved by walking nested mappings, its value is flattened to one line, default URL
 * values are substituted, and the key is renamed to JPA notation. The result is cached per module
 * and rebuilt whenever YAML PSI changes.
 */
package com.intellij.jpa.yaml

import com.intellij.jpa.PersistenceUnitPropertiesProvider
import com.intellij.jpa.model.implicit.FrameworkSpecificUnitOptions
import com.intellij.jpa.model.implicit.substituteDefaultUrlValues
import com.intellij.jpa.model.implicit.toJpaNotation
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.jetbrains.yaml.YAMLFileType
import org.jetbrains.yaml.YAMLLanguage
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLScalarText
import org.jetbrains.yaml.psi.YAMLValue
import java.util.ArrayDeque
import java.util.Properties
import java.util.Queue

class YamlUnitPropertiesProvider : PersistenceUnitPropertiesProvider {

    companion object {
        private const val ANY_NAME = "*"
    }

    override fun getPropertyProfiles(module: Module): Map<String, Properties> {
        return CachedValuesManager.getManager(module.project).getCachedValue(module) {
            CachedValueProvider.Result.create(getSuitableFiles(module).map { topLevelMapping ->
                val fileName = topLevelMapping.containingFile.name
                // Keys whose substituted value is null are dropped here, because Properties, being
                // a Hashtable, rejects null values in putAll.
                val filteredProperties = collectPropertyKeysToValues(topLevelMapping)
                    .filterValues { it != null }
                val properties = Properties()
                properties.putAll(filteredProperties)
                return@map fileName to properties
            }.toMap(), getYamlModificationTracker(module.project))
        }
    }

    private fun getSuitableFiles(module: Module): List<YAMLMapping> {
        return FileTypeIndex.getFiles(YAMLFileType.YML, GlobalSearchScope.moduleWithDependenciesScope(module)).asSequence()
            .filter { it.isValid }
            .mapNotNull { PsiManager.getInstance(module.project).findFile(it)?.viewProvider?.getPsi(YAMLLanguage.INSTANCE) as? YAMLFile }
            .mapNotNull { it.documents.firstOrNull()?.topLevelValue as? YAMLMapping }
            .filter { hasAnySuitableKey(it) }
            .toList()
    }

    private fun hasAnySuitableKey(yamlMapping: YAMLMapping): Boolean {
        return FrameworkSpecificUnitOptions.allKeyValuesSet.keys.any { findElementByKeyParts(yamlMapping, it) != null }
    }

    private fun collectPropertyKeysToValues(node: YAMLMapping): Map<String, String?> {
        return FrameworkSpecificUnitOptions.allKeyValuesSet.keys.asSequence().mapNotNull { frameworkSpecificKey ->
            val valueElement = findElementByKeyParts(node, frameworkSpecificKey) ?: return@mapNotNull null
            val valueAsString = asSingleLineString(valueElement)
            // The module is looked up from the PSI element itself, so substitution follows the
            // module that owns the file rather than the module being queried.
            val valueWithSubstitutedVariables = valueAsString.substituteDefaultUrlValues(ModuleUtilCore.findModuleForPsiElement(node))
            frameworkSpecificKey.toJpaNotation() to valueWithSubstitutedVariables
        }.toMap()
    }

    private fun findElementByKeyParts(mapping: YAMLMapping, key: String): YAMLPsiElement? {
        val keyParts = ArrayDeque<String>()
        // A key such as "a.b.c" becomes the queue [a, b, c], and the recursive lookup consumes it
        // from the front.
        key.split(".").forEach { keyParts.add(it) }
        return findElementByKey(mapping, keyParts)
    }


    private tailrec fun findElementByKey(mapping: YAMLValue, key: Queue<String>): YAMLPsiElement? {
        // This also returns null when a scalar or sequence is reached while key parts remain, so a
        // partial path never matches.
        if (mapping !is YAMLMapping || key.isEmpty()) return null
        val keyPart = key.poll()
        // ANY_NAME matches the first key of the mapping
        val valueElement = if (keyPart == ANY_NAME) {
            mapping.keyValues.firstOrNull()?.value
        } else {
            mapping.getKeyValueByKey(keyPart)?.value
        }
        return when {
            valueElement == null -> null
            // Each call consumes one part, and only the element for the last part is returned;
            // that element may be a scalar or a nested mapping.
            key.isNotEmpty() -> findElementByKey(valueElement, key)
            else -> valueElement as YAMLPsiElement
        }
    }

    private fun asSingleLineString(value: YAMLPsiElement): String {
        if (value is YAMLScalarText) {
            // Scalars lose every space, tab and newline, so a value folded across lines joins into
            // one token; for example "jdbc:h2: mem" becomes "jdbc:h2:mem". Other elements keep
            // their raw source text, trimmed.
            return value.textValue.replace("\n", "").replace("\t", "").replace(" ", "").trim()
        }
        return value.text.trim()
    }

    private fun getYamlModificationTracker(project: Project): ModificationTracker {
        // This tracker counts only YAML PSI changes, so edits in files of other languages keep the
        // cached map.
        return PsiManager.getInstance(project).modificationTracker.forLanguage(YAMLLanguage.INSTANCE)
    }
}

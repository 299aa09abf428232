/*
 * Finds Ktor configuration keys in a module's YAML config files. The module's YML config files are
 * resolved to YAML PSI files and flattened into a lazy sequence of YAML documents. Both lookups
 * start from that sequence: findKey queries each document through ConfigYamlAccessor, and getKeys
 * gathers every key whose value is not a nested mapping or sequence. Each match is wrapped by
 * KtorYamlProperty as a common property.
 */
package com.intellij.ktor.configurations.yaml.impl.common.searcher

import com.intellij.ktor.configurations.common.file.KtorPropertySearcher
import com.intellij.ktor.configurations.common.file.findConfigFiles
import com.intellij.ktor.configurations.common.property.KtorCommonProperty
import com.intellij.ktor.configurations.meta.key.KtorMetaConfigKeyManager
import com.intellij.ktor.configurations.yaml.impl.common.property.KtorYamlProperty
import com.intellij.microservices.jvm.config.yaml.ConfigYamlAccessor
import com.intellij.openapi.module.Module
import org.jetbrains.kotlin.idea.core.util.toPsiFile
import org.jetbrains.yaml.YAMLFileType
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence

/**
 *  An accessor to a key declaration in Yaml-file
 *
 *  Searches the module's YAML config files.
 */
class KtorYamlPropertySearcher : KtorPropertySearcher<YAMLKeyValue> {
    private fun Module.findConfigFiles(): Sequence<YAMLFile> {
        // Virtual files whose PSI is not a YAMLFile are dropped silently rather than failing the
        // search.
        return findConfigFiles(YAMLFileType.YML).asSequence().mapNotNull { vf -> vf.toPsiFile(project) as? YAMLFile }
    }

    private fun Module.findAllYamlDocuments(): Sequence<YAMLDocument> {
        return findConfigFiles().flatMap { psiFile -> psiFile.documents.asSequence() }
    }

    override fun Module.findKey(key: String): KtorCommonProperty<YAMLKeyValue>? {
        // The sequence is lazy, so documents are read only until one yields a match. That first
        // match wins, and null comes back when no document has the key.
        return findAllYamlDocuments().firstNotNullOfOrNull { document: YAMLDocument ->
            val configKey = ConfigYamlAccessor(document, KtorMetaConfigKeyManager.getInstance())
                .findExistingKey(key) ?: return@firstNotNullOfOrNull null
            KtorYamlProperty.toKtorCommonProperty(configKey)
        }
    }

    override fun Module.getKeys(): Sequence<KtorCommonProperty<YAMLKeyValue>> {
        return findAllYamlDocuments().flatMap { document ->
            val properties = mutableListOf<YAMLKeyValue>()
            // The callback's last expression is properties.add, which returns true for a mutable
            // list. Both branches therefore return true, and every key is visited.
            ConfigYamlAccessor.processAllKeysReversed(document) {
                if (it.hasComplexValue()) return@processAllKeysReversed true
                properties.add(it)
            }

            properties.asSequence().map(KtorYamlProperty::toKtorCommonProperty)
        }
    }

    /**
     * A key with no value is neither a sequence nor a mapping, so it counts as simple and getKeys
     * keeps it.
     */
    private fun YAMLKeyValue.hasComplexValue(): Boolean =
        // DO NOT PROCESS 'key: {child1 ...}' AND 'key: [{child1}, {child2}, ...]'
        this.value is YAMLSequence || this.value is YAMLMapping
}

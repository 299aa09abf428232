/*
 * Wraps each plugin search result as a selectable model and links it to the plugins it requires
 * and the plugins that require it. Links are resolved through a shared Factory cache keyed by
 * plugin id, so lookups reuse existing models. Callbacks registered in init make selecting a
 * plugin select its required plugins, and unselecting it unselect plugins that depend on it.
 * Documentation is fetched lazily from the generator web API.
 */
package com.intellij.ktor.initializr.plugins

import com.intellij.ktor.KtorStarterIcons
import com.intellij.ktor.initializr.KtorGeneratorWebAPI
import com.intellij.ktor.initializr.json.KtorPluginDocumentation
import com.intellij.ktor.initializr.json.KtorPluginSearchResult
import javax.swing.Icon

/**
 * The constructor is private, so models are built only through Factory, which registers each new
 * model under its id.
 */
class KtorPluginModel private constructor(
    private val feature: KtorPluginSearchResult,
    private val allPlugins: List<KtorPluginSearchResult>,
    private val generatorApi: KtorGeneratorWebAPI,
    private val factory: Factory,
) {
    /** True iff this item represents an optional plugin
     *  that can be selected/unselected by users.
     */
    val isRemovable = feature.isRemovable

    val icon: Icon = KtorStarterIcons.Plugin

    val id: String get() = feature.id
    val name: String get() = feature.name
    val shortDescription: String get() = feature.shortDescription
    val vendor: String get() = feature.vendor
    val vendorUrl: String get() = feature.vendorUrl
    val version: String get() = feature.version
    val githubRepo: String? get() = feature.githubLink

    /**
     * Only plugins present in allPlugins are resolved, so a required id missing from that list
     * yields no model.
     */
    private fun findOrCreatePluginModels(predicate: (KtorPluginSearchResult) -> Boolean): List<KtorPluginModel> =
        allPlugins.asSequence().filter(predicate).map { factory.findOrCreate(it, allPlugins) }.toList()

    /**
     * Resolved on first use, such as a select, unselect or recursive lookup, not during
     * construction.
     */
    private val requiredPluginModels by lazy { findOrCreatePluginModels { it.id in feature.requiredPluginIds } }
    private val dependentPluginModels by lazy { findOrCreatePluginModels { feature.id in it.requiredPluginIds } }

    /**
     * distinct drops repeats reached by several paths: if A requires B and C, and both require D,
     * D appears twice before distinct.
     */
    fun findRecursivelyRequiredPlugins(): List<KtorPluginModel> =
        (requiredPluginModels + requiredPluginModels.flatMap { it.findRecursivelyRequiredPlugins() }).distinct()

    fun findRecursivelyDependentPlugins(): List<KtorPluginModel> =
        (dependentPluginModels + dependentPluginModels.flatMap { it.findRecursivelyDependentPlugins() }).distinct()

    /**
     * Any exception from the web call becomes empty documentation, and the result is cached after
     * the first access.
     */
    private val documentation: KtorPluginDocumentation by lazy {
        runCatching {
            generatorApi.getPluginDocumentation(feature.id, feature.version)
        }.getOrNull() ?: KtorPluginDocumentation.emptyDocumentation
    }

    val documentationMarkdownString: String by lazy {
        documentation.toMarkdownString()
    }

    /**
     * Non-removable plugins start out selected.
     */
    var selected: Boolean = !isRemovable

    private val selectCallbacks = mutableListOf<() -> Unit>()
    private val unselectCallbacks = mutableListOf<() -> Unit>()
    fun onSelect(body: () -> Unit) = selectCallbacks.add(body)
    fun onUnselect(body: () -> Unit) = unselectCallbacks.add(body)

    fun changeSelection() = if (selected) unselect() else select()

    private fun select() {
        selected = true
        selectCallbacks.forEach { it() }
    }

    private fun unselect() {
        selected = false
        unselectCallbacks.forEach { it() }
    }

    init {
        onSelect {
            // The selected check stops the cascade at plugins already selected; selecting A, which
            // requires B, selects B and then B's own requirements.
            requiredPluginModels.forEach { if (!it.selected) it.select() }
        }
        onUnselect {
            dependentPluginModels.forEach {
                if (it.selected) {
                    it.unselect()
                }
            }
        }
    }

    class Factory {
        fun create(feature: KtorPluginSearchResult, allPlugins: List<KtorPluginSearchResult>) =
            KtorPluginModel(feature, allPlugins, generatorApi, this).also { model ->
                featureIdToModel[feature.id] = model
            }

        /**
         * Checking the cache first keeps an existing model's selection and callbacks.
         */
        fun findOrCreate(feature: KtorPluginSearchResult, allPlugins: List<KtorPluginSearchResult>) = findById(feature.id) ?: create(feature, allPlugins)

        fun findById(featureId: String) = featureIdToModel[featureId]

        fun clearModels() = featureIdToModel.clear()

        private val featureIdToModel = HashMap<String, KtorPluginModel>()
        private val generatorApi = KtorGeneratorWebAPI.getInstance()

    }
}

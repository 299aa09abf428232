/*
 * Selects Ktor plugin descriptors that can be offered in completion and turns them into install
 * snippets, build dependencies and repositories. getAllAvailablePlugins drops descriptors that
 * need a Gradle or Maven build plugin and splits the rest by server or client target.
 * getInstallablePlugins then filters that result on completionInstallBlock. Content-negotiation
 * add-ons get a generated install(ContentNegotiation) wrapper and a prefixed name.
 * onProjectImportFinished runs a listener once, after a Maven or Gradle import finishes.
 */
package com.intellij.ktor.plugins.add

import com.intellij.buildsystem.model.unified.UnifiedCoordinates
import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.buildsystem.model.unified.UnifiedDependencyRepository
import com.intellij.ktor.initializr.json.BuildSystemDependency
import com.intellij.ktor.initializr.json.KtorPluginDescriptor
import com.intellij.ktor.initializr.json.MavenRepository
import com.intellij.ktor.initializr.json.PluginTarget
import com.intellij.ktor.initializr.json.Position
import com.intellij.openapi.Disposable
import com.intellij.openapi.externalSystem.util.ExternalSystemUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.operation.core.whenOperationFinished
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.ConcurrencyUtil
import org.jetbrains.idea.maven.project.MavenProjectsManager
import org.jetbrains.kotlin.idea.base.util.runWhenSmart
import org.jetbrains.plugins.gradle.util.getGradleProjectReloadOperation

internal const val APPLICATION_PLUGIN_FQNAME = "io.ktor.server.application.ApplicationPlugin"

internal const val APPLICATION_FEATURE_FQNAME = "io.ktor.application.ApplicationFeature"

internal const val KTOR_PLUGIN_ID = "intellij.ktor"

internal fun getAllAvailablePlugins(module: Module): KtorPlugins {
    // Keeps only descriptors whose Gradle and Maven install sections list no build plugins; a
    // missing section counts as empty.
    val descriptors = KtorPluginsService
        .getPluginDescriptors(module)
        .filter { descriptor ->
            descriptor.gradleInstall?.plugins.isNullOrEmpty() && descriptor.mavenInstall?.plugins.isNullOrEmpty()
        }
    // Descriptors with any other target land in neither list.
    val serverPlugins = descriptors.filter { it.pluginTarget == PluginTarget.SERVER }
    val clientPlugins = descriptors.filter { it.pluginTarget == PluginTarget.CLIENT }
    return KtorPlugins(serverPlugins = serverPlugins, clientPlugins = clientPlugins)
}

internal fun getInstallablePlugins(module: Module): KtorPlugins {
    return getAllAvailablePlugins(module)
        .filter { it.completionInstallBlock != null }
}

private val KtorPluginDescriptor.serializationTemplate: String?
    get() = this.installRecipe?.templates?.firstOrNull { it.position == Position.SERIALIZATION.string }?.text

/**
 * True when the install block is missing or empty and a template exists at the serialization
 * position.
 */
private val KtorPluginDescriptor.isContentNegotiationAddon: Boolean
    get() = installRecipe?.installBlock.isNullOrEmpty() && serializationTemplate != null

internal val KtorPluginDescriptor.completionName: String
    get() {
        // For an add-on named "Jackson", the completion name is "ContentNegotiation: Jackson".
        if (isContentNegotiationAddon) {
            return "ContentNegotiation: $pluginName"
        }
        return pluginName
    }

internal val KtorPluginDescriptor.completionInstallBlock: String?
    get() {
        return if (isContentNegotiationAddon) {
            """
        install(ContentNegotiation) {
          $serializationTemplate
        }
        """.trimIndent()
        } else {
            val installBlock = installRecipe?.installBlock
            val templateInstallBlock =
                installRecipe?.templates?.firstOrNull { it.position == Position.INSIDE_APPLICATION_MODULE.string && it.isRequired }?.text
            // An empty install block falls back to the first required template for the application
            // module; if neither exists the result is null, so getInstallablePlugins leaves the
            // plugin out.
            if (installBlock.isNullOrEmpty()) templateInstallBlock else installBlock
        }
    }

internal fun List<KtorPluginDescriptor>.extractDependenciesFromPlugins() =
    flatMap { pluginDescriptor -> pluginDescriptor.dependencies }.map { it.toUnifiedDependency() }

internal fun List<KtorPluginDescriptor>.extractRepositoriesFromPlugins() =
    mapNotNull { pluginDescriptor -> pluginDescriptor.mavenInstall?.repositories }.flatten().map { it.toUnifiedRepository() }

private const val CONSTANT_KTOR_VERSION = "\$ktor_version"

/**
 * Every dependency is added with the "implementation" configuration.
 */
private fun BuildSystemDependency.toUnifiedDependency(): UnifiedDependency =
    UnifiedDependency(UnifiedCoordinates(group, artifact, evaluateVersion(this)), "implementation")

/**
 * A set versionValue wins; otherwise the "$ktor_version" placeholder gives null, so no explicit
 * version is written, and any other version string is kept as is.
 */
private fun evaluateVersion(dependency: BuildSystemDependency) =
    dependency.versionValue ?: (if (dependency.version == CONSTANT_KTOR_VERSION) null else dependency.version)


/**
 * The repository id fills both of the first two constructor arguments.
 */
private fun MavenRepository.toUnifiedRepository() = UnifiedDependencyRepository(id, id, url)

internal fun onProjectImportFinished(project: Project, parentDisposable: Disposable, listener: () -> Unit) {
    // A child of parentDisposable, so disposing the parent removes both import listeners before
    // either can fire.
    val disposable = Disposer.newDisposable(parentDisposable, "ImportKtorProjectDisposable")
    // Whichever import (Maven or Gradle) finishes first fires the listener, only once
    val runListener = ConcurrencyUtil.once {
        // Disposing first unregisters both listeners, so the second import to finish no longer
        // reaches runListener.
        Disposer.dispose(disposable)
        // The listener waits until indexing ends and then runs later through
        // ExternalSystemUtil.invokeLater.
        runWhenSmart(project) {
            ExternalSystemUtil.invokeLater(project) {
                listener()
            }
        }
    }
    MavenProjectsManager.getInstance(project).addManagerListener(object : MavenProjectsManager.Listener {
        override fun projectImportCompleted() {
            runListener.run()
        }
    }, disposable)
    getGradleProjectReloadOperation(project, disposable).whenOperationFinished {
        runListener.run()
    }
}

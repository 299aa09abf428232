/*
 * Caches Ktor plugin descriptors keyed by Ktor version string, both in a concurrent map and as one
 * JSON file per version in a temp directory. Construction decodes every readable file in that
 * directory into the map. Lookups run under a read lock and fall back to any entry sharing the
 * base version, while writes hold the write lock and update the map and the file together.
 * checkForUpdates refreshes every version the generator web API lists, at most once per 24 hours,
 * and getOrForceUpdateForVersion fetches one base version only when nothing matching is cached.
 */
package com.intellij.ktor.plugins.add

import com.intellij.codeWithMe.ClientId
import com.intellij.ktor.getKtorServerOrClientVersion
import com.intellij.ktor.initializr.KtorGeneratorWebAPI
import com.intellij.ktor.initializr.json.KtorPluginDescriptor
import com.intellij.ktor.utils.KtorVersionModel
import com.intellij.ktor.utils.KtorVersionSuffix
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.io.FileUtilRt
import java.io.File
import java.nio.file.Files
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Service(Service.Level.APP)
internal class KtorPluginsService {
    private val lock = ReentrantReadWriteLock()
    private val pluginsSerializer = ListSerializer(KtorPluginDescriptor.serializer())
    private val cacheDirectory = File(PathManager.getTempPath(), "ktor-mp-plugins-new/")
    /**
     * File.lastModified returns 0 when the directory is absent, so on a fresh install the first
     * checkForUpdates call sees a stale stamp and refreshes.
     */
    private val lastUpdatedTime = AtomicLong(cacheDirectory.lastModified())
    private val UPDATE_TIME_RATE = 24.toDuration(DurationUnit.HOURS)

    private val ktorPluginsMap: ConcurrentHashMap<String, List<KtorPluginDescriptor>>

    fun getOrForceUpdateForVersion(ktorVersion: KtorVersionModel): List<KtorPluginDescriptor> {
        val computedPlugins = getPluginDescriptors(ktorVersion)
        if (computedPlugins.isNotEmpty()) {
            return computedPlugins
        }

        val ktorGenerator = KtorGeneratorWebAPI.getInstance()
        // The fetch is keyed by base version, and the second lookup below finds it through the
        // base-version fallback even when the requested version string differs.
        updateDescriptorsForVersion(ktorVersion.baseVersion, ktorGenerator)

        return getPluginDescriptors(ktorVersion)
    }

    init {
        val map = buildMap {
            val files = cacheDirectory.listFiles()

            files?.asSequence()
                ?.filter { it.canRead() }
                ?.forEach { file ->
                    val ktorVersion = file.name
                    // A file that fails to read or decode is skipped, leaving that version
                    // uncached until it is fetched again.
                    runCatching {
                        val descriptor = Json.decodeFromString(pluginsSerializer, file.readText())
                        put(ktorVersion, descriptor)
                    }
                }
        }

        ktorPluginsMap = ConcurrentHashMap(map)
    }

    fun checkForUpdates() {
        if (isUpdateNeeded()) {
            return
        }

        val generator = KtorGeneratorWebAPI.getInstance()
        // When the template or its version options are null this returns, but the timestamp was
        // already advanced in isUpdateNeeded, so the next attempt waits another 24 hours.
        val allKtorVersions = generator.settingsTemplate?.ktorVersion?.options ?: return
        for (ktorVersion in allKtorVersions) {
            updateDescriptorsForVersion(ktorVersion.id, generator)
        }
    }

    private fun updateDescriptorsForVersion(ktorVersion: String, generatorApi: KtorGeneratorWebAPI) {
        val descriptors = generatorApi.getPluginDescriptors(ktorVersion)
        updatePluginDescriptors(ktorVersion, descriptors)
    }

    private fun getAllKtorVersions() = ktorPluginsMap.keys().toList()

    // if the exact version is not cached, fall back to any cached version with the same base version
    fun getPluginDescriptors(ktorVersion: KtorVersionModel) = lock.read {
        ktorPluginsMap[ktorVersion.toString()] ?: run {
            // Entry order in a ConcurrentHashMap is unspecified, so when several cached versions
            // share the base version, which one is returned is not fixed.
            ktorPluginsMap.entries.firstOrNull { (version, _) ->
                val versionFromMap = KtorVersionModel.parseVersion(version)
                versionFromMap?.baseVersion == ktorVersion.baseVersion
            }?.value ?: emptyList()
        }
    }

    fun updatePluginDescriptors(ktorVersion: String, descriptors: List<KtorPluginDescriptor>): Unit = lock.write {
        // The map is updated before the file is written, so if the write throws, the map still
        // holds the new list.
        ktorPluginsMap[ktorVersion] = descriptors
        // The file name is the version string itself, which init reads back as the map key.
        val pluginsFile = File(cacheDirectory, ktorVersion)
        val pluginsJson = Json.encodeToString(pluginsSerializer, descriptors)
        FileUtilRt.createParentDirs(pluginsFile)
        Files.newBufferedWriter(pluginsFile.toPath()).use { writer ->
            writer.write(pluginsJson)
        }
    }

    // true when the last refresh is recent enough or another thread has just claimed the refresh
    private fun isUpdateNeeded(): Boolean {
        val oldTime = lastUpdatedTime.get()
        // With a stamp 25 hours old the first test is false and the compareAndSet decides: the one
        // thread that swaps in the current time gets false and does the refresh, while any other
        // sees true and returns.
        return System.currentTimeMillis() - oldTime < UPDATE_TIME_RATE.inWholeMilliseconds ||
                !lastUpdatedTime.compareAndSet(oldTime, System.currentTimeMillis())
    }

    companion object {
        fun getPluginDescriptors(module: Module): List<KtorPluginDescriptor> {
            // Modules with no detectable Ktor version yield an empty list.
            val ktorVersion = getKtorServerOrClientVersion(module) ?: return emptyList()
            return getInstance().getPluginDescriptors(ktorVersion)
        }

        fun getMaxAvailableKtorVersion(): KtorVersionModel? {
            val service = getInstance()

            // Keys that fail to parse or lack a Release suffix are dropped, and the result is null
            // when nothing remains.
            return service.getAllKtorVersions()
                .mapNotNull { KtorVersionModel.parseVersion(it) }
                .filter { it.suffix.kind == KtorVersionSuffix.Kind.Release }
                .maxOrNull()
        }

        fun getInstance(): KtorPluginsService = service<KtorPluginsService>()
    }
}

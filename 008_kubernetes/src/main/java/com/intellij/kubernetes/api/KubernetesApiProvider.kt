/*
 * Reads the kubeconfig files, merges them into the single file kubectl uses, and keeps one API
 * model for each context the project shows. A refresh reads the files on the IO dispatcher and
 * publishes the result as a KubeconfigState. It then removes models whose contexts are no longer
 * configured, adds models for newly configured ones, and emits ADDED, REMOVED or UPDATED events on
 * one shared flow. The first caller of initIfNecessary triggers that first refresh under a mutex.
 * Every later call only re-throws a stored error message. Helper functions at the top detect exec
 * authentication commands, extract a namespace from YAML manifests, and take the path part of a
 * server URL.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.KubernetesApiProviderInterface.KubeconfigState
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.splitApi.ApiModelEventType
import com.intellij.kubernetes.splitApi.ApiModelsChangedEvent
import com.intellij.kubernetes.splitApi.KubernetesApiProviderProxy
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.util.coroutines.childScope
import io.kubernetes.client.util.KubeConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor
import java.net.MalformedURLException
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path

private val LOG: Logger = logger<KubernetesApiProvider>()
const val ALL_NAMESPACES_TOKEN = "Kubernetes.All.Namespaces.Label"

/**
 * Returns the state itself when it has no error message, and otherwise throws it as a
 * KubectlException. NOT_INITIALISED carries a message, so it throws too.
 */
private fun KubeconfigState.throwIfErrorState(): KubeconfigState {
  if (errorMessage == null) return this
  throw KubectlException(errorMessage, null)
}

/**
 * Kubeconfig parse failures are logged as errors, or only as warnings in unit-test mode. Any other
 * exception is logged as a warning, with its stack trace at debug level.
 */
private fun logExceptions(exceptions: List<Exception>) {
  exceptions.forEach { exception ->
    when (exception) {
      is KubernetesKubeConfigParsingException -> {
        if (!ApplicationManager.getApplication().isUnitTestMode)
          LOG.error(exception)
        else
          LOG.warn(exception.message)
      }

      else -> {
        LOG.warnWithDebug("Configuration not loaded: ${exception.message}", exception)
      }
    }
  }
}

/**
 * Returns each known plugin whose command equals a user's exec command and whose arguments are all
 * contained in that user's args. A plugin is added once per matching user, so the result can hold
 * duplicates. Entries that are not maps, or that lack user, exec, a string command or an args
 * list, are skipped. This means an exec entry without args never matches, not even plugins that
 * expect no arguments.
 */
internal fun detectNotInstalledAuthPluginsInConfig(users: List<Any>): List<KubePlugin> {
  val knownPlugins = listOf(
    KubePlugin("aws-iam-authenticator", "aws-iam-authenticator", emptyList(), null, "aws-iam-authenticator"),
    KubePlugin("gcloud", "gcloud", listOf("auth", "print-access-token"), null, "google-cloud-sdk"),
    KubePlugin("az", "az", listOf("account", "get-access-token"), null, "az"),
    KubePlugin("kubelogin", "kubectl", listOf("oidc-login", "get-token"), null, "kubectl-oidc_login"),
    KubePlugin("dex-k8s-authenticator", "dex-k8s-authenticator", emptyList(), null, "dex-k8s-authenticator")
  )

  val installedPlugins = mutableListOf<KubePlugin>()
  for (user in users) {
    if (user !is Map<*, *>) continue

    val userMap = user["user"] as? Map<*, *> ?: continue
    val exec = userMap["exec"] as? Map<*, *> ?: continue

    val command = exec["command"] as? String ?: continue
    val args = exec["args"] as? List<*> ?: continue

    knownPlugins.forEach { plugin ->
      if (command == plugin.command && args.containsAll(plugin.args)) {
        installedPlugins.add(plugin)
      }
    }
  }
  return installedPlugins
}

fun String.toPath(): String? {
  try {
    return URL(this).path.ifBlank { null }
  } catch (e: MalformedURLException) {
    LOG.warnWithDebug("Unable to parse cluster server URL: $this", e)
    return null
  }
}

/**
 * Reads every document of every file and collects the metadata namespace of each map document into
 * a set, adding null for documents without one. The result is null when documents disagree, e.g.
 * {"dev", null}. It is "default" when the set is empty or holds only null.
 */
suspend fun extractNamespaceFromFiles(filesPaths: List<Path>) : String? {
  val yaml = Yaml(SafeConstructor(LoaderOptions()))
  val namespaces = withContext(Dispatchers.IO) {
    // runInterruptible lets cancellation interrupt the blocking file reads.
    runInterruptible {
      filesPaths.asSequence()
        .map { Files.readString(it) } // String
        .flatMap { yaml.loadAll(it) } // Iterable<Any>
        .mapNotNull { it as? Map<*, *> }
        .map { it["metadata"] as? Map<*, *> } // metadata of file
        .map { it?.get("namespace") as? String } // namespace from metadata of file
        .toSet()
       }
    }
  return if (namespaces.size > 1) {
    null
  } else namespaces.singleOrNull() ?: "default"
}

/**
 * The clusters of a project: reads and merges the kubeconfig files, and holds one model for each
 * context the project shows.
 */
class KubernetesApiProvider(override val project: Project, parentCoroutineScope: CoroutineScope) : KubernetesApiProviderInterface {

  sealed class RefreshingFlowState
  data object Refreshed : RefreshingFlowState()
  data object InProgress : RefreshingFlowState()

  /**
   * The provider's own scope: models, refreshes and the refreshing mirror all run in it, and
   * dispose cancels it.
   */
  private val coroutineScope = parentCoroutineScope.childScope("k8s.provider")
  /**
   * Keyed by Context; holds exactly the models currently shown.
   */
  private val models = ConcurrentHashMap<Context, KubernetesApiModel>()
  /**
   * Starts as the NOT_INITIALISED sentinel; initialized compares against that exact instance, so
   * any other state, even an error state, counts as initialized.
   */
  private val state = MutableStateFlow(KubeconfigState.NOT_INITIALISED)
  private val refreshingState = MutableStateFlow<RefreshingFlowState>(Refreshed)
  /**
   * No replay: a subscriber only sees events emitted after it subscribes. Once 64 events are
   * buffered for a slow collector, emit suspends.
   */
  private val contextChanged = MutableSharedFlow<ApiModelsChangedEvent>(replay = 0, extraBufferCapacity = 64)
  /**
   * Serialises the first initialisation so concurrent callers read the files only once.
   */
  private val initMutex = Mutex()
  /**
   * Existing kubeconfig files found by the last read, including files that then failed to parse.
   */
  private var kubeConfigFiles: List<Path> = emptyList()

  /** The current context of the merged kubeconfig. */
  @Volatile
  var currentContextName: String? = null
    private set

  override val kubeconfigFilesState: KubeconfigState get() = state.value
  val kubeconfigStateFlow: StateFlow<KubeconfigState> get() = state
  override val existingContexts: Set<Context> get() = kubeconfigFilesState.getAvailableContexts()
  override val errorMessage: String? get() = kubeconfigFilesState.errorMessage
  override val initialized: Boolean get() = state.value !== KubeconfigState.NOT_INITIALISED
  override val refreshing: RefreshingFlowState get() = refreshingState.value
  /**
   * Mirrors refreshingState as a boolean through a coroutine in the provider's scope; it stops
   * updating once that scope is cancelled.
   */
  override val isRefreshingFlow: StateFlow<Boolean> = MutableStateFlow(false).also { flow ->
    coroutineScope.launch { refreshingState.collect { flow.value = it == InProgress } }
  }

  /**
   * With no context given, returns the model whose context name equals the merged kubeconfig's
   * current context.
   */
  override fun findModel(givenContext: Context?): KubernetesApiModelInterface? =
    if (givenContext != null) models[givenContext] else models.values.firstOrNull { it.currentContextObject.name == currentContextName }

  /**
   * May throw KubectlException from initialisation; otherwise falls back to any shown model when
   * none is for the current context.
   */
  override suspend fun findModelForEditor(): KubernetesApiModelInterface? {
    initIfNecessary()
    return findModel(null) ?: models.values.firstOrNull()
  }

  /**
   * Saves the union of currently configured context keys and the new keys before creating models.
   * A saved key whose context is missing from the current files is therefore dropped. With no
   * saved choice, the current context is saved explicitly. The result holds only newly created
   * models.
   */
  override fun addContexts(contexts: Collection<Context>): Deferred<Set<KubernetesApiModelInterface>> = coroutineScope.async {
    val settings = KubernetesApiProjectSettings.getInstance(project)
    settings.configuredContexts = getConfiguredContexts().map { it.key } .toSet() + contexts.map { it.key }
    contexts.mapNotNull { addModel(it) }.toSet()
  }

  override fun removeContexts(contexts: Collection<Context>): Deferred<Set<KubernetesApiModelInterface>> = coroutineScope.async {
    val settings = KubernetesApiProjectSettings.getInstance(project)
    // Same as adding, with the keys subtracted; the result holds only models that were actually
    // removed.
    settings.configuredContexts = getConfiguredContexts().map { it.key }.toSet() - contexts.map { it.key }.toSet()
    contexts.mapNotNull { removeModel(it) }.toSet()
  }

  private suspend fun addModel(context: Context): KubernetesApiModelInterface? {
    // The early check avoids constructing a model; putIfAbsent still guards against a concurrent
    // add, whose losing model is disposed.
    if (models.containsKey(context)) return null
    val model = KubernetesApiModel(this, context, coroutineScope)
    if (models.putIfAbsent(context, model) != null) {
      model.dispose()
      return null
    }
    contextChanged.emit(ApiModelsChangedEvent(ApiModelEventType.ADDED, model, context))
    // a namespace chosen in the model is told as a change of its context
    model.coroutineScope.launch { model.getNamespaceChangedFlow().collect { contextChanged.emit(ApiModelsChangedEvent(ApiModelEventType.UPDATED, model, context)) } }
    return model
  }

  private suspend fun removeModel(context: Context): KubernetesApiModelInterface? {
    // The model is disposed before REMOVED is emitted, so subscribers receive an already disposed
    // model.
    val model = models.remove(context) ?: return null
    model.dispose()
    contextChanged.emit(ApiModelsChangedEvent(ApiModelEventType.REMOVED, model, context))
    return model
  }

  override fun refreshConfigurationAsync() {
    // runCatching swallows every failure, including the KubectlException for an error state.
    coroutineScope.launch { runCatching { refreshConfiguration() } }
  }

  /**
   * Reads the kubeconfig files again, writes their merge where kubectl reads it, and keeps a model
   * for each configured context that the files still name.
   */
  override suspend fun refreshConfiguration(): KubeconfigState? {
    // Reset in finally, so the flag clears even when reading or the error check throws.
    refreshingState.value = InProgress
    try {
      val newState = withContext(Dispatchers.IO) { readKubeConfigs() }
      // The state is stored before any error is thrown. With an error state, the available and
      // configured sets are empty, so every model is removed.
      state.value = newState
      val available = newState.getAvailableContexts()
      val configured = getConfiguredContexts()
      // Removals run before additions, and addModel ignores existing keys, so a context that stays
      // configured keeps its model.
      models.keys.filter { it !in configured }.forEach { removeModel(it) }
      configured.forEach { addModel(it) }
      logger<KubernetesApiProvider>().info("Kubeconfig read: ${available.size} contexts, ${models.size} shown")
      return newState.throwIfErrorState()
    }
    finally {
      refreshingState.value = Refreshed
    }
  }

  /**
   * Paths come from settings, else from KUBECONFIG split on the platform separator (e.g. "/a:/b"
   * gives two paths), else from ~/.kube/config. A KUBECONFIG of only blanks yields an empty list,
   * not the default file. Paths that are not regular files are dropped silently.
   */
  private fun readKubeConfigs(): KubeconfigState {
    val globalSettings = KubernetesApiGlobalSettings.getInstance()
    val paths = globalSettings.kubeConfigPaths.ifEmpty {
      System.getenv("KUBECONFIG")?.split(File.pathSeparator)?.filter { it.isNotBlank() }
      ?: listOf(Path.of(System.getProperty("user.home"), ".kube", "config").toString())
    }.map { Path.of(it) }.filter { Files.isRegularFile(it) }
    kubeConfigFiles = paths
    if (paths.isEmpty()) return KubeconfigState(null, KubernetesBundle.message("KubernetesApiProvider.no.kubeconfig"))
    val exceptions = mutableListOf<Exception>()
    // Each file is parsed separately, so one broken file is recorded and the others are still
    // used.
    val configs = paths.mapNotNull { path ->
      try {
        path to Files.newBufferedReader(path).use { KubeConfig.loadKubeConfig(it) }
      }
      catch (e: Exception) {
        exceptions += KubernetesKubeConfigParsingException("Cannot read $path: ${e.message}", e)
        null
      }
    }
    logExceptions(exceptions)
    // Only when every file failed; the message of the first failure becomes the state's error.
    if (configs.isEmpty()) return KubeconfigState(null, exceptions.firstOrNull()?.message)
    // Combined left to right with the + operator defined for KubeConfig; a single file is returned
    // as is.
    val merged = configs.map { it.second }.reduce { merged: KubeConfig, next -> merged + next }
    currentContextName = merged.currentContext
    val plugins = detectNotInstalledAuthPluginsInConfig(merged.users.orEmpty())
    if (plugins.isNotEmpty()) LOG.warn("Authentication plugins the kubeconfig runs: ${plugins.joinToString { it.name }}")
    // An I/O failure here escapes refreshConfiguration before state is updated.
    writeMergedConfig(merged)
    // Contexts come from each source file rather than from the merge, so each keeps the URI of its
    // own file. The same name in two files gives two contexts. Entries without a string name are
    // skipped, and a missing namespace becomes "default".
    val contexts = configs.flatMap { (path, config) ->
      config.contexts.orEmpty().mapNotNull { it as? Map<*, *> }.mapNotNull { entry ->
        val name = entry["name"] as? String ?: return@mapNotNull null
        val details = entry["context"] as? Map<*, *>
        Context(name, path.toUri().toString(), details?.get("cluster") as? String, details?.get("user") as? String,
                details?.get("namespace") as? String ?: "default")
      }
    }
    // A key repeated within one file keeps its last context.
    return KubeconfigState(ContextsConfiguration(contexts.associateBy { it.key }))
  }

  /**
   * Writes only the six top-level keys, creating the target's parent directories first.
   */
  private fun writeMergedConfig(config: KubeConfig) {
    val target = KubectlExecutor.getInstance(project).configurationPath
    Files.createDirectories(target.parent)
    val document = linkedMapOf("apiVersion" to "v1", "kind" to "Config", "clusters" to config.clusters, "contexts" to config.contexts,
                               "users" to config.users, "current-context" to config.currentContext)
    Files.writeString(target, Yaml().dump(document))
  }

  @Deprecated("Use initIfNecessary() instead, and set timeout manually if needed", replaceWith = ReplaceWith("initIfNecessary()"))
  override suspend fun awaitStateConfiguredWithTimeout() {
    // Throws TimeoutCancellationException after 30 seconds.
    withTimeout(INIT_TIMEOUT_MS) { initIfNecessary() }
  }

  @Deprecated("Use initIfNecessary() instead", replaceWith = ReplaceWith("initIfNecessary()"))
  override suspend fun awaitStateConfigured() {
    initIfNecessary()
  }

  override fun getContextForSettings(settings: KubernetesProjectSettings): Context? =
    kubeconfigFilesState.findContextByName(settings.contextName, settings.kubeConfigUrl)

  override fun setContextToSettings(settings: KubernetesProjectSettings, givenContext: Context?) {
    settings.contextName = givenContext?.name
    settings.kubeConfigUrl = givenContext?.kubeConfigUrl
  }

  override suspend fun initIfNecessary(): KubeconfigState {
    // Because an error state also counts as initialized, files are not reread here after a
    // failure; only an explicit refresh retries.
    initMutex.withLock { if (!initialized) refreshConfiguration() }
    return kubeconfigFilesState.throwIfErrorState()
  }

  override suspend fun getKubeConfigFilesUrls(): List<String> {
    initIfNecessary()
    // URIs of every file found, including unparsable ones.
    return kubeConfigFiles.map { it.toUri().toString() }
  }

  /**
   * Sorted by the natural order of each model's context.
   */
  override fun getApiModels(): Collection<KubernetesApiModelInterface> = models.values.sortedBy { it.currentContextObject }

  /** The contexts the user chose, or the kubeconfig's current context while none was chosen. */
  override fun getConfiguredContexts(): Set<Context> {
    // A saved empty set shows no contexts, while no saved value at all shows the current context.
    // Either way, only contexts present in the current state qualify.
    val available = kubeconfigFilesState.getAvailableContexts()
    val keys = KubernetesApiProjectSettings.getInstance(project).configuredContexts
               ?: return available.filter { it.name == currentContextName }.toSet()
    return available.filter { it.key in keys }.toSet()
  }

  override fun setConfiguredContexts(contexts: Set<Context>) {
    KubernetesApiProjectSettings.getInstance(project).configuredContexts = contexts.map { it.key }.toSet()
    // Replaces the saved choice and lets a background refresh add and remove the models.
    coroutineScope.launch { refreshConfiguration() }
  }

  override fun getContextChanged(): SharedFlow<ApiModelsChangedEvent> = contextChanged
  override fun getApiModelAdded(): Flow<KubernetesApiModelInterface> = contextChanged.filter { it.type == ApiModelEventType.ADDED }.map { it.apiModel }
  override fun getApiModelRemoved(): Flow<KubernetesApiModelInterface> = contextChanged.filter { it.type == ApiModelEventType.REMOVED }.map { it.apiModel }

  /** Whether [file] is one of the kubeconfig files read. */
  fun isKubeConfigFile(file: VirtualFile): Boolean = kubeConfigFiles.any { it.toAbsolutePath().toString() == file.toNioPath().toAbsolutePath().toString() }

  override fun dispose() {
    // Models are disposed before the scope is cancelled; isDisposed then reports true.
    models.values.forEach { it.dispose() }
    coroutineScope.cancel()
  }

  override fun isDisposed(): Boolean = !coroutineScope.isActive

  /**
   * Identity used for saved choices: the context name plus its kubeconfig file URL.
   */
  private val Context.key: ContextKey get() = ContextKey(name, kubeConfigUrl)

  companion object {
    private const val INIT_TIMEOUT_MS = 30_000L

    @JvmStatic
    fun getInstance(project: Project): KubernetesApiProviderInterface = project.service<KubernetesApiProvider>()

    /** The provider once its kubeconfig is read; what the files lack is its [errorMessage], so settings can mend it later. */
    suspend fun getInstanceAsync(project: Project): KubernetesApiProviderInterface =
      getInstance(project).also { try { it.initIfNecessary() } catch (_: KubectlException) { } }
  }
}

/** The provider of the IDE itself, where frontend and backend are one process. */
class KubernetesApiProviderProxyImpl : KubernetesApiProviderProxy {
  override fun isEnabled(): Boolean = true
  override suspend fun getProvider(project: Project): KubernetesApiProviderInterface = KubernetesApiProvider.getInstanceAsync(project)
}

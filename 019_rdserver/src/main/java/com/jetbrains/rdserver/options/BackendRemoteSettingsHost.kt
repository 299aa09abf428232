/*
 * Hosts the backend side of a remote settings dialog for one client session, keyed by the optional
 * project's id. bind runs a closure on the EDT, then subscribes a dynamic-plugin listener.
 * requestRefresh coalesces calls and makes sure the shared protocol model holds a usable session
 * for the key, replacing one only once it reports it can be disposed. createNewSession loads
 * configurables and, for each configurable model that appears, wires apply, reset and modified
 * checks and transfers its Swing component. Components are cached by identity and disposed
 * whenever the session fires apply or cancel.
 */
package com.jetbrains.rdserver.options

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.DataManager
import com.intellij.ide.plugins.DynamicPluginListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.UnnamedConfigurable
import com.intellij.openapi.options.ex.ConfigurableCardPanel
import com.intellij.openapi.options.ex.Settings
import com.intellij.openapi.options.newEditor.SettingsTreeView
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.jetbrains.codeWithMe.model.BeControlConfigurableComponentContent
import com.jetbrains.codeWithMe.model.ConfigurableComponent
import com.jetbrains.codeWithMe.model.ConfigurableModel
import com.jetbrains.codeWithMe.model.EmptyConfigurableComponentContent
import com.jetbrains.codeWithMe.model.MethodResolver
import com.jetbrains.codeWithMe.model.RemoteSettingsModel
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.codeWithMe.model.RemoteSettingsSessionKey
import com.jetbrains.codeWithMe.model.TopComponentControllerModel
import com.jetbrains.codeWithMe.model.TopComponentModel
import com.jetbrains.codeWithMe.model.remoteSettingsModel
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.lux.util.createDirectTransferComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.reflect.InvocationTargetException
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.SwingUtilities

/**
 * All coroutines are launched in the lifetime's coroutine scope, so they end when the lifetime
 * ends; one instance owns one component cache and one refresh flag.
 */
internal class BackendRemoteSettingsHost(
  private val lifetime: Lifetime,
  private val project: Project?,
  private val session: ClientAppSession,
) {
  /**
   * With a null project the key is built from a null id.
   */
  private val key = RemoteSettingsSessionKey(project?.rdProjectId)
  /**
   * Read through the session's protocol on every access rather than stored.
   */
  private val model: RemoteSettingsModel
    get() = session.protocol.remoteSettingsModel

  /**
   * True from the first refresh request until the scheduled coroutine starts; it collapses a burst
   * of requests into one run.
   */
  private val isRefreshRequested = AtomicBoolean(false)

  /**
   * Keys are compared by reference, not equals. A value may be null when
   * createConfigurableComponent returned null.
   */
  private val initializedConfigurables = IdentityHashMap<Configurable, JComponent?>()

  /**
   * A cached null counts as missing, so a configurable whose component came back null is asked
   * again on every call with createIfNeeded set. With createIfNeeded false, an uncached
   * configurable yields null and nothing is created.
   */
  fun getComponent(configurable: Configurable, createIfNeeded: Boolean): JComponent? {
    val oldComponent = initializedConfigurables[configurable]
    if (oldComponent != null) return oldComponent
    if (!createIfNeeded) return null
    return ConfigurableCardPanel.createConfigurableComponent(configurable).also {
      initializedConfigurables[configurable] = it
    }
  }

  /**
   * disposeUIResources runs for every cached configurable, including those whose component is
   * null. Clearing afterwards makes the next getComponent build fresh components.
   */
  private fun disposeComponents() {
    val it = initializedConfigurables.keys.iterator()
    for (configurable in it) {
      configurable.disposeUIResources()
    }
    initializedConfigurables.clear()
  }

  /**
   * The listener subscription happens only after the EDT closure returns. The connection hangs on
   * a nested disposable, so it is dropped with the lifetime. The returned Job lets callers wait
   * for both steps.
   */
  fun bind(): Job {
    val scope = lifetime.coroutineScope
    return scope.launch {
      withContext(Dispatchers.EDT, BackendRemoteSettingsHostBindClosure1x1(this@BackendRemoteSettingsHost))
      ApplicationManager.getApplication().messageBus
        .connect(lifetime.createNestedDisposable())
        .subscribe(DynamicPluginListener.TOPIC, BackendRemoteSettingsHostBindClosure1x2(this@BackendRemoteSettingsHost))
    }
  }

  fun requestRefresh() {
    // Only the caller that flips false to true schedules work; later callers return until that
    // coroutine starts.
    if (!isRefreshRequested.compareAndSet(false, true)) return //already scheduled
    val scope = lifetime.coroutineScope
    scope.launch(Dispatchers.EDT) {
      // The flag is cleared before refreshing, so a request arriving during the refresh schedules
      // another run instead of being lost.
      isRefreshRequested.set(false)
      refreshRemoteSettingsModel()
    }
  }

  /**
   * Three cases. With no session for the key, one is created. With a session that can be disposed,
   * it is replaced. Otherwise the session is marked once and watched. Example: the first call
   * creates a session. A call while it is in use sets plannedToDispose. When canBeDisposed turns
   * true, the advise calls requestRefresh, and that run takes the second branch and replaces it.
   */
  private suspend fun refreshRemoteSettingsModel() {
    // toInt keeps the low 32 bits. That value is the methodKey mixed into each table index, so it
    // must stay paired with the other two arguments of every decryptString call here.
    val stringKey = 113180148472560L
    val currentSession = model.remoteSettingsSessions[key]
    if (currentSession == null) {
      LOG.trace(decryptString(-829673100 - 21116, -829673100 + -(-27745).toChar().code, stringKey.toInt()))
      model.remoteSettingsSessions[key] = createNewSession()
      return
    }
    if (currentSession.canBeDisposed.value) {
      LOG.trace(decryptString(-829673100 - 21109, 829673100 + 19506, stringKey.toInt()))
      model.remoteSettingsSessions[key] = createNewSession()
      return
    }

    // plannedToDispose guards against adding a second advise on each later refresh while the same
    // session is still in use.
    if (!currentSession.plannedToDispose.value) {
      LOG.trace(decryptString(-829673100 - 21110, -829673100 - 24181, stringKey.toInt()))
      currentSession.plannedToDispose.set(true)
      // once the session may be disposed, a new one gets created by the next refresh
      currentSession.canBeDisposed.advise(lifetime) { canBeDisposed ->
        val traceKey = 97659782886079L
        LOG.trace(decryptString(816435030 + (-6326).toChar().code, -816435030 + -(-5661).toChar().code, traceKey.toInt()) + canBeDisposed)
        // Only a true value triggers a refresh; false is just traced.
        if (canBeDisposed) {
          LOG.trace(decryptString(816435030 + (-6325).toChar().code, 816566100 - (-7390).toChar().code, traceKey.toInt()))
          requestRefresh()
        }
      }
    }
    else {
      // A watcher is already installed, so nothing more is done.
      LOG.trace(decryptString(-829673100 - 21111, -829673100 + -(-21456).toChar().code, stringKey.toInt()))
    }
  }

  /**
   * Runs off the EDT on the Default dispatcher. A non-controller client gets an empty session with
   * no configurables and no listeners.
   */
  private suspend fun createNewSession(): RemoteSettingsSession = withContext(Dispatchers.Default) {
    val stringKey = 54869231256613L
    if (!session.isController) {
      return@withContext RemoteSettingsSession(listOf(), listOf())
    }
    val configurablesStorage = BackendConfigurablesStorage(project)
    val remoteSettingsSession = RemoteSettingsSession(configurablesStorage.configurablesInfos, configurablesStorage.groupInfos)
    // Insertion order decides apply order, and a configurable opened twice is tracked once.
    val probablyChangedConfigurables = LinkedHashSet<UnnamedConfigurable>()
    val group = BackendRemoteSettingsHostCreateNewSessionGroupClosure2x1(configurablesStorage)
    val mySettings = BackendRemoteSettingsHostCreateNewSessionMySettingsClosure2x1(
      remoteSettingsSession, this@BackendRemoteSettingsHost, probablyChangedConfigurables, listOf(group))

    // exposes the settings object through the data context of this panel
    val dataContextPanel = JPanel()
    // The provider is registered only if the lifetime is still alive and is removed when it ends.
    // It answers only Settings.KEY, with mySettings.
    lifetime.bracketIfAlive({ DataManager.registerDataProvider(dataContextPanel) { dataId -> if (Settings.KEY.`is`(dataId)) mySettings else null } },
                            { DataManager.removeDataProvider(dataContextPanel) })

    // Shared by apply and cancel: the dialog's tracked configurables and cached components are
    // dropped, so the next dialog starts from scratch.
    fun cleanupOnDialogClose() {
      probablyChangedConfigurables.clear()
      disposeComponents()
    }

    remoteSettingsSession.apply.advise(lifetime) {
      // Must run before cleanup, because cleanup empties the very set applyChangesIfNeed filters.
      applyChangesIfNeed(probablyChangedConfigurables)
      cleanupOnDialogClose()
    }
    remoteSettingsSession.cancel.advise(lifetime) {
      cleanupOnDialogClose()
    }

    // The spotlights manager is built only when the first content component is created.
    val spotlightsManager = lazy {
      BackendSpotlightsManager(project, listOf(group), remoteSettingsSession, lifetime, lifetime.coroutineScope)
    }

    // Called for each configurable model added to the session. configurableModelLifetime ends when
    // that entry is removed. An unknown id gets an error label instead of wiring.
    remoteSettingsSession.configurablesModels.view(lifetime) { configurableModelLifetime, configurableId, configurableModel ->
      val configurable = configurablesStorage.getConfigurable(configurableId)
      if (configurable == null) {
        showConfigurableNotFoundError(configurableId, configurableModel, configurableModelLifetime)
        return@view
      }
      probablyChangedConfigurables.add(configurable)
      initConfigurableModel(
        configurableModel, configurable, configurableModelLifetime, spotlightsManager, dataContextPanel
      )
    }
    // Traced once wiring is in place; the session is returned for the caller to store in the
    // model.
    LOG.trace(decryptSessionString(1024049910 + 15126, -1024049910 - 6142, stringKey.toInt()))
    remoteSettingsSession
  }

  /**
   * The component is created eagerly, before any content is requested. Every call into the
   * configurable runs under the local client id.
   */
  private fun initConfigurableModel(configurableModel: ConfigurableModel,
                                    configurable: Configurable,
                                    configurableModelLifetime: Lifetime,
                                    spotlightsManager: Lazy<BackendSpotlightsManager>,
                                    dataContextPanel: JComponent) {
    val component = ClientId.withExplicitClientId(ClientId.localId) {
      getComponent(configurable, true)
    }

    // A ConfigurationException is logged and shown to the user. Any other exception is not caught
    // here.
    configurableModel.apply.advise(configurableModelLifetime) {
      try {
        ClientId.withExplicitClientId(ClientId.localId) {
          configurable.apply()
        }
      }
      catch (e: ConfigurationException) {
        LOG.warn(e)
        showOnApplyExceptionMessage(e, configurable)
      }
    }
    configurableModel.reset.advise(configurableModelLifetime) {
      ClientId.withExplicitClientId(ClientId.localId) {
        configurable.reset()
      }
    }
    // The result is pushed back through isModified rather than returned, so the client observes
    // the property.
    configurableModel.checkIsModified.advise(configurableModelLifetime) {
      val modified = ClientId.withExplicitClientId(ClientId.localId) {
        configurable.isModified
      }
      configurableModel.isModified.set(modified)
    }

    // Each non-null content model gets its own lifetime, ending when the property changes or the
    // entry goes away.
    configurableModel.contentComponent.viewNotNull(configurableModelLifetime) { lifetime, contentComponentModel ->
      createComponent(contentComponentModel, configurable, component, lifetime, spotlightsManager.value, dataContextPanel)
    }

    // Only configurables that provide a top component get a top component model binding.
    configurable.asTopComponentProvider()?.also { topComponentProvider ->
      configurableModel.topComponentModel.viewNotNull(configurableModelLifetime) { lifetime, topComponentModel ->
        createComponent(topComponentModel, topComponentProvider, lifetime)
      }
    }
  }

  /**
   * Logs an error and puts the same message label into every non-null content model that appears
   * for this entry.
   */
  private fun showConfigurableNotFoundError(configurableId: String, configurableModel: ConfigurableModel, lifetime: Lifetime) {
    val stringKey = 132128098770198L
    val message = SplitBackendBundle.message(
      decryptString(2019788700 + (-28295).toChar().code, 2019788700 + (-26880).toChar().code, stringKey.toInt()), configurableId)

    LOG.error(message)

    configurableModel.contentComponent.advise(lifetime) { contentComponentModel ->
      if (contentComponentModel != null) {
        contentComponentModel.content.set(BeControlConfigurableComponentContent(label(message)))
      }
    }
  }

  private fun createComponent(contentComponentModel: ConfigurableComponent,
                              configurable: Configurable,
                              configurableComponent: JComponent?,
                              lifetime: Lifetime,
                              spotlightsManager: BackendSpotlightsManager,
                              dataContextPanel: JComponent) {
    // A null component was cached for this configurable, so the client receives an empty
    // placeholder.
    if (configurableComponent == null) {
      contentComponentModel.content.set(EmptyConfigurableComponentContent())
      return
    }

    spotlightsManager.installSpotlightPainter(configurableComponent, configurable, lifetime)

    // The transfer component uses the shared data context panel, so the settings object stays
    // reachable through its data context.
    val transferComponent = createDirectTransferComponent(lifetime, session, configurableComponent, dataContextComponent = dataContextPanel)

    (SwingUtilities.getWindowAncestor(configurableComponent) as? JDialog)?.rootPane?.putClientProperty(SETTINGS_HOST_WINDOW_KEY, true)

    // The content is published last, after the spotlight painter is installed. By then, if the
    // component sits inside a JDialog, that dialog's root pane has been tagged with
    // SETTINGS_HOST_WINDOW_KEY.
    contentComponentModel.content.set(BeControlConfigurableComponentContent(transferComponent))
  }

  private fun createComponent(contentComponentModel: TopComponentModel,
                              topComponentProvider: Configurable.TopComponentProvider,
                              lifetime: Lifetime) {
    val componentControllerModel = TopComponentControllerModel()
    // The controller model is set before getCenterComponent, so the closure handed to the provider
    // refers to the model the client already sees.
    contentComponentModel.topComponentControllerModel.set(componentControllerModel)
    val component = topComponentProvider.getCenterComponent(
      BackendRemoteSettingsHostCreateComponentComponentControllerClosure(componentControllerModel, lifetime, this))
    val beControl = createDirectTransferComponent(lifetime, session, component)
    contentComponentModel.topComponent.set(beControl)
  }

  /**
   * Two passes over the tracked set. The first keeps only configurables reporting isModified; a
   * throw there is counted and treated as unmodified. The second applies them. A
   * ConfigurationException is shown but not counted, and any other Throwable is counted in
   * applyErrors.
   */
  private fun applyChangesIfNeed(probablyChangedConfigurables: Set<UnnamedConfigurable>) {
    val stringKey = 62464067017402L
    val start = readTimestamp(stringKey)
    var modifiedCheckErrors = 0
    var applyErrors = 0
    val modifiedConfigurables = probablyChangedConfigurables.filter { configurable ->
      try {
        ClientId.withExplicitClientId(ClientId.localId) {
          configurable.isModified
        }
      }
      catch (e: Throwable) {
        modifiedCheckErrors++
        LOG.error(e)
        false
      }
    }
    // Example: start 1000, after the filter 1050, after apply 2300. That gives filterTime 50 and
    // applyTime 1250, which exceeds 1000 and takes the warn branch.
    val filterTime = readTimestamp(stringKey) - start
    modifiedConfigurables.forEach { configurable ->
      try {
        ClientId.withExplicitClientId(ClientId.localId) {
          configurable.apply()
        }
      }
      catch (e: ConfigurationException) {
        LOG.warn(e)
        showOnApplyExceptionMessage(e, configurable)
      }
      catch (e: Throwable) {
        applyErrors++
        LOG.error(e)
      }
    }
    // Subtracting filterTime too leaves only the span of the apply pass.
    val applyTime = readTimestamp(stringKey) - start - filterTime
    val statistics = decryptString(-1937345670 - -27457, -1937345670 - -19575, stringKey.toInt()) + filterTime +
                     decryptString(-1937345670 - -27456, 1937345670 - (-31634).toChar().code, stringKey.toInt()) + applyTime +
                     decryptString(-1937345670 - -27459, -1937345670 - -27876, stringKey.toInt()) + probablyChangedConfigurables.size +
                     decryptString(-1937345670 - -27458, 1937345670 - 25287, stringKey.toInt()) + modifiedConfigurables.size +
                     decryptString(-1937345670 - -27461, -1937345670 - -26151, stringKey.toInt()) + applyErrors +
                     decryptString(-1937345670 - -27460, -1937345670 - -4054, stringKey.toInt()) + modifiedCheckErrors
    // The statistics go to warn when either pass exceeds its threshold, and to trace otherwise.
    if (filterTime > 100L || applyTime > 1000L) {
      LOG.warn(decryptString(-1937345670 - -27431, -1937345670 - -27179, stringKey.toInt()) + statistics)
    }
    else {
      LOG.trace(statistics)
    }
  }

  /**
   * Resolves a static method from two keys and invokes it with no receiver, casting the result to
   * Long. Unwrapping InvocationTargetException makes callers see the invoked method's own
   * exception.
   */
  private fun readTimestamp(stringKey: Long): Long {
    val arguments = MethodResolver.arguments()
    val method = MethodResolver.resolve(-7246698174658726264L, stringKey)
    try {
      return method.invoke(null, *arguments) as Long
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
  }

  /**
   * The header names the configurable when it is a Configurable. That branch also supplies the
   * project for the dialog. Otherwise the client's first project session is used, which may be
   * null.
   */
  private fun showOnApplyExceptionMessage(e: ConfigurationException, configurable: UnnamedConfigurable) {
    val stringKey = 135730618533073L
    val htmlBuilder = HtmlBuilder()
    val modalityProject = if (configurable is Configurable) {
      htmlBuilder.append(SplitBackendBundle.message(decryptString(1062060210 + 25, -1062060210 - -13732, stringKey.toInt()),
                                                    configurable.displayName)).br()
      SettingsTreeView.prepareProject(null, configurable)
    }
    else {
      htmlBuilder.append(SplitBackendBundle.message(decryptString(1062060210 + 23, 1062060210 - 15176, stringKey.toInt()))).br()
      null
    }
    htmlBuilder.append(e.messageHtml)
    val project = modalityProject ?: session.projectSessions.firstOrNull()?.project
    val htmlText = htmlBuilder.wrapWith(HtmlChunk.html()).toString()
    Messages.showMessageDialog(project, htmlText, e.title, Messages.getErrorIcon())
  }

  /**
   * Properties initialise in textual order. Masks, substitution arrays and tables must come before
   * SETTINGS_HOST_WINDOW_KEY, because its initialiser already calls decryptString.
   */
  companion object {
    private val STRING_MASK = intArrayOf(33, 60, 14, 88, 59, 45, 82)
    private val SESSION_STRING_MASK = intArrayOf(104, 7, 124, 52, 124, 20, 33)

    private val STRING_SUBSTITUTION = intArrayOf(
      254, 26, 40, 138, 93, 5, 196, 222, 198, 132, 99, 97, 33, 72, 155, 240,
      246, 233, 159, 20, 255, 170, 49, 215, 216, 29, 65, 205, 188, 76, 115, 87,
      177, 130, 200, 64, 74, 203, 162, 232, 37, 92, 67, 28, 90, 103, 46, 53,
      199, 247, 243, 224, 89, 197, 118, 212, 4, 61, 252, 106, 129, 102, 122, 213,
      31, 58, 30, 98, 38, 24, 6, 193, 83, 195, 51, 249, 160, 194, 18, 146,
      73, 237, 39, 137, 60, 167, 107, 166, 108, 133, 57, 15, 204, 7, 117, 228,
      219, 21, 10, 173, 91, 140, 218, 119, 157, 95, 163, 207, 12, 185, 79, 19,
      227, 112, 42, 3, 144, 164, 251, 161, 235, 1, 109, 77, 44, 171, 88, 206,
      105, 139, 151, 245, 85, 244, 27, 149, 43, 123, 238, 150, 187, 176, 136, 66,
      147, 16, 116, 182, 153, 191, 135, 9, 69, 165, 48, 14, 17, 11, 226, 8,
      128, 81, 68, 23, 50, 125, 236, 208, 220, 54, 134, 47, 36, 229, 25, 189,
      104, 101, 94, 172, 178, 142, 71, 210, 225, 183, 169, 184, 35, 126, 55, 148,
      221, 239, 45, 127, 141, 32, 131, 113, 62, 211, 59, 241, 100, 52, 231, 181,
      214, 84, 217, 253, 56, 120, 250, 192, 78, 154, 168, 248, 174, 202, 63, 175,
      86, 201, 13, 121, 80, 2, 111, 34, 114, 223, 156, 41, 186, 242, 143, 209,
      179, 0, 234, 22, 180, 145, 82, 70, 190, 96, 124, 230, 158, 75, 152, 110,
    )

    private val SESSION_STRING_SUBSTITUTION = intArrayOf(
      156, 239, 95, 215, 204, 187, 219, 28, 12, 161, 254, 98, 47, 147, 197, 36,
      195, 252, 25, 62, 22, 39, 249, 210, 0, 244, 248, 6, 136, 4, 1, 51,
      188, 163, 104, 184, 251, 11, 57, 229, 29, 207, 21, 180, 151, 89, 99, 86,
      230, 182, 146, 145, 75, 194, 158, 233, 80, 85, 139, 103, 79, 93, 218, 152,
      45, 20, 241, 107, 157, 155, 71, 69, 2, 100, 189, 17, 81, 243, 125, 166,
      168, 144, 32, 112, 63, 235, 240, 66, 120, 138, 118, 154, 96, 224, 14, 55,
      141, 135, 18, 49, 53, 64, 119, 117, 42, 192, 220, 15, 24, 133, 35, 148,
      87, 102, 217, 153, 78, 193, 77, 253, 176, 186, 208, 160, 202, 242, 196, 172,
      46, 70, 5, 130, 43, 54, 185, 113, 101, 61, 205, 171, 110, 201, 74, 221,
      236, 142, 97, 246, 38, 174, 212, 94, 27, 222, 164, 115, 16, 247, 111, 199,
      52, 150, 26, 72, 13, 30, 216, 59, 143, 40, 128, 37, 60, 238, 223, 232,
      227, 68, 83, 131, 170, 198, 149, 9, 206, 121, 178, 7, 132, 23, 225, 109,
      191, 228, 41, 140, 162, 134, 231, 82, 137, 126, 167, 3, 190, 127, 211, 67,
      214, 122, 114, 200, 8, 91, 250, 48, 226, 33, 10, 175, 34, 90, 129, 213,
      183, 73, 50, 65, 169, 92, 255, 19, 58, 76, 106, 116, 124, 209, 123, 245,
      181, 108, 165, 203, 56, 159, 44, 237, 179, 31, 177, 84, 88, 234, 173, 105,
    )

    /**
     * The second call starts at the count returned by the first, so its records follow the first
     * batch in the same 30-slot array.
     */
    private val STRING_TABLE: Array<String?> = arrayOfNulls<String>(30).also {
      val count = unpackStrings("", 8, 24, STRING_MASK, it, 0)
      unpackStrings("", 11, 88, STRING_MASK, it, count)
    }
    /**
     * Parallel to STRING_TABLE: a decoded string is stored at its table index and reused on later
     * calls.
     */
    private val STRING_CACHE = arrayOfNulls<String>(30)

    private val SESSION_STRING_TABLE: Array<String?> = arrayOfNulls<String>(2).also {
      unpackStrings("", 29, 72, SESSION_STRING_MASK, it, 0)
    }
    private val SESSION_STRING_CACHE = arrayOfNulls<String>(2)

    /**
     * Public key used to tag the root pane of a dialog hosting a transferred configurable
     * component.
     */
    val SETTINGS_HOST_WINDOW_KEY: Key<Boolean> = Key.create(
      decryptString(-1803916410 - -28911, -1803916410 - -5518, 116731112233061L.toInt()))
    private val LOG = Logger.getInstance(BackendRemoteSettingsHost::class.java)

    // Reads length-prefixed records from the blob, each one XOR-masked with the given key.
    private fun unpackStrings(blob: String, firstLength: Int, key: Int, mask: IntArray,
                              target: Array<String?>, startIndex: Int): Int {
      var count = startIndex
      var position = 0
      var length = firstLength
      while (true) {
        val chars = blob.substring(position, position + length).toCharArray()
        for (index in chars.indices) {
          chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
        }
        target[count++] = String(chars).intern()
        position += length
        // Reaching the blob's end stops before reading another length char.
        if (position >= blob.length) return count
        length = blob[position].code
        position++
      }
    }

    /**
     * The table index mixes three keys and a per-table salt, kept to 16 bits. The shift comes from
     * the first stored char's low byte, looked up in the substitution array. The seed's low byte
     * keys even positions and its second byte keys odd positions.
     */
    private fun decrypt(table: Array<String?>, cache: Array<String?>, substitution: IntArray, salt: Int,
                        indexKey: Int, seedKey: Int, methodKey: Int): String {
      val index = (indexKey xor methodKey xor salt) and 0xffff
      // A cache hit skips decoding entirely, so each slot is decoded at most once.
      cache[index]?.let { return it }
      // The index must name a filled slot; an empty one throws here.
      val chars = table[index]!!.toCharArray()
      val shift = substitution[chars[0].code and 0xff]
      val seed = seedKey xor methodKey
      var evenKey = (seed and 0xff) - shift
      // Wraps into 0..255: a seed byte of 10 with shift 30 gives -20, which becomes 236.
      if (evenKey < 0) evenKey += 256
      var oddKey = ((seed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          // The key is rotated right by 3 within 8 bits and then mixed with the decoded char. For
          // example, 1 becomes 32 before the XOR. Each position therefore depends on all earlier
          // chars of the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      val decrypted = String(chars).intern()
      cache[index] = decrypted
      return decrypted
    }

    /**
     * Uses the 30-slot table with salt 0x440b.
     */
    private fun decryptString(indexKey: Int, seedKey: Int, methodKey: Int): String =
      decrypt(STRING_TABLE, STRING_CACHE, STRING_SUBSTITUTION, 0x440b, indexKey, seedKey, methodKey)

    /**
     * Uses the separate 2-slot table with its own mask, substitution and salt 0x3a29. Keys meant
     * for one table cannot be used with the other.
     */
    private fun decryptSessionString(indexKey: Int, seedKey: Int, methodKey: Int): String =
      decrypt(SESSION_STRING_TABLE, SESSION_STRING_CACHE, SESSION_STRING_SUBSTITUTION, 0x3a29, indexKey, seedKey, methodKey)
  }
}

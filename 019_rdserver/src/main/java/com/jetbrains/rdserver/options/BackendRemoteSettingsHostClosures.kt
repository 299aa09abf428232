package com.jetbrains.rdserver.options

import com.intellij.ide.plugins.DynamicPluginListener
import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.options.UnnamedConfigurable
import com.intellij.openapi.options.ex.Settings
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.codeWithMe.model.TopComponentControllerModel
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import javax.swing.JComponent

/** The first refresh of the client's Settings, on the EDT. */
internal class BackendRemoteSettingsHostBindClosure1x1(private val host: BackendRemoteSettingsHost) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The scope is not used; the refresh alone is the work.
    host.requestRefresh()
  }
}

/** Plugins bring and take away settings pages: the client's Settings are refreshed. */
internal class BackendRemoteSettingsHostBindClosure1x2(private val host: BackendRemoteSettingsHost) : DynamicPluginListener {
  /**
   * Loading and unloading, updates included, both refresh.
   */
  override fun pluginLoaded(pluginDescriptor: IdeaPluginDescriptor) = host.requestRefresh()

  override fun pluginUnloaded(pluginDescriptor: IdeaPluginDescriptor, isUpdate: Boolean) = host.requestRefresh()
}

/** The pages of a client's Settings session as one group. */
internal class BackendRemoteSettingsHostCreateNewSessionGroupClosure2x1(private val storage: BackendConfigurablesStorage) : ConfigurableGroup {
  /**
   * The one group that holds every page of the session.
   */
  override fun getDisplayName(): String = "Settings"

  /**
   * Every page of the storage, taken out of its groups into one list.
   */
  override fun getConfigurables(): List<Configurable> = storage.allConfigurables
}

/**
 * The Settings that a page of a client's session sees: selecting a page marks it as probably changed, and its
 * component is the one the session shows.
 */
internal class BackendRemoteSettingsHostCreateNewSessionMySettingsClosure2x1(
  private val session: RemoteSettingsSession,
  private val host: BackendRemoteSettingsHost,
  private val probablyChanged: MutableSet<UnnamedConfigurable>,
  groups: List<ConfigurableGroup>,
) : Settings(groups) {
  override fun selectImpl(configurable: Configurable?) {
    // A null selection adds nothing; a page stays marked once it has been selected.
    configurable?.let { probablyChanged += it }
  }

  /**
   * The component comes from the host, which builds the page's UI when it is asked to.
   */
  override fun getConfigurableWithInitializedUiComponent(configurable: Configurable, initializeUiComponentIfNotYet: Boolean): JComponent? =
    host.getComponent(configurable, initializeUiComponentIfNotYet)
}

/** The controller a page's top component talks to: its progress is shown on the client. */
internal class BackendRemoteSettingsHostCreateComponentComponentControllerClosure(
  private val controllerModel: TopComponentControllerModel,
  private val lifetime: Lifetime,
  private val host: BackendRemoteSettingsHost,
) : Configurable.TopComponentController {
  override fun showProgress(start: Boolean) {
    // Progress reported after the lifetime has ended is dropped, so the model is never set once
    // the session is gone.
    if (lifetime.isAlive) controllerModel.showProgress.set(start)
  }
}

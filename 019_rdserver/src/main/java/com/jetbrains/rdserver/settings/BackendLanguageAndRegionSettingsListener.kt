/*
 * Lets the backend follow the locale and region the frontend sends. On construction, a controller
 * session subscribes to the settings model's localeAndRegion property for the service lifetime.
 * Each non-null value launches a coroutine in the service scope that logs the pair and writes it
 * to LocalizationStateService.
 */
package com.jetbrains.rdserver.settings

import com.intellij.l10n.LocalizationStateService
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.ide.model.settingsModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.protocol
import kotlinx.coroutines.launch

private val logger = Logger.getInstance(BackendLanguageAndRegionSettingsListener::class.java)

/** Takes the language and region the controlling client chooses as the backend's own (a per-client service). */
class BackendLanguageAndRegionSettingsListener(private val session: ClientAppSession) : LifetimedService() {
  init {
    subscribeForFrontendChanges()
  }

  private fun subscribeForFrontendChanges() {
    // Sessions that are not the controller never subscribe, so their frontend settings never reach
    // the backend.
    if (!session.isController) return
    session.protocol.settingsModel.localeAndRegion.advise(serviceLifetime) { localeAndRegion ->
      localeAndRegion ?: return@advise
      // The change is applied in a coroutine bound to serviceLifetime rather than inside the
      // advise callback.
      serviceLifetime.coroutineScope.launch(block = BackendLanguageAndRegionSettingsListenerSubscribeForFrontendChangesClosure1x1(this@BackendLanguageAndRegionSettingsListener, localeAndRegion))
    }
  }

  fun handleChange(locale: String, region: String) {
    logger.info("Language and region of the client: $locale, $region")
    val service = LocalizationStateService.getInstance()
    service.setSelectedLocale(locale)
    service.setSelectedRegion(region)
  }
}

// Stand-in for the host's language and region settings (an application service).
package com.intellij.l10n

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service

@Service(Service.Level.APP)
class LocalizationStateService {
  @Volatile
  var selectedLocale: String = "en"
    private set

  @Volatile
  var selectedRegion: String = ""
    private set

  fun setSelectedLocale(locale: String) {
    selectedLocale = locale
  }

  fun setSelectedRegion(region: String) {
    selectedRegion = region
  }

  companion object {
    @JvmStatic
    fun getInstance(): LocalizationStateService = ApplicationManager.getApplication().getService(LocalizationStateService::class.java)
  }
}

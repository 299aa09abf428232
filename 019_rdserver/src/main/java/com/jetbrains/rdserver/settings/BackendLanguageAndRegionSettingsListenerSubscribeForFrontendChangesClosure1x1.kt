/*
 * Coroutine body launched for each locale-and-region update. It passes the model's locale and
 * region to handleChange and does not use the scope it receives.
 */
package com.jetbrains.rdserver.settings

import com.jetbrains.rd.ide.model.LocaleAndRegionModel
import kotlinx.coroutines.CoroutineScope

internal class BackendLanguageAndRegionSettingsListenerSubscribeForFrontendChangesClosure1x1(
    private val listener: BackendLanguageAndRegionSettingsListener,
    private val localeAndRegion: LocaleAndRegionModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listener.handleChange(localeAndRegion.locale, localeAndRegion.region)
    }
}

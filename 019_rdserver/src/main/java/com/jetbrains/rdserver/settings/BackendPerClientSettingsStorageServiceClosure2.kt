/*
 * Coroutine body that completes the service's endpointConnected once the frontend reports this
 * project as ready. It reads the project's id once, then watches the settings model's
 * projectIsReady map until the service lifetime ends or a matching entry arrives.
 */
package com.jetbrains.rdserver.settings

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.ide.model.settingsModel
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rd.util.reactive.adviseUntil
import com.jetbrains.rdserver.core.protocol
import kotlinx.coroutines.CoroutineScope

internal class BackendPerClientSettingsStorageServiceClosure2(
    private val project: Project,
    private val service: BackendPerClientSettingsStorageService,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val rdProjectId: RdProjectId = project.rdProjectId
        val projectIsReady = service.appSession.protocol.settingsModel.projectIsReady
        val lifetime = service.serviceLifetime
        // Stops listening once this project has been reported ready and the endpoint is marked connected
        projectIsReady.adviseUntil(lifetime) advise@{
            // A removed entry or a false value returns false, which keeps the subscription alive.
            if (it.newValueOpt != true) {
                return@advise false
            }
            // Ready flags for other projects are ignored.
            if (rdProjectId != it.key) {
                return@advise false
            }
            service.endpointConnected.complete(Unit)
            true
        }
    }
}

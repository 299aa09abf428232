/*
 * Shuts down the running IDE application as a suspending function of a coroutine scope. It looks
 * up the application when called and ignores the scope.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import kotlinx.coroutines.CoroutineScope

/**
 * Exits the IDE without asking for confirmation.
 */
internal class UnattendedRegisterBackendLocationStarterStartClosure2 : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val app: Application = ApplicationManager.getApplication()
        app.exit(false, true, false)
    }
}

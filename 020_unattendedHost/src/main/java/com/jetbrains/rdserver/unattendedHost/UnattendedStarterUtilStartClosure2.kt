package com.jetbrains.rdserver.unattendedHost

import com.intellij.ui.ExperimentalUI
import kotlinx.coroutines.CoroutineScope

/**
 * Stores the new-UI choice made for this session so that it holds after restart.
 */
internal class UnattendedStarterUtilStartClosure2 : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Reads the current choice and writes it back; the write is what keeps it.
        ExperimentalUI.setNewUI(ExperimentalUI.isNewUI())
    }
}

/*
 * Application starter that runs with UI and also accepts command lines sent to a running IDE; both
 * paths go through processExternalCommandLine. That method hands the second argument, or null when
 * it is absent, together with this starter, to a closure run on the EDT. invokeAction performs a
 * registered action by id with an empty data context and fails when the id is unknown.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModernApplicationStarter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens a dialog of the host by name: `<command> <dialog>`.
 */
class ShowDialogStarter : ModernApplicationStarter() {
    override val isHeadless: Boolean
        get() = false

    override val canProcessExternalCommandLine: Boolean
        get() = true

    override suspend fun start(args: List<String>) {
        // On a first launch the result is printed, if it has a message, rather than returned.
        processExternalCommandLine(args, null).message?.let(::println)
    }

    /**
     * The first argument is the command itself, so the dialog name is at index 1; a bare command
     * gives null.
     */
    override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult =
        withContext(Dispatchers.EDT, ShowDialogStarterProcessExternalCommandLineClosure2(args.getOrNull(1), this))

    fun invokeAction(actionId: String) {
        val action = ActionManager.getInstance().getAction(actionId) ?: error("No action '$actionId'")
        action.actionPerformed(AnActionEvent.createFromDataContext(javaClass.simpleName, null, DataContext.EMPTY_CONTEXT))
    }
}

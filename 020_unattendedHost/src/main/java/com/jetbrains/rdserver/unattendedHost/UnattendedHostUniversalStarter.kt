/*
 * Starts the IDE as an unattended host and then passes the rest of the command line to another
 * application starter. Both premain and start run the shared UnattendedStarterUtil step first.
 * They then clean the arguments and pick a delegate from the first cleaned argument, which the
 * delegate's own premain, start or main receives. External command lines are cleaned the same way
 * before being passed to CommandLineProcessor.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.ide.CommandLineProcessor
import com.intellij.ide.findStarter
import com.intellij.idea.IdeStarter
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.asContextElement
import com.jetbrains.rdserver.ports.Port
import com.jetbrains.rdserver.ports.PortDefaults
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext
import kotlin.coroutines.EmptyCoroutineContext

open class UnattendedHostUniversalStarter : ModernApplicationStarter() {

    // Drops the command name and the remote-dev specific arguments
    private fun getCleanedArguments(args: List<String>): List<String> =
        UnattendedStarterUtil.stripRemoteDevArguments(args.drop(1)).toList()

    /**
     * If the cleaned list is empty or findStarter yields null for its first element, IdeStarter is
     * used.
     */
    private fun getDelegateStarter(args: List<String>): ApplicationStarter =
        args.getOrNull(0)?.let(::findStarter) ?: IdeStarter()

    /**
     * Open so subclasses can choose the port given to UnattendedStarterUtil.start.
     */
    open val defaultPort: Port = PortDefaults.DEFAULT

    override val isHeadless: Boolean = false

    override fun premain(args: List<String>) {
        UnattendedStarterUtil.premain()

        val cleanedArguments = getCleanedArguments(args)

        getDelegateStarter(cleanedArguments).premain(cleanedArguments)
    }

    open suspend fun beforeDelegatingInStart(args: List<String>) {}

    override suspend fun start(args: List<String>) {
        // This step gets the arguments without the command name but still with the remote-dev
        // arguments, unlike the delegate.
        UnattendedStarterUtil.start(defaultPort, args.drop(1))

        val cleanedArguments = getCleanedArguments(args)

        // This hook runs before the delegate is looked up and does nothing by default.
        beforeDelegatingInStart(cleanedArguments)

        val delegate = getDelegateStarter(cleanedArguments)

        if (delegate is ModernApplicationStarter) {
            delegate.start(cleanedArguments)
            return
        }

        // A requiredModality of 2 runs main on the EDT under any modality, and 3 keeps the
        // caller's context; any other value runs on the EDT.
        val ctx = when (delegate.requiredModality) {
            2 -> Dispatchers.EDT + ModalityState.any().asContextElement()
            3 -> EmptyCoroutineContext

            else -> Dispatchers.EDT
        }

        withContext(ctx) {
            delegate.main(cleanedArguments)
        }
    }

    override val canProcessExternalCommandLine: Boolean
        get() = true

    /**
     * The future is awaited, so the call suspends until the command line has been processed.
     */
    @Suppress("DEPRECATION")
    override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult =
        CommandLineProcessor.processExternalCommandLine(getCleanedArguments(args), currentDirectory).future.await()


}

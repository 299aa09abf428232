/*
 * Starter that records this IDE's home as a link inside a folder the user names.
 * processExternalCommandLine resolves that folder against the caller's working directory and runs
 * two closures on the IO dispatcher in order: the first gets the folder, the second the link path
 * and IDE home. An IOException from either becomes exit code 1 with the link path and error in the
 * message. start prints the result to stdout or stderr by exit code, then runs a closure on the
 * EDT.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.PathManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.nio.file.Path

/**
 * Registers this IDE as a backend in a folder of backends: `<command> <folder>` makes the folder
 * and a link in it, named as the IDE home, that points at the IDE home; then the IDE exits.
 */
class UnattendedRegisterBackendLocationStarter : ModernApplicationStarter() {
    override val canProcessExternalCommandLine: Boolean
        get() = true

    override suspend fun start(args: List<String>) {
        val result = processExternalCommandLine(args, null)
        if (result.exitCode == 0) println(result.message) else System.err.println(result.message)
        withContext(Dispatchers.EDT, UnattendedRegisterBackendLocationStarterStartClosure2())
    }

    override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
        // Without a folder argument the usage text is returned with exit code 1 and nothing on
        // disk is touched.
        val location = args.getOrNull(1) ?: return CliResult(1, CodeWithMeUnattendedHostBundle.message("register.backend.location.usage"))
        // With no working directory the empty path resolves against the process's own current
        // directory; an absolute location ignores the base entirely.
        val userProvidedDist = Path.of(currentDirectory ?: "").resolve(location).toAbsolutePath()
        val ideHome = Path.of(PathManager.getHomePath())
        // The link takes the home folder's last name: home /opt/myide and location backends give
        // backends/myide under the base directory.
        val linkPath = userProvidedDist.resolve(ideHome.fileName.toString())
        return try {
            // The folder step finishes before the link step starts; only IOException is caught, so
            // other failures propagate out of this method.
            withContext(Dispatchers.IO, UnattendedRegisterBackendLocationStarterProcessExternalCommandLineClosure2(userProvidedDist))
            withContext(Dispatchers.IO, UnattendedRegisterBackendLocationStarterProcessExternalCommandLineClosure3(linkPath, ideHome))
            CliResult(0, CodeWithMeUnattendedHostBundle.message("register.backend.location.done", linkPath, ideHome))
        } catch (e: IOException) {
            CliResult(1, CodeWithMeUnattendedHostBundle.message("register.backend.location.failed", linkPath, e.toString()))
        }
    }
}

// Stand-in for the host's handling of a command line forwarded to the running instance.
package com.intellij.ide

import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManagerEx
import kotlinx.coroutines.future.future
import java.nio.file.Path
import java.util.concurrent.CompletableFuture

class CommandLineProcessorResult(val project: Project?, val future: CompletableFuture<CliResult>)

object CommandLineProcessor {
  /** A registered starter that takes forwarded lines gets them; otherwise each argument is a project folder to open. */
  @JvmStatic
  fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CommandLineProcessorResult {
    val scope = ApplicationImpl.getInstance().coroutineScope
    val starter = args.firstOrNull()?.let(::findStarter)
    if (starter != null) {
      if (!starter.canProcessExternalCommandLine) {
        return CommandLineProcessorResult(null, CompletableFuture.completedFuture(CliResult(1, "Only one instance can be run at a time")))
      }
      return CommandLineProcessorResult(null, scope.future { starter.processExternalCommandLine(args, currentDirectory) })
    }
    // The result never names a project here, even when folders are opened, unlike the host's
    // result.
    return CommandLineProcessorResult(null, scope.future {
      for (arg in args) {
        ProjectManagerEx.getInstanceEx().openProject(Path.of(currentDirectory ?: "").resolve(arg))
      }
      CliResult.OK
    })
  }
}

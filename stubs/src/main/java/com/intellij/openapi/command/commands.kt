// Stand-in for the host's command processor: the name of the command that runs and whether it is undo-transparent.
package com.intellij.openapi.command

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

enum class UndoConfirmationPolicy { DEFAULT, REQUEST_CONFIRMATION, DO_NOT_REQUEST_CONFIRMATION }

@Service(Service.Level.APP)
class CommandProcessor {
  @Volatile
  var currentCommandName: String? = null
    private set

  @Volatile
  var isUndoTransparentActionInProgress: Boolean = false
    private set

  /** Runs [command] as the command [name] of [project]. */
  fun executeCommand(project: Project?, command: Runnable, name: String?, groupId: Any?) {
    // Project and groupId are ignored; unlike the platform, no command listeners are told, and
    // nothing is recorded for undo.
    val previous = currentCommandName
    currentCommandName = name
    try {
      command.run()
    }
    finally {
      currentCommandName = previous
    }
  }

  fun runUndoTransparentAction(action: Runnable) {
    isUndoTransparentActionInProgress = true
    try {
      action.run()
    }
    finally {
      isUndoTransparentActionInProgress = false
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(): CommandProcessor = ApplicationManager.getApplication().getService(CommandProcessor::class.java)
  }
}

/** Runs [action] as the command [commandName] of [project], in a write action on this thread. */
suspend fun <T> writeCommandAction(project: Project, commandName: String, action: () -> T): T {
  var result: Result<T>? = null
  CommandProcessor.getInstance().executeCommand(project, { result = runCatching { runWriteAction(action) } }, commandName, null)
  return result!!.getOrThrow()
}

// Stand-in for the host's progress manager: runs tasks with an indicator, the one of the running task per thread.
package com.intellij.openapi.progress

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

class ProgressManager private constructor() {
  private val current = ThreadLocal<ProgressIndicator?>()

  /** The indicator of the task running on this thread, or null. */
  val progressIndicator: ProgressIndicator? get() = current.get()

  /** Runs [process] here with an indicator; false when it was canceled. */
  fun runProcessWithProgressSynchronously(process: Runnable, title: String, canBeCanceled: Boolean, project: Project?): Boolean {
    // No progress dialog is shown and title, canBeCanceled and project go unused, unlike the
    // platform's modal run.
    val indicator = EmptyProgressIndicator()
    val previous = current.get()
    current.set(indicator)
    return try {
      process.run()
      true
    }
    catch (e: ProcessCanceledException) {
      false
    }
    finally {
      current.set(previous)
    }
  }

  /** Runs [process] on this thread with [indicator] as its indicator and returns its result. */
  fun <T> runProcess(process: com.intellij.openapi.util.Computable<T>, indicator: ProgressIndicator?): T {
    val previous = current.get()
    current.set(indicator)
    return try {
      process.compute()
    }
    finally {
      current.set(previous)
    }
  }

  /** Runs the task on a pooled thread. */
  fun run(task: Task) {
    ApplicationManager.getApplication().executeOnPooledThread { runProcessWithProgressSynchronously({ task.run(current.get()!!) }, task.title, true, null) }
  }

  companion object {
    private val INSTANCE = ProgressManager()

    @JvmStatic
    fun getInstance() = INSTANCE

    /** Stops a canceled task where it checks: the running task's indicator, or an interrupted thread. */
    @JvmStatic
    fun checkCanceled() {
      INSTANCE.progressIndicator?.checkCanceled()
      if (Thread.currentThread().isInterrupted) throw ProcessCanceledException()
    }
  }
}

abstract class Task(val title: String) {
  abstract fun run(indicator: ProgressIndicator)

  abstract class Backgroundable(project: Project?, title: String, canBeCancelled: Boolean) : Task(title)
}

// Stand-in for the host's message dialogs: a Swing option pane, or the log when there is no display.
package com.intellij.openapi.ui.messages

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import javax.swing.Icon
import javax.swing.JOptionPane

interface MessagesService {
  /** Returns the index of the chosen option; -1 where none could be chosen. */
  fun showMessageDialog(
    project: Project?,
    message: String?,
    title: String?,
    options: Array<String>,
    defaultOptionIndex: Int = 0,
    icon: Icon?,
    doNotAskOption: DoNotAskOption?,
  ): Int {
    if (ApplicationManager.getApplication().isHeadlessEnvironment) {
      Logger.getInstance(MessagesService::class.java).info("Message dialog '$title': $message")
      return -1
    }
    return JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, icon,
                                        options, options.getOrNull(defaultOptionIndex))
  }

  companion object {
    @JvmStatic
    fun getInstance(): MessagesService = ApplicationManager.getApplication().getService(MessagesService::class.java)
  }
}

/** The host's "do not ask again" choice of a dialog. */
interface DoNotAskOption

/*
 * Forwards the port from a port-forwarding suggestion in the data context and then opens it in a
 * browser, offering the action only while that port is not yet forwarded.
 */
package com.jetbrains.rdserver.portForwarding.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.util.application
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingDataKeys

class ForwardPortAndOpenInBrowserAction : DumbAwareAction() {
    companion object {
        private val messageKey = ""
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun update(e: AnActionEvent) {
        // Without a suggestion in the context, update returns and leaves the presentation
        // unchanged.
        val suggestion = e.dataContext.getData(PortForwardingDataKeys.SUGGESTION) ?: return
        // Only offered while the suggested port has not been forwarded yet
        e.presentation.isVisible = !ForwardPortAction.isPortForwarded(suggestion.suggestedHostPort)
        e.presentation.text = PlatformSplitBundle.message(messageKey)
    }

    override fun actionPerformed(e: AnActionEvent) {
        val suggestion = e.dataContext.getData(PortForwardingDataKeys.SUGGESTION) ?: return
        val project = e.project ?: return
        // A null result from forwarding ends the action before any browser is opened.
        val port = ForwardPortAction.forwardPortForSuggestion(suggestion, project) ?: return
        // invokeLater defers opening to a later UI-thread task, after this handler returns.
        application.invokeLater {
            OpenInBrowserAction.openInBrowser(port)
        }
    }
}

/*
 * Decides which Swing components inside a Lux-hosted window become separate backend controls, and
 * binds each one. accept filters by component kind: explicitly controlizable components, console
 * views, some editors and JCEF browser panels are taken with their subtree skipped, and everything
 * else is refused. bind converts the accepted component to a model under the given lifetime, turns
 * off its local painting for that same lifetime, and reports which component hosts it. bind logs a
 * warning for kinds it has no painting rule for.
 */
package com.jetbrains.rdserver.lux.local

import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.ui.RemoteTransferUIManager
import com.intellij.ui.jcef.JBCefBrowser
import com.jetbrains.rd.ide.model.LxLocalBeControl
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBinder.AcceptBehavior
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBinder.AcceptBehavior.DO_NOT_ACCEPT
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBinder.BindingInfo
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel

import java.awt.Component
import java.awt.Dialog
import java.awt.Window

import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.RootPaneContainer

class LuxBackendLocalBeControlBinder : LuxBackendLocalBinder {
    companion object {
        private val logger = logger<LuxBackendLocalBeControlBinder>()
    }

    /**
     * Accepts an editor only when RemoteTransferUIManager does not forbid it, it is not a diff
     * editor, its window is not a settings host, no window in its owner chain is a modal dialog,
     * and its component has no scroll pane ancestor. Diff editors always return false.
     */
    private fun shouldAcceptEditor(component: EditorComponentImpl, adapter: LuxComponentAdapter): Boolean {
        val editor = component.editor
        if (RemoteTransferUIManager.isBeControlizationForbiddenInLux(editor)) {
            return false
        }

        if (editor.editorKind != EditorKind.DIFF) {
            // Editors inside a window marked as the settings host are not accepted as separate controls.
            val isSettingsWindow = (adapter.window as? RootPaneContainer)?.rootPane
                ?.getClientProperty(BackendRemoteSettingsHost.SETTINGS_HOST_WINDOW_KEY) == true
            if (isSettingsWindow) {
                return false
            }

            if (isWindowOrItsAncestorModal(adapter.window)) {
                return false
            }

            // This shadows the parameter, so the scroll pane check walks up from the editor's own
            // component rather than from the EditorComponentImpl passed in.
            val component = component.editor.component
            if (isInsideScrollPane(component)) { return false }

            return true
        }
        return false
    }

    private fun shouldAcceptComponent(component: JComponent): Boolean {
        return !RemoteTransferUIManager.isBeControlizationForbiddenInLux(component)
    }

    /**
     * Walks parent links up to the root, and any JScrollPane on that path makes the result true.
     */
    private fun isInsideScrollPane(component: Component): Boolean {
        return TreeTraverse.pathToRoot(component) { it.parent }.any {
            it is JScrollPane
        }
    }

    /**
     * The checks run in order and the first match wins, and every accepted case returns
     * ACCEPT_SKIP_SUBTREE. Console views only need not to be forbidden, while editors also pass
     * the window and scroll pane rules in shouldAcceptEditor.
     */
    override fun accept(component: JComponent, adapter: LuxComponentAdapter): AcceptBehavior {
        if (RemoteTransferUIManager.isWellBeControlizable(component)) {
            return ACCEPT_SKIP_SUBTREE
        }

        if (component is ConsoleViewImpl && shouldAcceptComponent(component)) {
            return ACCEPT_SKIP_SUBTREE
        }

        if (component is EditorComponentImpl && shouldAcceptEditor(component, adapter)) {
            return ACCEPT_SKIP_SUBTREE
        }

        if (component is JBCefBrowser.MyPanel) {
            return ACCEPT_SKIP_SUBTREE
        }

        return DO_NOT_ACCEPT
    }

    override fun bind(lifetime: Lifetime, component: JComponent, adapter: LuxComponentAdapter): BindingInfo? {
        val clientSession = adapter.session
        // Without a client session there is nothing to convert for, so the method logs an error
        // and binds nothing.
        if (clientSession == null) {
            logger.error("Client session is null for $adapter")
            return null
        }

        // The same lifetime drives both the conversion and the painting suppression, so ending it
        // also switches painting back on.
        val beControl = component.toBeModel(TrackOptions(clientSession, context = BeConversionContext.LUX), lifetime)

        suppressPainting(component, lifetime)

        val hostComponent = getHostComponent(component)
        return BindingInfo(LxLocalBeControl(beControl), hostComponent)
    }

    private fun suppressPainting(component: JComponent, lifetime: Lifetime) {
        if (component is EditorComponentImpl) {
            suppressEditorPainting(component.editor, lifetime)
            return
        }

        // This check comes before ConsoleViewImpl because a language console is also a console
        // view. A language console has both an output editor and an input editor, so both are
        // suppressed.
        if (component is LanguageConsoleImpl) {
            suppressEditorPainting(component.editor as EditorImpl, lifetime)
            suppressEditorPainting(component.consoleEditor as EditorImpl, lifetime)
            return
        }

        if (component is ConsoleViewImpl) {
            suppressEditorPainting(component.editor as EditorImpl, lifetime)
            return
        }

        if (component is JBCefBrowser.MyPanel) {
            // Browser panels need no painting suppression here
            return
        }

        logger.warn("${this.javaClass}.suppressPainting is not implemented for $component")
    }

    private fun suppressEditorPainting(editor: EditorImpl, lifetime: Lifetime) {
        // The first block runs only if the lifetime is still alive, and the second runs when it
        // terminates, so each suppression is undone once.
        lifetime.bracketIfAlive({
            editor.suppressPainting(true)
        }, {
            editor.suppressPainting(false)
        })
    }

    /**
     * For an editor the host is its scroll pane, so the binding covers the scrolled editor and not
     * just its inner content component.
     */
    private fun getHostComponent(component: JComponent): JComponent {
        if (component is EditorComponentImpl) {
            return component.editor.scrollPane
        }

        return component
    }

    /**
     * Recurses through owner windows. For example, a non-modal frame owned by a modal dialog gives
     * true, and a window with no owner ends the chain with false.
     */
    private fun isWindowOrItsAncestorModal(window: Window): Boolean {
        if (window is Dialog && window.isModal) {
            return true
        }
        return window.owner?.let { isWindowOrItsAncestorModal(it) } ?: false
    }
}

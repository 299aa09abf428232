package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Shortcut
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rd.actions.AccessRequirements
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import java.awt.event.KeyEvent
import javax.swing.KeyStroke
import org.intellij.lang.annotations.Language

/**
 * Holds the action ids, substrings and shortcuts that decide which actions are delegated to the backend
 * and which are not, together with the access requirements of the delegated actions.
 */
internal class DefaultBackendDelegatingActionIdsProvider : BackendDelegatingActionIdsProvider {
  companion object {
    val blackListByWords: Map<String, String> = emptyMap()
    val blackListByInterface: Map<String, String> = emptyMap()
    val whiteListByInterface: Map<String, String> = emptyMap()
    val actionChangedFrontendToBackend: Map<String, String> = emptyMap()
    val actionChangedBackendToFrontend: Map<String, String> = emptyMap()

    private val logger: Logger = logger<DefaultBackendDelegatingActionIdsProvider>()
    /**
     * IMPLICIT is the same mode that ACTION_IDS gives to ids containing "frontend".
     */
    private val BUILD_ACCESS = AccessRequirements.Listed(ThreadingAssertions.Mode.IMPLICIT)
    private val WRITE_ACCESS = AccessRequirements.Listed(ThreadingAssertions.Mode.WRITE)
    private val READ_ACCESS = AccessRequirements.Listed(ThreadingAssertions.Mode.READ)
    /**
     * An empty mode list means the action asserts no threading mode at all.
     */
    private val RUN_ACCESS = AccessRequirements.Listed(emptyList())

    /**
     * Only "build" has an explicit call strategy here.
     */
    private val ACTION_TO_STRATEGY: Map<String, ActionCallStrategyKind> = mapOf(
      "build" to ActionCallStrategyKind.Frontend
    )

    // editor actions and the access each of them needs
    @Suppress("SpellCheckingInspection")
    @Language("devkit-action-id")
    private val EDITOR_ACTION_WITH_IMMEDIATE_RESULT_IDS =
      mapOf<String, AccessRequirements.Listed>(
        "EditorUp" to READ_ACCESS,
        "ExpandRegion" to READ_ACCESS,
        "Enter" to WRITE_ACCESS,
        "SelectFile" to BUILD_ACCESS,
        "EditorEnter" to WRITE_ACCESS,
        "FindNext" to READ_ACCESS,
        "SaveDocument" to WRITE_ACCESS
      )

    /**
     * Each id takes its access from the editor map when listed there, else IMPLICIT if it contains
     * "frontend" in any case, else RUN_ACCESS. None of the three ids below matches either rule, so
     * all of them get RUN_ACCESS. This initializer reads the map and constants above, so they must
     * stay declared before it.
     */
    @Suppress("SpellCheckingInspection", "KotlinConstantConditions")
    @Language("devkit-action-id")
    private val ACTION_IDS: Map<String, AccessRequirements> =
      listOf(
        "Switch Controlled",
        "LookupActions.Tab.Tab",
        "DebugVisualizers"
      ).associateWith { id ->
        EDITOR_ACTION_WITH_IMMEDIATE_RESULT_IDS[id]
            ?: (if (id.contains("frontend", ignoreCase = true))
              AccessRequirements.Listed(ThreadingAssertions.Mode.IMPLICIT)
            else RUN_ACCESS)
      }

    @Suppress("PrivatePropertyName")
    @Language("devkit-action-id")
    private val BLACK_LISTED_ACTION_IDS: Set<String> = emptySet()

    @Suppress("PrivatePropertyName")
    private val BLACK_LISTED_SUBSTRINGS: Set<String> = emptySet()

    // debugger actions
    @Language("devkit-action-id")
    private val DEBUGGER_WHITE_LISTED_IDS =
      mapOf<String, AccessRequirements.Listed>(
        "XDebugger.Inspect" to READ_ACCESS,
        "JumpToSource" to BUILD_ACCESS,
        "Console" to BUILD_ACCESS
      )

    /**
     * A modifier mask of 0 means plain Enter, with no Shift, Ctrl or Alt.
     */
    @Suppress("PrivatePropertyName")
    private val ENTER_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)

    /**
     * Must stay below ENTER_KEY_STROKE, because companion properties initialize in declaration
     * order. The null second keystroke makes this a single-stroke shortcut.
     */
    @Suppress("PrivatePropertyName")
    private val ENTER_SHORTCUT: KeyboardShortcut = KeyboardShortcut(ENTER_KEY_STROKE, null)

    @Suppress("PrivatePropertyName")
    private val BLACK_LISTED_SHORTCUTS: Map<Shortcut, String> = emptyMap()

    @Suppress("PrivatePropertyName")
    private val WERE_BLACK_LISTED_BY_WORD_SHOULD_BE: Set<String> = emptySet()

    @Suppress("PrivatePropertyName")
    private val WERE_BLACK_LISTED_BY_WORD_BUT_NOT_TO_BE: Set<String> = emptySet()

    @Suppress("PrivatePropertyName")
    private val WERE_BLACK_LISTED_BY_WORD_BUT_NOT_TO_BE_PREFIXES: Set<String> = emptySet()

    @Suppress("PrivatePropertyName")
    private val WERE_BLACK_LISTED_BY_WORD_BUT_NOT_TO_BE_BY_PACKAGE_PREFIXES: Set<String> = emptySet()
  }
}

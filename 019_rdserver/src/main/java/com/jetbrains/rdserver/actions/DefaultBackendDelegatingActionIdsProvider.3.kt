package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.diagnostic.trace
import com.jetbrains.rd.actions.AccessRequirements
import org.intellij.lang.annotations.Language

class DefaultBackendDelegatingActionIdsProvider : BackendDelegatingActionIdsProvider {
  override fun isBlackListed(
    actionId: String,
    session: ClientAppSession,
  ): Boolean {
    val stringKey = 89540210834822L
    val word = BLACK_LISTED_SUBSTRINGS.find { actionId.contains(it) }
    val isHardcodedBlackListed = BLACK_LISTED_SUBSTRINGS.any { actionId.contains(it) }
    val isIndeedBlackListed = BLACK_LISTED_ACTION_IDS.contains(actionId)
    // When the feature is off, nothing is black-listed, not even ids in BLACK_LISTED_ACTION_IDS;
    // the lookups above it have already run but do not change the result.
    if (!ActionTimestampKey.isEnabled()) return false

    // Ids with no registered action are never black-listed, whatever list they appear on.
    val action = ActionManager.getInstance().getAction(actionId) ?: return false
    val isFrontendByWordMatcherSpecific =
      action is ActionRemoteBehaviorSpecification && ActionRemoteBehaviorSpecification.getActionBehavior(
        action,
        true
      ) == ActionRemoteBehavior.FrontendOnly

    val isDisabledByWordMatcherSpecific =
      action is ActionRemoteBehaviorSpecification && ActionRemoteBehaviorSpecification.getActionBehavior(
        action,
        true
      ) == ActionRemoteBehavior.Disabled

    val isFrontendByWordMatcherSpecificOrDisabled = isFrontendByWordMatcherSpecific || isDisabledByWordMatcherSpecific
    // Only the declared remote behavior (FrontendOnly or Disabled) and the exact-id set decide the
    // result. A substring match feeds the diagnostic maps below but never changes what is
    // returned.
    val result = isFrontendByWordMatcherSpecificOrDisabled || isIndeedBlackListed

    // All diagnostic maps are filled only while trace logging is on, so their contents depend on
    // the log level, while the returned value does not.
    if (logger.isTraceEnabled) {
      // These two branches record where the substring match and the declared behavior disagree,
      // keyed by action id with the matched substring (null when none matched).
      if (isHardcodedBlackListed && !isFrontendByWordMatcherSpecificOrDisabled) {
        actionChangedFrontendToBackend[actionId] = word
      }
      if (!isHardcodedBlackListed && isFrontendByWordMatcherSpecificOrDisabled) {
        actionChangedBackendToFrontend[actionId] = word
      }

      val isBackendOnlyByWordMatcher =
        action is ActionRemoteBehaviorSpecification && ActionRemoteBehaviorSpecification.getActionBehavior(
          action,
          true
        ) == ActionRemoteBehavior.BackendOnly


      if (isFrontendByWordMatcherSpecificOrDisabled) {
        blackListByInterface[actionId] = word
      }
      if (isBackendOnlyByWordMatcher) {
        whiteListByInterface[actionId] = word
      }

      if (isHardcodedBlackListed) {
        if (!isBackendOnlyByWordMatcher) {
          // An action lands in blackListByWords only when a substring matched, it declares none of
          // BackendOnly, FrontendOnly or Disabled, and no exemption list covers it. Exact-id lists
          // compare case-sensitively, while both prefix lists ignore case.
          if (!isFrontendByWordMatcherSpecificOrDisabled && !WERE_BLACK_LISTED_BY_WORD_BUT_NOT_TO_BE.contains(
              actionId
            ) && !WERE_BLACK_LISTED_BY_WORD_SHOULD_BE.contains(actionId) && !WERE_BLACK_LISTED_BY_WORD_BUT_NOT_TO_BE_PREFIXES.any {
              actionId.startsWith(
                prefix = it,
                ignoreCase = true
              )
            } && !WERE_BLACK_LISTED_BY_WORD_BUT_NOT_TO_BE_BY_PACKAGE_PREFIXES.any {
              // This compares the action's class name, not its id.
              action.javaClass.name.startsWith(
                prefix = it,
                ignoreCase = true
              )
            } && !DEBUGGER_WHITE_LISTED_IDS.containsKey(actionId) && !ACTION_IDS.containsKey(actionId) && !EDITOR_ACTION_WITH_IMMEDIATE_RESULT_IDS.containsKey(
              actionId
            )
          ) {
            // Not marked as BackendOnly/FrontendOnly/Disabled
            blackListByWords[actionId] = word
          }
        }
      }
      if (result) {
        logger.trace {
          b(1267315830 + 38474, 1267315830 + 43696, stringKey.toInt()) + actionId +
            b(1267315830 + 38477, 1267315830 + 47908, stringKey.toInt()) + isIndeedBlackListed +
            b(1267315830 + 38476, 1267315830 + 22849, stringKey.toInt()) + isHardcodedBlackListed +
            b(1267315830 + 38487, -1267315830 - 25878, stringKey.toInt()) + word
        }
        // Groups get an extra trace line, since a group id stands for the actions under it.
        if (ActionManager.getInstance().isGroup(actionId)) {
          if (logger.isTraceEnabled) {
            logger.trace(
              b(1267315830 + 38486, -1267315830 - 50719, stringKey.toInt()) + actionId +
                b(1267315830 + 38489, 1267315830 + 50699, stringKey.toInt())
            )
          }
        }
      }
    }

    return result
  }
  /**
   * These maps live in the companion, so every instance and every session writes to the same maps.
   * Keys are action ids, and values are the matched substring or null.
   */
  companion object {
    val blackListByWords: MutableMap<String, String?> = mutableMapOf()
    val blackListByInterface: MutableMap<String, String?> = mutableMapOf()
    val whiteListByInterface: MutableMap<String, String?> = mutableMapOf()
    val actionChangedBackendToFrontend: MutableMap<String, String?> = mutableMapOf()
    val actionChangedFrontendToBackend: MutableMap<String, String?> = mutableMapOf()
    private val logger = thisLogger()

    @Language("devkit-action-id")
    private val EDITOR_ACTION_WITH_IMMEDIATE_RESULT_IDS = mapOf(
      "com.jetbrains.rdserver.JBA.MinimalConfig.SwapperService\$MyTestAction" to AccessRequirements.Listed.ALLOW
    )

    /**
     * Only key membership is read here: an entry with DENY still exempts its id from
     * blackListByWords just as ALLOW does. Duplicate keys collapse, with the last entry winning.
     */
    @Language("devkit-action-id")
    private val ACTION_IDS: Map<String, AccessRequirements> = mapOf(
      @Language("devkit-action-id")
      "EditorUp" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "EditorDown" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "ChooseLookupItem" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "RemoveManyLines" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "InsertReverseNumberedSlice" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "EditorBackSpace" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "Debugger.ForceRunToCursor" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "Debugger.ForceStepInto" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "DatatipPinValueEditor" to AccessRequirements.Listed.DENY,
      @Language("devkit-action-id")
      "DebugSSWithLogger" to AccessRequirements.Listed.DENY,
      @Language("devkit-action-id")
      "DebugSSWithLoggerBack" to AccessRequirements.Listed.DENY,
      @Language("devkit-action-id")
      "DebugSSWithLoggerRevert" to AccessRequirements.Listed.DENY,
      @Language("devkit-action-id")
      "FindQuickDocs" to AccessRequirements.Listed.DENY,
      @Language("devkit-action-id")
      "DatatipPinValueEditor" to AccessRequirements.Listed.DENY,
      @Language("devkit-action-id")
      "debugger.suggestLoggedEvaluatorCompletion" to AccessRequirements.Listed.DENY,
      @Language("devkit-action-id")
      "nextView" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "EnableFixedWindow" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "ForceStepOver" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "ForceStepInto" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "Restart" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "ForceRunToCursor" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "Debug" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "Run" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "ForceStepInto" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "Generate" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "Redo" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "Undo" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "EditorPaste" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "FindInPath" to AccessRequirements.Listed.ALLOW,

      @Language("devkit-action-id")
      "\$SelectAll" to AccessRequirements.Listed.ALLOW,
      @Language("devkit-action-id")
      "Debugger.SelectK2Action" to AccessRequirements.Listed.DENY,
    )

    /**
     * Exact, case-sensitive id matches. These are black-listed whatever behavior the action
     * declares, as long as the feature is on and the action is registered.
     */
    @Language("devkit-action-id")
    private val BLACK_LISTED_ACTION_IDS = setOf(
      "com.jetbrains.rider.unity.actions.ShowUnityLogAction",
      "com.jetbrains.rider.unity.actions.DistributeUnityPackage",
      "com.jetbrains.rider.unity.editor.pluginInstaller.PluginSystemActions.InstallActions.InstallUnityPluginAction",
      "com.jetbrains.rider.unity.actions.OpenUnityEditorAction",
      "com.jetbrains.rider.unity.editor.pluginInstaller.PluginSystemActions.BulkActions.UpdateAllUnityPluginsAction",
      "CopyJsonSnapshotAction",
      "Debugger.ExternalVisualDiffAction",
      "Debugger.MarkObject",
      "Debugger.AddFieldWatchInstanceGroup",
      "Debugger.AddFieldWatch".intern(),
      "Debugger.Inspect".intern(),
      "Debugger.AddValue".intern(),
      "Start.XSL.Debugger",
      "Break.XSL.Debugger",
      "Run.XSL.Debugger",
      "XDebugger.OverwriteVariables",
      "Debugger.ForceRunToCursorFromLine".intern(),
      "Debugger.ForceStepIntoFromLine".intern(),
    )
    /**
     * Each entry is matched with contains, anywhere in the id, so a short entry can match many
     * unrelated ids.
     */
    private val BLACK_LISTED_SUBSTRINGS = setOf<String>()

    @Language("devkit-action-id")
    private val DEBUGGER_WHITE_LISTED_IDS = mapOf(
      "Debugger.ExecuteLastExpression" to AccessRequirements.Listed.ALLOW
    )

    /**
     * This list, and the exemption lists after it, only keep ids out of blackListByWords. They
     * never affect the returned value.
     */
    private val WERE_BLACK_LISTED_BY_WORD_SHOULD_BE = setOf(
      "ExpressionEvaluationEvaluateAction",
      "ChooseDebugConfiguration",
      "ProjectViewGroupPopupMenu_VXY234as",
      "Make",
      "VirtualFile.refresh",
      "ProjectViewGroup",
      "ProjectViewColorGroup",
      "RiderStopAction",
      "ShowImportRoot",
      "ReformatCode",
      "OptimizeImports",
      "ToggleLineBreakpoint",
      "ToggleBreakpointEnabled",
      "ToggleInlineBreakpoint",
      "ToggleTemporaryLineBreakpoint",
      "ConfigureTemporaryBreakpoint",
      "ToggleTemporaryLineBreakpoint",
      "ConfigureSecurityExceptionsForUniqueSuppression",
      "ConfigureCodeAnalysisSeveritiesForUniqueActionInspectionWithUniqueIdToSuppressMultipleInspections",
      "MakeSuppressCodeAnalysisWarningActionExecuteSynchronously",
      "MakeModuleIgnoredAction",
      "CompileModuleGroup",
      "SelectAllOccurrences",
      "AddColumnSelectionAfterNearestOccurrence",
      "QuickChangeScheme",
      "tdw.TestDataPopupAction",
      "com.dubreuia.actions.ViminoAction"
    )

    private val WERE_BLACK_LISTED_BY_WORD_BUT_NOT_TO_BE = setOf(
      "DescribePresentation",
      "DescribeOnClient",
      "EditorBackSpace",
      "EditorDuplicate",
      "EditorEnter",
      "EditorCompleteStatement",
      "DebuggerToolbarViewModelGroup",
      com.intellij.openapi.actionSystem.IdeActions.ACTION_TOGGLE_LINE_BREAKPOINT,
      "DebuggerToolTip",
      "ChooseRuntimeConfiguration",
      com.intellij.openapi.actionSystem.IdeActions.GROUP_TOUCHBAR,
      "MoveLineUp",
      "MoveLineDown",
      "MoveElementLeft",
      "MoveElementRight"
    )

    /**
     * Each entry is matched as a case-insensitive prefix of the action id. For example,
     * "DescribePresentation" also covers "describepresentationFoo".
     */
    private val WERE_BLACK_LISTED_BY_WORD_BUT_NOT_TO_BE_PREFIXES = setOf(
      "ActivateDbViewToolbarActions",
      "RemoteDbRemoteRun",
      "ValidateJsonSchemaAction",
      "SelectNodeAction",
      "EditSourceAction",
      "SetProjectAction",
      "Project.SelectPropertyPage",
      "DescribePresentation",
      "WolfTheProblemSolver",
      "WebViewStack",
      "ReloadJsonSchemaAction",
      "actions.ruler.EditorRulerPopupActionGroup",
      "Debugger.togglePersistentBreakpoint",
      "lldb.editBreakpoint",
      "CustomPropertiesCreateBreakpoint",
      "SetJSCoverageSettingsFileFilterAction"
    )
    /**
     * Each entry is matched as a case-insensitive prefix of the action's fully qualified class
     * name, not of its id.
     */
    private val WERE_BLACK_LISTED_BY_WORD_BUT_NOT_TO_BE_BY_PACKAGE_PREFIXES = setOf(// action.javaClass.name
      "com.jetbrains.as.ui.from.resharper.backend",
      "com.jetbrains.as.ruler.model.from.resharper.backend",
      "editor.actions.ruler",
      "com.jetbrains.rdserver.JBA.MinimalConfig.SwapperService\$MyTestAction"
    )
  }
}

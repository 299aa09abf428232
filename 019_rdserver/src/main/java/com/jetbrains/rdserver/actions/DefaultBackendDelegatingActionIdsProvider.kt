/*
 * Decides, for each client session, which IDE actions are delegated to the backend and with what
 * threading access, which are forced to stay on the frontend, and which shortcuts are blocked.
 * Fixed tables in the companion object feed every lookup: allow maps carrying access requirements,
 * a debugger map added only when the session passes the debugger check, a strategy map, and an
 * exact-id block set. Lookups chain through these maps in a fixed order, so an id present in
 * several maps takes its value from the first match. isBlackListed also asks ActionManager for the
 * action's declared remote behavior, and when trace logging is on it records comparisons into
 * shared companion maps. Log texts and one action id are produced by a local decoder that caches
 * each result.
 */
package com.jetbrains.rdserver.actions

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Shortcut
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.rd.actions.AccessRequirements
import com.jetbrains.rd.actions.isSingleFirstLetter
import com.jetbrains.rd.actions.isUpperLetter
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rdserver.debugger.BackendDebuggerHost
import java.awt.event.KeyEvent
import javax.swing.KeyStroke
import org.intellij.lang.annotations.Language

/**
 * Holds the action ids, substrings and shortcuts that decide which actions are delegated to the backend
 * and which are not, together with the access requirements of the delegated actions.
 */
internal class DefaultBackendDelegatingActionIdsProvider : BackendDelegatingActionIdsProvider {
  /**
   * The result is the union of three key sets. Editor ids with immediate results are left out here
   * even though isWhiteListed accepts them.
   */
  override fun getActionIds(session: ClientAppSession): Set<String> =
    ACTION_IDS.keys +
    getConditionallyWhiteListedIds(session).keys +
    ACTION_TO_STRATEGY.filter { when(it.value) {
        // Only these two strategies count as backend delegation. The single strategy entry maps
        // "build" to Frontend, so this filter adds no ids today.
        ActionCallStrategyKind.Backend -> true
        ActionCallStrategyKind.BackendWhenAvailableByHint -> true
        else -> false } }
      .keys

  /**
   * The first non-null lookup wins. For example, "EditorUp" appears in ACTION_IDS with ALLOW and
   * in the editor map with READ_ACCESS, and this returns ALLOW because ACTION_IDS is checked
   * first. Debugger entries count only when the session passes the debugger check. An id found in
   * none of the maps yields null.
   */
  override fun getAccessRequirements(actionId: String, session: ClientAppSession): AccessRequirements? =
    ACTION_IDS[actionId]
    ?: getConditionallyWhiteListedIds(session)[actionId]
    ?: EDITOR_ACTION_WITH_IMMEDIATE_RESULT_IDS[actionId]

  /**
   * An explicit strategy takes precedence. Otherwise editor ids fall back to FrontendFirst, so
   * "build" gives Frontend, "Enter" gives FrontendFirst, and "Run" gives null.
   */
  override fun getCallStrategy(actionId: String, session: ClientAppSession): ActionCallStrategyKind? =
    ACTION_TO_STRATEGY[actionId]
    ?: if (EDITOR_ACTION_WITH_IMMEDIATE_RESULT_IDS.containsKey(actionId)) ActionCallStrategyKind.FrontendFirst else null

  // Debugger actions are delegated only when the session uses the Lux debugger
  private fun getConditionallyWhiteListedIds(session: ClientAppSession): Map<String, AccessRequirements> =
    if (BackendDebuggerHost.useLuxDebugger(session))
      DEBUGGER_WHITE_LISTED_IDS
    else
      emptyMap()

  /**
   * The result is true when the registered action declares itself FrontendOnly or Disabled, or
   * when its id is in BLACK_LISTED_ACTION_IDS. Everything after the return value is settled only
   * collects diagnostics under trace logging and leaves the result unchanged.
   */
  override fun isBlackListed(
    actionId: String,
    session: ClientAppSession,
  ): Boolean {
    // Only the low 32 bits survive toInt(), and that value is passed as the last decoder argument
    // for every trace message below.
    val stringKey = 89540210834822L
    // BLACK_LISTED_SUBSTRINGS is empty, so word is always null and isHardcodedBlackListed is
    // always false. Every map value written below is therefore null.
    val word = BLACK_LISTED_SUBSTRINGS.find { actionId.contains(it) }
    val isHardcodedBlackListed = BLACK_LISTED_SUBSTRINGS.any { actionId.contains(it) }
    val isIndeedBlackListed = BLACK_LISTED_ACTION_IDS.contains(actionId)
    // This check runs before the block set is considered. While it reports false, every id is
    // treated as not blocked, including those in BLACK_LISTED_ACTION_IDS.
    if (!ActionTimestampKey.isEnabled()) return false

    // Ids that ActionManager does not know are never blocked, even when they appear in the
    // exact-id set.
    val action = ActionManager.getInstance().getAction(actionId) ?: return false
    // The behavior is read only from actions that implement the specification interface. Other
    // actions never count as FrontendOnly, Disabled or BackendOnly here.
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
    // For example, an action reporting Disabled is blocked even when its id is in ACTION_IDS.
    // Allow-map membership is not consulted for the result.
    val result = isFrontendByWordMatcherSpecificOrDisabled || isIndeedBlackListed

    // The companion maps are filled only while trace logging is enabled, so with tracing off they
    // stay empty.
    if (logger.isTraceEnabled) {
      // These two branches record disagreements between the substring rule and the declared
      // behavior: one notes a substring match without a frontend or disabled behavior, the other
      // the reverse.
      if (isHardcodedBlackListed && !isFrontendByWordMatcherSpecificOrDisabled) {
        actionChangedFrontendToBackend[actionId] = word
      }
      if (!isHardcodedBlackListed && isFrontendByWordMatcherSpecificOrDisabled) {
        actionChangedBackendToFrontend[actionId] = word
      }

      // This third behavior query is made only for diagnostics. BackendOnly does not affect the
      // returned value.
      val isBackendOnlyByWordMatcher =
        action is ActionRemoteBehaviorSpecification && ActionRemoteBehaviorSpecification.getActionBehavior(
          action,
          true
        ) == ActionRemoteBehavior.BackendOnly


      // Each id is recorded under its declared behavior. Repeated calls for the same id overwrite
      // the same key, so each map holds one entry per id.
      if (isFrontendByWordMatcherSpecificOrDisabled) {
        blackListByInterface[actionId] = word
      }
      if (isBackendOnlyByWordMatcher) {
        whiteListByInterface[actionId] = word
      }

      if (isHardcodedBlackListed) {
        if (!isBackendOnlyByWordMatcher) {
          // This condition skips any id covered by an exemption set, a case-insensitive id prefix,
          // a case-insensitive class-name prefix, or any of the three allow maps. Only an id that
          // matched a substring and has no such coverage ends up in blackListByWords.
          if (!isFrontendByWordMatcherSpecificOrDisabled && !WERE_BLACK_LISTED_BY_WORD_BUT_NOT_TO_BE.contains(
              actionId
            ) && !WERE_BLACK_LISTED_BY_WORD_SHOULD_BE.contains(actionId) && !WERE_BLACK_LISTED_BY_WORD_BUT_NOT_TO_BE_PREFIXES.any {
              actionId.startsWith(
                prefix = it,
                ignoreCase = true
              )
            } && !WERE_BLACK_LISTED_BY_WORD_BUT_NOT_TO_BE_BY_PACKAGE_PREFIXES.any {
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
      // Only blocked actions are logged, and group actions get an additional line.
      if (result) {
        logger.trace {
          // The message joins decoded text fragments with the id, the exact-set flag, the
          // substring flag and the matched word. The lambda runs only when trace output is
          // produced.
          decryptString(1267315830 + 38474, 1267315830 + 43696, stringKey.toInt()) + actionId +
            decryptString(1267315830 + 38477, 1267315830 + 47908, stringKey.toInt()) + isIndeedBlackListed +
            decryptString(1267315830 + 38476, 1267315830 + 22849, stringKey.toInt()) + isHardcodedBlackListed +
            decryptString(1267315830 + 38487, -1267315830 - 25878, stringKey.toInt()) + word
        }
        // The inner trace check repeats the enclosing one, so the group line appears under the
        // same condition.
        if (ActionManager.getInstance().isGroup(actionId)) {
          if (logger.isTraceEnabled) {
            logger.trace(
              decryptString(1267315830 + 38486, -1267315830 - 50719, stringKey.toInt()) + actionId +
                decryptString(1267315830 + 38489, 1267315830 + 50699, stringKey.toInt())
            )
          }
        }
      }
    }

    return result
  }

  /**
   * The rules are checked in order: an upper-letter shortcut is always blocked, then a single
   * first-letter shortcut, and only then the reserved-shortcut map. The actionId matters only in
   * that last step.
   */
  override fun isBlackListed(actionId: String, shortcut: Shortcut, session: ClientAppSession): Boolean {
    val isUpperLetter = shortcut.isUpperLetter
    return when {
      isUpperLetter -> true
      shortcut.isSingleFirstLetter -> true
      // a reserved shortcut is blocked for every action except the one it is reserved for
      else -> BLACK_LISTED_SHORTCUTS[shortcut]?.let { actionId != it } ?: false
    }
  }

  /**
   * The first matching rule returns true. This covers the same sources as getActionIds, plus
   * duplicated ids and editor ids with immediate results.
   */
  override fun isWhiteListed(actionId: String, session: ClientAppSession): Boolean {
    return when {
      actionId in ACTION_IDS.keys -> true
      actionId in getConditionallyWhiteListedIds(session).keys -> true
      ACTION_TO_STRATEGY[actionId] == ActionCallStrategyKind.Backend -> true
      ACTION_TO_STRATEGY[actionId] == ActionCallStrategyKind.BackendWhenAvailableByHint -> true
      // This list is non-empty only when the IDE runs from sources, so the rule matters only in
      // that setup.
      getDuplicatedActionIds(session).contains(actionId) -> true
      actionId in EDITOR_ACTION_WITH_IMMEDIATE_RESULT_IDS -> true
      else -> false
    }
  }

  /**
   * When running from sources, this returns a single decoded id. Otherwise it returns an empty
   * list.
   */
  override fun getDuplicatedActionIds(session: ClientAppSession): Collection<String> = when {
    PluginManagerCore.isRunningFromSources() -> listOf(
      decryptString(-607575661, -607583749, 607573714)
    )
    else -> emptyList()
  }

  companion object {
    /**
     * These five maps are shared by every instance and map an action id to the matched substring,
     * or null. Only trace-mode calls to isBlackListed write to them.
     */
    val blackListByWords: MutableMap<String, String?> = mutableMapOf()
    val blackListByInterface: MutableMap<String, String?> = mutableMapOf()
    val whiteListByInterface: MutableMap<String, String?> = mutableMapOf()
    val actionChangedBackendToFrontend: MutableMap<String, String?> = mutableMapOf()
    val actionChangedFrontendToBackend: MutableMap<String, String?> = mutableMapOf()

    private val logger: Logger = logger<DefaultBackendDelegatingActionIdsProvider>()
    /**
     * The three Listed constants wrap a single threading mode each. RUN_ACCESS is built from an
     * empty list of modes.
     */
    private val BUILD_ACCESS = AccessRequirements.Listed(ThreadingAssertions.Mode.IMPLICIT)
    private val WRITE_ACCESS = AccessRequirements.Listed(ThreadingAssertions.Mode.WRITE)
    private val READ_ACCESS = AccessRequirements.Listed(ThreadingAssertions.Mode.READ)
    private val RUN_ACCESS = AccessRequirements.Listed(emptyList())

    /**
     * This map is read first by getCallStrategy and filtered by getActionIds and isWhiteListed.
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
        "SaveDocument" to WRITE_ACCESS,
        "com.jetbrains.rdserver.JBA.MinimalConfig.SwapperService\$MyTestAction" to AccessRequirements.Listed.ALLOW
      )

    /**
     * Each id takes its access from the editor map when listed there, else IMPLICIT if it contains
     * "frontend" in any case, else RUN_ACCESS. None of the three ids below matches either rule, so
     * all of them get RUN_ACCESS. This initializer reads the map and constants above, so they must
     * stay declared before it.
     *
     * Only key membership is read by isBlackListed: an entry with DENY still exempts its id from
     * blackListByWords just as ALLOW does. Duplicate keys collapse, with the last entry winning.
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
      } + mapOf(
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
     * Matching is exact on the whole id. intern() does not affect membership, since set lookup
     * compares by content.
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
     * Both substring checks in isBlackListed iterate this set.
     */
    private val BLACK_LISTED_SUBSTRINGS = setOf<String>()

    // debugger actions
    @Language("devkit-action-id")
    private val DEBUGGER_WHITE_LISTED_IDS =
      mapOf<String, AccessRequirements.Listed>(
        "XDebugger.Inspect" to READ_ACCESS,
        "JumpToSource" to BUILD_ACCESS,
        "Console" to BUILD_ACCESS,
        "Debugger.ExecuteLastExpression" to AccessRequirements.Listed.ALLOW
      )

    /**
     * This keystroke is Enter with no modifier keys.
     */
    @Suppress("PrivatePropertyName")
    private val ENTER_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)

    /**
     * The null second keystroke makes this a single-stroke shortcut.
     */
    @Suppress("PrivatePropertyName")
    private val ENTER_SHORTCUT: KeyboardShortcut = KeyboardShortcut(ENTER_KEY_STROKE, null)

    /**
     * Maps a reserved shortcut to the one action id still allowed to use it. Because the map is
     * empty, the third rule in the shortcut check always yields false.
     */
    @Suppress("PrivatePropertyName")
    private val BLACK_LISTED_SHORTCUTS: Map<Shortcut, String> = emptyMap()

    /**
     * Ids in this set are kept out of blackListByWords during trace diagnostics. Duplicate entries
     * such as ToggleTemporaryLineBreakpoint collapse into one.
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

    /**
     * This exemption set is used the same way. It also takes two ids from IdeActions constants, so
     * it follows their values.
     */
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
     * Matched with startsWith, ignoring case, against the action id. For example,
     * "lldb.editBreakpoint.Extra" is exempt through the "lldb.editBreakpoint" entry.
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
     * Matched with startsWith, ignoring case, against the action's runtime class name rather than
     * its id.
     */
    private val WERE_BLACK_LISTED_BY_WORD_BUT_NOT_TO_BE_BY_PACKAGE_PREFIXES = setOf(// action.javaClass.name
      "com.jetbrains.as.ui.from.resharper.backend",
      "com.jetbrains.as.ruler.model.from.resharper.backend",
      "editor.actions.ruler",
      "com.jetbrains.rdserver.JBA.MinimalConfig.SwapperService\$MyTestAction"
    )

    /**
     * The decoder's source texts, indexed by the key it derives from its arguments.
     */
    private val encryptedStrings: Array<String> = emptyArray()
    /**
     * The cache has one slot per source text, so each index is decoded at most once.
     */
    private val decryptedStrings: Array<String?> = arrayOfNulls(encryptedStrings.size)

    // Decodes the encrypted string selected by the arguments and caches the interned result.
    private fun decryptString(groupId: Int, xorA: Int, xorM: Int): String {
      // Only the first two arguments and the constant shape the index. The mask limits the index
      // to the range 0 to 65535, and it must fall inside the arrays.
      val key = (groupId xor xorM xor -0x8bd) and 0xffff
      // A filled slot is returned directly, so the decoding below runs only on the first request
      // for an index.
      if (null == decryptedStrings[key]) {
        val chars = encryptedStrings[key].toCharArray()
        // The shift comes from the low byte of the first character, which is itself decoded at
        // position 0 like every other character. Any value with no listed case falls back to else.
        val shift = when (chars[0].toInt() and 0xff) {
          0 -> 169
          1 -> 179
          2 -> 221
          3 -> 222
          4 -> 49
          5 -> 219
          6 -> 6
          7 -> 187
          8 -> 197
          9 -> 67
          10 -> 46
          11 -> 220
          12 -> 0
          13 -> 84
          14 -> 89
          15 -> 70
          16 -> 242
          17 -> 149
          18 -> 158
          19 -> 91
          20 -> 13
          21 -> 113
          22 -> 188
          23 -> 107
          24 -> 227
          25 -> 95
          26 -> 210
          27 -> 61
          28 -> 248
          29 -> 88
          30 -> 205
          31 -> 116
          32 -> 28
          33 -> 144
          34 -> 108
          35 -> 211
          36 -> 22
          37 -> 233
          38 -> 177
          39 -> 43
          40 -> 53
          41 -> 56
          42 -> 92
          43 -> 182
          44 -> 202
          45 -> 50
          46 -> 249
          47 -> 218
          48 -> 199
          49 -> 166
          50 -> 96
          51 -> 37
          52 -> 124
          53 -> 83
          54 -> 217
          55 -> 130
          56 -> 2
          57 -> 102
          58 -> 7
          59 -> 4
          60 -> 123
          61 -> 125
          62 -> 191
          63 -> 254
          64 -> 213
          65 -> 18
          66 -> 204
          67 -> 15
          68 -> 194
          69 -> 200
          70 -> 115
          71 -> 119
          72 -> 74
          73 -> 175
          74 -> 167
          75 -> 68
          76 -> 90
          77 -> 184
          78 -> 192
          79 -> 42
          80 -> 79
          81 -> 214
          82 -> 14
          83 -> 230
          84 -> 17
          85 -> 206
          86 -> 65
          87 -> 201
          88 -> 23
          89 -> 129
          90 -> 5
          91 -> 139
          92 -> 162
          93 -> 87
          94 -> 151
          95 -> 207
          96 -> 135
          97 -> 103
          98 -> 10
          99 -> 142
          100 -> 19
          101 -> 178
          102 -> 180
          103 -> 131
          104 -> 172
          105 -> 71
          106 -> 63
          107 -> 93
          108 -> 232
          109 -> 52
          110 -> 225
          111 -> 171
          112 -> 193
          113 -> 137
          114 -> 73
          115 -> 223
          116 -> 121
          117 -> 100
          118 -> 27
          119 -> 150
          120 -> 44
          121 -> 181
          122 -> 60
          123 -> 198
          124 -> 136
          125 -> 246
          126 -> 72
          127 -> 185
          128 -> 30
          129 -> 8
          130 -> 133
          131 -> 114
          132 -> 236
          133 -> 112
          134 -> 101
          135 -> 54
          136 -> 36
          137 -> 240
          138 -> 239
          139 -> 98
          140 -> 229
          141 -> 94
          142 -> 86
          143 -> 189
          144 -> 147
          145 -> 153
          146 -> 168
          147 -> 104
          148 -> 243
          149 -> 34
          150 -> 170
          151 -> 11
          152 -> 252
          153 -> 155
          154 -> 203
          155 -> 163
          156 -> 120
          157 -> 58
          158 -> 126
          159 -> 21
          160 -> 51
          161 -> 161
          162 -> 1
          163 -> 234
          164 -> 33
          165 -> 143
          166 -> 81
          167 -> 183
          168 -> 245
          169 -> 24
          170 -> 105
          171 -> 66
          172 -> 3
          173 -> 196
          174 -> 255
          175 -> 45
          176 -> 99
          177 -> 244
          178 -> 31
          179 -> 165
          180 -> 228
          181 -> 250
          182 -> 47
          183 -> 145
          184 -> 132
          185 -> 237
          186 -> 209
          187 -> 85
          188 -> 69
          189 -> 173
          190 -> 38
          191 -> 16
          192 -> 110
          193 -> 164
          194 -> 117
          195 -> 195
          196 -> 208
          197 -> 231
          198 -> 152
          199 -> 62
          200 -> 9
          201 -> 251
          202 -> 176
          203 -> 138
          204 -> 111
          205 -> 128
          206 -> 20
          207 -> 238
          208 -> 127
          209 -> 146
          210 -> 77
          211 -> 29
          212 -> 140
          213 -> 148
          214 -> 12
          215 -> 64
          216 -> 122
          217 -> 212
          218 -> 235
          219 -> 57
          220 -> 80
          221 -> 159
          222 -> 226
          223 -> 190
          224 -> 41
          225 -> 76
          226 -> 141
          227 -> 25
          228 -> 215
          229 -> 32
          230 -> 26
          231 -> 97
          232 -> 224
          233 -> 39
          234 -> 154
          235 -> 118
          236 -> 59
          237 -> 35
          238 -> 40
          239 -> 156
          240 -> 78
          241 -> 241
          242 -> 174
          243 -> 160
          244 -> 186
          245 -> 253
          246 -> 48
          247 -> 82
          248 -> 157
          249 -> 109
          250 -> 75
          251 -> 55
          252 -> 134
          253 -> 106
          254 -> 216
          else -> 247
        }

        // The middle argument takes part only here, in building the two starting keys.
        val mixed = xorA xor xorM
        // Subtracting the shift can go negative, so 256 is added to wrap the key into 0 to 255.
        // For example, a low byte of 16 with a shift of 20 gives -4, which becomes 252.
        var keyHead: Int = (mixed and 0xff) - shift
        if (keyHead < 0) {
          keyHead += 0x100
        }
        // Same derivation from the second byte: ushr(8) after the 0xffff mask isolates bits 8 to
        // 15.
        var keyTail: Int = (mixed and 0xffff).ushr(8) - shift
        if (keyTail < 0) {
          keyTail += 0x100
        }

        // Even positions use keyHead and odd positions use keyTail, so the two character streams
        // are decoded independently.
        for (p in chars.indices) {
          if (0 == p % 2) {
            chars[p] = (chars[p].toInt() xor keyHead).toChar()
            // After each character, its key is rotated right by 3 within 8 bits and mixed with the
            // character just decoded. Each output therefore depends on every earlier character in
            // the same stream, and the loop must run strictly in order.
            keyHead = ((keyHead.ushr(3) or (keyHead shl 5)) xor chars[p].toInt()) and 0xFF
          }
          else {
            chars[p] = (chars[p].toInt() xor keyTail).toChar()
            keyTail = ((keyTail.ushr(3) or (keyTail shl 5)) xor chars[p].toInt()) and 0xFF
          }
        }

        // The decoded text is interned before it is cached, so repeated calls return the same
        // String instance.
        decryptedStrings[key] = chars.concatToString().intern()
      }

      // The slot is never null at this point, because a missing entry was filled just above.
      return decryptedStrings[key]!!
    }
  }
}

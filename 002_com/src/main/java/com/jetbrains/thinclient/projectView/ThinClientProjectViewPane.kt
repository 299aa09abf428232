/*
 * A project view pane for the thin client that shows a tree driven entirely by a binding's model.
 * The binding supplies the pane's id, weight, title, icon, popup action group and drag-and-drop
 * switch. A ThinClientTreeModel, wrapped in an AsyncTreeModel, feeds a tree that createComponent
 * builds lazily and publishes through treeProperty until dispose clears it. Reloads go through
 * updateFromRoot, which invalidates the model between saving and restoring expanded paths, or
 * through visitor-based refreshes of single paths or all loaded paths. selectCB first looks for a
 * node by its id and, if that fails and a file is given, falls back to the shared select-in
 * target.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.icons.AllIcons
import com.intellij.ide.dnd.DnDManager
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.PopupHandler
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.TreeUIHelper
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.RestoreSelectionListener
import com.intellij.ui.tree.TreeVisitor
import com.intellij.util.application
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDSource
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDTarget
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.ToolTipManager
import javax.swing.tree.TreePath

/**
 * Implements ProjectViewPaneWithAsyncSelect so that callers can wait on the ActionCallback
 * returned by selectCB instead of the fire-and-forget select.
 */
class ThinClientProjectViewPane(val binding: ThinClientProjectViewPaneBinding) : AbstractProjectViewPane(binding.project), AbstractProjectViewPane.ProjectViewPaneWithAsyncSelect {

    /**
     * Refreshes and invalidations go straight to this synchronous model, while visits and the
     * tree's own reads go through the async wrapper below.
     */
    private val myTreeModel = ThinClientTreeModel(binding)

    /**
     * Passing the pane as the parent ties the async wrapper's lifetime to this pane's disposal.
     */
    private val myAsyncTreeModel = AsyncTreeModel(myTreeModel, true, this)

    /**
     * Created once by createComponent and reused afterwards, so repeated calls never stack new
     * scroll panes around the same tree.
     */
    private var myPanel: JComponent? = null

    val model = myTreeModel

    /**
     * Kept as a field so createSelectInTarget and the fallback in selectCB use the same instance.
     */
    val selectInTarget = ThinClientProjectViewSelectInTarget(this)

    /**
     * Null before createComponent runs and again after dispose, so subscribers can tell when a
     * live tree exists.
     */
    val treeProperty = Property<JTree?>(null)

    override fun getId(): String {
        return binding.model.id
    }

    override fun getWeight(): Int {
        return binding.model.weight
    }

    override fun getTitle(): String {
        return binding.model.name
    }

    /**
     * When the model has no icon, the generic project tool window icon is shown instead.
     */
    override fun getIcon(): Icon {
        return binding.model.icon?.fromModel() ?: AllIcons.Toolwindows.ToolWindowProject
    }

    /**
     * This and every other supports* override below return false, so the pane offers none of the
     * standard project view presentation options.
     */
    override fun supportsManualOrder(): Boolean {
        return false
    }

    override fun supportsAbbreviatePackageNames(): Boolean {
        return false
    }

    override fun supportsCompactDirectories(): Boolean {
        return false
    }

    override fun supportsFlattenModules(): Boolean {
        return false
    }

    override fun supportsHideEmptyMiddlePackages(): Boolean {
        return false
    }

    override fun supportsShowExcludedFiles(): Boolean {
        return false
    }

    override fun supportsShowLibraryContents(): Boolean {
        return false
    }

    override fun supportsShowModules(): Boolean {
        return false
    }

    override fun supportsFoldersAlwaysOnTop(): Boolean {
        return false
    }

    override fun supportsSortByType(): Boolean {
        return false
    }

    override fun supportsSortByTime(): Boolean {
        return false
    }

    /**
     * Tree setup runs only on the first call; later calls reuse the tree and only refresh the
     * scroll pane's look.
     */
    override fun createComponent(): JComponent {
        if (myTree == null) {
            myTree = ThinClientProjectViewTree(myProject, myAsyncTreeModel)

            // The Swing name is the pane id followed by a suffix taken from the companion's string
            // table.
            myTree.setName(id + decodeString(-1354309506, -1354308655, 30018880734930.toInt()))
            // With the root hidden, root handles are turned on so that top-level children can
            // still be expanded and collapsed.
            myTree.setRootVisible(false)
            myTree.setShowsRootHandles(true)

            TreeUtil.installActions(myTree)

            ToolTipManager.sharedInstance().registerComponent(myTree)

            TreeDnDHandler(myTree).installOn(myTree)

            // Both handlers attach to the tree, so they must run after myTree has been assigned
            // above.
            initTreeHandlers()
            enableDnD()

            TreeUIHelper.getInstance().installTreeSpeedSearch(myTree)

            // The tree is published only after its actions, drag-and-drop and speed search are
            // installed, so subscribers receive a fully configured tree.
            treeProperty.set(myTree)
            myTree.addMouseListener(ThinClientTreeMouseListener())
            myTree.addTreeSelectionListener(RestoreSelectionListener())

            // The popup group comes from the binding model, and the place string is read from the
            // string table.
            PopupHandler.installPopupMenu(
                tree,
                binding.model.popupActionGroup,
                decodeString(-1354309511, -1354308213, 30018880734930.toInt())
            )
        }

        // On the first call the tree is wrapped in a scroll pane. On later calls the existing pane
        // gets fresh UI delegates for its whole component hierarchy.
        if (myPanel == null) {
            myPanel = ScrollPaneFactory.createScrollPane(myTree)
        } else {
            SwingUtilities.updateComponentTreeUI(myPanel)
        }

        return myPanel!!
    }

    /**
     * Subscribers are told that the tree is gone before the base class disposes the pane.
     */
    override fun dispose() {
        treeProperty.set(null)
        super.dispose()
    }

    /**
     * Registers two shortcuts on the tree. Escape is enabled only while cut markers exist; it
     * clears them and reloads the tree from the root. Enter is handled by EnterHandler.
     */
    private fun initTreeHandlers() {
        object : DumbAwareAction() {
            /**
             * Asks the platform to call update on the UI thread, where the cut marker state is
             * checked.
             */
            override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

            override fun actionPerformed(e: AnActionEvent) {
                ThinClientCopyPasteProvider.cutMarker.clear()
                updateFromRoot()
            }

            override fun update(e: AnActionEvent) {
                e.presentation.isEnabled = ThinClientCopyPasteProvider.cutMarker.any()
            }
        }.registerCustomShortcutSet(CommonShortcuts.ESCAPE, tree)

        EnterHandler().registerCustomShortcutSet(CommonShortcuts.ENTER, tree)
    }

    /**
     * The same ThinClientCopyPasteProvider object serves as the delete, copy, cut and paste
     * provider.
     */
    override fun uiDataSnapshot(sink: DataSink) {
        super.uiDataSnapshot(sink)

        sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] = ThinClientCopyPasteProvider
        sink[PlatformDataKeys.COPY_PROVIDER] = ThinClientCopyPasteProvider
        sink[PlatformDataKeys.CUT_PROVIDER] = ThinClientCopyPasteProvider
        sink[PlatformDataKeys.PASTE_PROVIDER] = ThinClientCopyPasteProvider

        // Each of these getters recomputes from the current tree selection, so they are read once
        // into locals and reused for all four keys.
        val selectedNodes = selectedNodes
        val selectedVirtualFiles = selectedVirtualFiles

        // SELECTED_ITEM is filled only when exactly one node is selected. With zero nodes or two
        // and more nodes it is null, while SELECTED_ITEMS always carries the full array.
        sink[PlatformCoreDataKeys.SELECTED_ITEM] = selectedNodes.singleOrNull()
        sink[PlatformCoreDataKeys.SELECTED_ITEMS] = selectedNodes

        sink[CommonDataKeys.VIRTUAL_FILE] = selectedVirtualFiles.singleOrNull()
        // An empty file array is published as null, so consumers see no files rather than an empty
        // selection.
        sink[CommonDataKeys.VIRTUAL_FILE_ARRAY] = if (selectedVirtualFiles.isEmpty()) null else selectedVirtualFiles
    }

    /**
     * Registration is skipped in a headless environment and when the model disables drag-and-drop.
     * Otherwise it also depends on a registry flag whose key comes from the string table. Source
     * and target are both registered on the same tree.
     */
    protected fun enableDnD() {
        if (application.isHeadlessEnvironment) return

        if (!binding.model.dndEnabled) return

        if (Registry.`is`(decodeString(-157164423, 157168521, 5725348575960.toInt()))) {
            val target = ThinClientDnDTarget(this)
            val source = ThinClientDnDSource(this)

            val manager = DnDManager.getInstance()
            manager.registerSource(source, myTree)
            manager.registerTarget(target, myTree)
        }
    }

    /**
     * Returns the shared field, so every caller gets one select-in target per pane.
     */
    override fun createSelectInTarget(): ThinClientProjectViewSelectInTarget {
        return selectInTarget
    }

    /**
     * The restoreExpandedPaths argument is ignored, and expanded paths are always saved and
     * restored.
     */
    override fun updateFromRoot(restoreExpandedPaths: Boolean): ActionCallback {
        return updateFromRoot()
    }

    /**
     * Returns REJECTED when the tree has not been built yet. Otherwise it saves the expanded paths
     * before invalidating the model and restores them afterwards, so the user's expansion survives
     * the reload. It returns DONE right away, without waiting for the async model to reload.
     */
    fun updateFromRoot(): ActionCallback {
        if (myTree == null) return ActionCallback.REJECTED

        saveExpandedPaths()

        myTreeModel.invalidate()

        restoreExpandedPaths()

        return ActionCallback.DONE
    }

    /**
     * Goes through runOrInvokeLater on the model. The visit passes allowLoading as false, so it
     * collects only paths already loaded, and then refreshes all of them with structure set to
     * false, updating presentations without reloading children.
     */
    fun updatePresentationsFromRoot() {
        if (myTree == null) return
        myTreeModel.runOrInvokeLater {
            val treePaths = mutableListOf<TreePath>()
            myAsyncTreeModel.accept(TreeVisitor {
                treePaths.add(it)
                TreeVisitor.Action.CONTINUE
            }, false).onSuccess { _ ->
                myTreeModel.refresh(treePaths, false)
            }
        }
    }

    /**
     * The visitor picks at most one path. A null result means nothing matched and nothing is
     * refreshed. A match is refreshed with the caller's structure flag.
     */
    fun refresh(visitor: TreeVisitor, allowLoading: Boolean, structure: Boolean) {
        myTreeModel.runOrInvokeLater {
            myAsyncTreeModel.accept(visitor, allowLoading)
                .onSuccess {
                    if (it != null) {
                        myTreeModel.refresh(listOf(it), structure)
                    }
                }
        }
    }

    override fun select(element: Any?, file: VirtualFile?, requestFocus: Boolean) {
        selectCB(element, file, requestFocus)
    }

    /**
     * The ActionCallback is resolved from the promise outcome. A ThinClientProjectViewNode with a
     * non-null id is looked up by that id. Any other element, including null or a node without an
     * id, gives a cancelled promise, which takes the error branch. In that branch a non-null file
     * is handed to selectInTarget, and that result decides done or rejected. With no file the
     * callback is rejected.
     */
    override fun selectCB(element: Any?, file: VirtualFile?, requestFocus: Boolean): ActionCallback {
        val actionCallback = ActionCallback()
        val node = (element as? ThinClientProjectViewNode)

        val promise: Promise<TreePath> = when {
            node == null -> Promises.cancelledPromise()
            node.id != null -> select(node.id!!, requestFocus)
            else -> Promises.cancelledPromise()
        }

        promise
            .onSuccess {
                actionCallback.setDone()
            }
            .onError {
                if (file != null) {
                    val selectInTargetPromise = selectInTarget.selectIn(myProject, file, requestFocus)
                    selectInTargetPromise
                        .onSuccess { actionCallback.setDone() }
                        .onError { actionCallback.setRejected() }
                } else {
                    actionCallback.setRejected()
                }
            }

        return actionCallback
    }

    /**
     * Wraps the id in a ThinClientTreeVisitor over the binding's model and selects the path that
     * visitor finds.
     */
    fun select(id: Int, requestFocus: Boolean): Promise<TreePath> {
        return select(ThinClientTreeVisitor(binding.model, id), requestFocus)
    }

    /**
     * promiseMakeVisible expands the tree down to the visited path. On success with a non-null
     * path the path is selected and, if requested, the tree takes focus. A null path selects
     * nothing. The chained promise is returned, so callers observe the same outcome.
     */
    fun select(visitor: TreeVisitor, requestFocus: Boolean): Promise<TreePath> {
        val promise = TreeUtil.promiseMakeVisible(tree, visitor)
        return promise.onSuccess { treePath: TreePath? ->
            if (treePath != null) {
                val tree = tree
                TreeUtil.selectPath(tree, treePath)
                if (requestFocus) {
                    tree.requestFocus()
                }
            }
        }
    }

    /**
     * Collects only the selected nodes that are AbstractTreeNode instances, as an array.
     */
    private val selectedNodes: Array<AbstractTreeNode<*>>
        get() = super.getSelectedNodes(AbstractTreeNode::class.java).toTypedArray()

    /**
     * Drops nodes that are not ThinClientProjectViewNode and nodes whose virtualFile is null, so
     * this array can be shorter than selectedNodes.
     */
    private val selectedVirtualFiles: Array<VirtualFile>
        get() = selectedNodes
            .mapNotNull { (it as? ThinClientProjectViewNode)?.virtualFile }
            .toTypedArray()

    /**
     * Holds the string table used for the tree name, popup place and registry key. encodedStrings
     * is filled once at class load, and decodedStrings caches each entry the first time it is
     * used.
     */
    companion object {
        private val encodedStrings: Array<String?>
        // Both arrays have 23 slots, so every index produced by decodeString must fall within
        // 0..22.
        private val decodedStrings = arrayOfNulls<String>(23)

        // Position starts at -1 so that the increment at the top of the loop lands on 0. The first
        // segment's length therefore comes from the initial segmentLength rather than from a
        // prefix character.
        init {
            val strings = arrayOfNulls<String>(23)
            var count = 0
            var data = ""
            var dataLength = data.length
            var segmentLength = 7
            var position = -1
            var mask = 84
            var lastPart = false
            // Two packed tables of length-prefixed segments; each segment is xor-masked
            while (true) {
                position++
                val chars = data.substring(position, position + segmentLength).toCharArray()
                // Each character is XORed with the current mask combined with a seven-entry table
                // cycled by offset % 7, so the eighth character reuses the first entry.
                for (offset in chars.indices) {
                    chars[offset] = (chars[offset].code xor (mask xor intArrayOf(
                        5,
                        22,
                        56,
                        52,
                        65,
                        25,
                        82
                    )[offset % 7])).toChar()
                }
                strings[count++] = String(chars).intern()

                // Moves position onto the character just after the segment. The loop's next
                // increment steps past it, because that character holds the next segment's length
                // rather than content.
                position += segmentLength
                if (position < dataLength) {
                    segmentLength = data[position].code
                    continue
                }
                // Once the first table is used up, the variables are reset for the second table
                // with a new length and mask, and lastPart ends the loop after that table.
                if (lastPart) {
                    break
                }
                data = ""
                dataLength = data.length
                segmentLength = 4
                position = -1
                mask = 115
                lastPart = true
            }

            encodedStrings = strings
        }

        // Lazily decodes and caches the table entry picked by selector and key
        private fun decodeString(selector: Int, seed: Int, key: Int): String {
            // The index is selector XOR key XOR a fixed constant, keeping the low 16 bits. Callers
            // must pass values that land inside the 23-entry table.
            val index = (selector xor key xor 0xE6AF) and 0xFFFF
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                // The shift is chosen by the low byte of the entry's first character. Low bytes 0
                // to 254 map through the table below, and 255 falls to the else branch.
                val shift = when (chars[0].code and 255) {
                    0 -> 247
                    1 -> 91
                    2 -> 75
                    3 -> 115
                    4 -> 230
                    5 -> 128
                    6 -> 41
                    7 -> 28
                    8 -> 254
                    9 -> 182
                    10 -> 0
                    11 -> 237
                    12 -> 110
                    13 -> 24
                    14 -> 166
                    15 -> 65
                    16 -> 16
                    17 -> 119
                    18 -> 67
                    19 -> 165
                    20 -> 240
                    21 -> 7
                    22 -> 236
                    23 -> 52
                    24 -> 116
                    25 -> 235
                    26 -> 11
                    27 -> 131
                    28 -> 193
                    29 -> 163
                    30 -> 164
                    31 -> 201
                    32 -> 98
                    33 -> 134
                    34 -> 113
                    35 -> 60
                    36 -> 199
                    37 -> 120
                    38 -> 147
                    39 -> 226
                    40 -> 57
                    41 -> 133
                    42 -> 39
                    43 -> 132
                    44 -> 26
                    45 -> 152
                    46 -> 89
                    47 -> 8
                    48 -> 151
                    49 -> 242
                    50 -> 206
                    51 -> 114
                    52 -> 18
                    53 -> 215
                    54 -> 34
                    55 -> 136
                    56 -> 168
                    57 -> 246
                    58 -> 217
                    59 -> 176
                    60 -> 212
                    61 -> 228
                    62 -> 109
                    63 -> 50
                    64 -> 197
                    65 -> 40
                    66 -> 111
                    67 -> 138
                    68 -> 96
                    69 -> 12
                    70 -> 200
                    71 -> 77
                    72 -> 87
                    73 -> 229
                    74 -> 122
                    75 -> 190
                    76 -> 159
                    77 -> 13
                    78 -> 221
                    79 -> 127
                    80 -> 191
                    81 -> 90
                    82 -> 125
                    83 -> 17
                    84 -> 88
                    85 -> 59
                    86 -> 251
                    87 -> 146
                    88 -> 69
                    89 -> 99
                    90 -> 112
                    91 -> 232
                    92 -> 218
                    93 -> 43
                    94 -> 101
                    95 -> 103
                    96 -> 14
                    97 -> 183
                    98 -> 145
                    99 -> 252
                    100 -> 195
                    101 -> 102
                    102 -> 198
                    103 -> 171
                    104 -> 53
                    105 -> 241
                    106 -> 156
                    107 -> 32
                    108 -> 58
                    109 -> 231
                    110 -> 3
                    111 -> 227
                    112 -> 71
                    113 -> 51
                    114 -> 187
                    115 -> 106
                    116 -> 161
                    117 -> 205
                    118 -> 249
                    119 -> 238
                    120 -> 192
                    121 -> 82
                    122 -> 80
                    123 -> 216
                    124 -> 54
                    125 -> 20
                    126 -> 141
                    127 -> 223
                    128 -> 225
                    129 -> 9
                    130 -> 196
                    131 -> 97
                    132 -> 137
                    133 -> 63
                    134 -> 185
                    135 -> 188
                    136 -> 62
                    137 -> 150
                    138 -> 25
                    139 -> 31
                    140 -> 123
                    141 -> 189
                    142 -> 46
                    143 -> 210
                    144 -> 104
                    145 -> 169
                    146 -> 72
                    147 -> 48
                    148 -> 250
                    149 -> 84
                    150 -> 81
                    151 -> 107
                    152 -> 19
                    153 -> 157
                    154 -> 181
                    155 -> 1
                    156 -> 172
                    157 -> 180
                    158 -> 56
                    159 -> 76
                    160 -> 167
                    161 -> 184
                    162 -> 175
                    163 -> 29
                    164 -> 130
                    165 -> 108
                    166 -> 49
                    167 -> 160
                    168 -> 78
                    169 -> 222
                    170 -> 135
                    171 -> 214
                    172 -> 204
                    173 -> 234
                    174 -> 255
                    175 -> 45
                    176 -> 174
                    177 -> 22
                    178 -> 23
                    179 -> 253
                    180 -> 139
                    181 -> 94
                    182 -> 38
                    183 -> 35
                    184 -> 2
                    185 -> 207
                    186 -> 154
                    187 -> 233
                    188 -> 177
                    189 -> 179
                    190 -> 86
                    191 -> 36
                    192 -> 118
                    193 -> 42
                    194 -> 248
                    195 -> 85
                    196 -> 95
                    197 -> 208
                    198 -> 209
                    199 -> 61
                    200 -> 37
                    201 -> 126
                    202 -> 15
                    203 -> 162
                    204 -> 194
                    205 -> 68
                    206 -> 47
                    207 -> 186
                    208 -> 5
                    209 -> 220
                    210 -> 10
                    211 -> 70
                    212 -> 142
                    213 -> 33
                    214 -> 149
                    215 -> 140
                    216 -> 100
                    217 -> 55
                    218 -> 83
                    219 -> 202
                    220 -> 73
                    221 -> 239
                    222 -> 144
                    223 -> 117
                    224 -> 30
                    225 -> 155
                    226 -> 243
                    227 -> 124
                    228 -> 219
                    229 -> 158
                    230 -> 203
                    231 -> 121
                    232 -> 245
                    233 -> 79
                    234 -> 244
                    235 -> 74
                    236 -> 213
                    237 -> 211
                    238 -> 129
                    239 -> 173
                    240 -> 64
                    241 -> 105
                    242 -> 44
                    243 -> 170
                    244 -> 6
                    245 -> 148
                    246 -> 224
                    247 -> 66
                    248 -> 143
                    249 -> 93
                    250 -> 27
                    251 -> 153
                    252 -> 21
                    253 -> 92
                    254 -> 178
                    else -> 4
                }
                // The low byte of seed XOR key starts the key for even positions, and the second
                // byte starts the key for odd positions. Each has the shift subtracted and is
                // wrapped back into 0..255. For example, a low byte of 16 with a shift of 32 gives
                // -16, which becomes 240.
                val mixed = seed xor key
                var evenKey = (mixed and 255) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 65535) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Each character is XORed with the key for its parity. That key is then rotated
                // right by three bits within a byte and XORed with the decoded character, so every
                // key depends on all earlier characters at the same parity. For example, a key of
                // 240 rotates to 30 before being mixed with the character.
                for (position in chars.indices) {
                    val c = chars[position]
                    if (position % 2 == 0) {
                        chars[position] = (c.code xor evenKey).toChar()
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[position].code) and 255
                    } else {
                        chars[position] = (c.code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[position].code) and 255
                    }
                }
                // The interned result is cached, so later calls with the same index skip the
                // decoding work and return it directly.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }
}

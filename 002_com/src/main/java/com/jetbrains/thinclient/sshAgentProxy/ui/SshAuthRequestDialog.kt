/*
 * Builds a dialog that asks the user how an SSH requester process may use local credentials: agent
 * forwarding or a specific key file, plus an access mode picked from ProvideAccessType. The init
 * block builds a Kotlin UI DSL panel whose controls are bound to AuthDialogState and its
 * connectionParams. That panel is wrapped in a container with a read-only text area holding the
 * requester's process tree or command line. A shared AtomicProperty drives both the toggle link's
 * label and the text area's visibility. The bound state is written only when applyChangesToState
 * runs the panel's apply step. All visible texts come from the bundle through keys resolved by the
 * companion's cached lookup.
 */
package com.jetbrains.thinclient.sshAgentProxy.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.applyToComponent
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.dsl.builder.toNullableProperty
import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.sshAgentProxy.ForwardingType
import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType
import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState

import java.awt.BorderLayout
import java.awt.Dimension
import java.nio.file.Files
import java.nio.file.Path

import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.ScrollPaneConstants
import javax.swing.SwingUtilities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Extends DialogBuilder, so showing the dialog and handling its buttons stay with the builder;
 * this class only supplies the center panel, the button labels and the title.
 */
class SshAuthRequestDialog(
    private val coroutineScope: CoroutineScope,
    private val authDialogState: AuthDialogState,
    requesterProcess: SshRequesterProcessInfo,
) : DialogBuilder() {

    /**
     * Starts false, so the command-line area is hidden at first; the link's label and the scroll
     * pane's visibility both listen to this flag.
     */
    private val commandLineVisible = AtomicProperty(false)
    /**
     * Kept apart from the outer container so that applyChangesToState can apply the DSL bindings,
     * which live only on the inner DialogPanel.
     */
    private val dialogPanel: DialogPanel

    init {
        // The first element is the BorderLayout container shown as the dialog body; the second is
        // the bound DSL panel nested inside it.
        val (centralPanel, dialogPanel) = createAuthRequestPanel(authDialogState, requesterProcess)
        this.dialogPanel = dialogPanel

        setCenterPanel(centralPanel)
        addCancelAction().setText(PlatformFrontendSplitBundle.message(decodeString(1986331526, -1986344888, 29848036354381L.toInt())))
        addOkAction().setText(PlatformFrontendSplitBundle.message(decodeString(1986331521, -1986336437, 29848036354381L.toInt())))
        setTitle(PlatformFrontendSplitBundle.message(decodeString(1986331520, 1986336977, 29848036354381L.toInt())))
    }

    fun applyChangesToState() {
        // Copies current component values into the bound properties (forwarding type, key path
        // text, access type); before this call the state keeps its previous values.
        dialogPanel.apply()
    }

    private fun createAuthRequestPanel(
        authDialogState: AuthDialogState,
        requesterProcess: SshRequesterProcessInfo,
    ): Pair<JPanel, DialogPanel> {
        val dialogPanel = panel {
            row {
                label(
                    PlatformFrontendSplitBundle.message(decodeString(1227913533, 1227887307, 89956862120952L.toInt()))
                )
            }

            panel {
                // Applies a custom spacing configuration to the two read-only rows showing the
                // requester's PID and executable.
                customizeSpacingConfiguration(SshAuthRequestDialogCreateAuthRequestPanelPanelSpacingConfigurationClosure1x2x1()) {
                    row {
                        comment(PlatformFrontendSplitBundle.message(decodeString(-1029245240, -1029274847, 138397760445455L.toInt())))
                            .gap(RightGap.SMALL)
                        label(requesterProcess.pid.toString())
                    }

                    row {
                        comment(PlatformFrontendSplitBundle.message(decodeString(-1199370619, -1199366011, 68351308899421L.toInt())))
                            .gap(RightGap.SMALL)
                        label(requesterProcess.executable.toString())
                    }
                }
            }

            // The group's selection is bound at the bind call below to the forwarding type through
            // a mutable property, with ForwardingType enum values as radio values.
            buttonsGroup("") {
                row {
                    radioButton(PlatformFrontendSplitBundle.message(decodeString(-269637593, -269631094, 104509708829434L.toInt())), ForwardingType.LocalAgent)
                        .gap(RightGap.SMALL)
                    icon(AllIcons.General.ContextHelp)
                        .applyToComponent {
                            toolTipText = PlatformFrontendSplitBundle.message(decodeString(-1112338109, -1112323792, 15325555637151L.toInt()))
                        }
                }

                row {
                    val specifiedKeyRadioButton = radioButton(PlatformFrontendSplitBundle.message(decodeString(-628734952, 628728691, 40442040807115L.toInt())), ForwardingType.SpecifiedKey)
                        .gap(RightGap.SMALL)

                    val pathToFileInput = textFieldWithBrowseButton(
                        PlatformFrontendSplitBundle.message(decodeString(-628734945, 628742644, 40442040807115L.toInt()))
                    )
                        .align(AlignX.FILL)
                        .onChanged {
                            // Editing the key path selects the specified-key radio, so a typed
                            // path is not left unused while local-agent forwarding stays selected.
                            specifiedKeyRadioButton.selected(true)
                        }
                        .validationOnApply { textField ->
                            if (authDialogState.connectionParams.forwardingType != ForwardingType.SpecifiedKey)
                                // The path is checked only when the state's forwarding type is
                                // SpecifiedKey; for any other type validation passes with no
                                // message.
                                null
                            else {
                                val keyPath = textField.text
                                validateKeyPathInput(keyPath, authDialogState.connectionParams.autodetectedKeyPath)
                            }
                        }
                        .bindText(SshAuthRequestDialogCreateAuthRequestPanelPanelKeyTextFieldClosure1x3x2x3(authDialogState.connectionParams))

                    // Starts a job on the IO dispatcher with the state and the path field, so any
                    // work it does runs off the UI thread.
                    coroutineScope.launch(
                        Dispatchers.IO,
                        block = SshAuthRequestDialogCreateAuthRequestPanelPanelClosure1x3x2x1(authDialogState, pathToFileInput)
                    )
                }
            }
                .bind(
                    SshAuthRequestDialogCreateAuthRequestPanelPanelClosure1x4(authDialogState.connectionParams).toMutableProperty(),
                    ForwardingType::class.java
                )

            row(PlatformFrontendSplitBundle.message(decodeString(-162273599, -162284139, 76618083879979L.toInt()))) {
                // The combo lists every ProvideAccessType entry in declaration order, and its
                // selection is bound as a nullable property through a closure over the state.
                comboBox(ProvideAccessType.entries)
                    .align(AlignX.FILL)
                    .bindItem(SshAuthRequestDialogCreateAuthRequestPanelPanelClosure1x5x1(authDialogState).toNullableProperty())
            }
                .topGap(TopGap.SMALL)

            row {
                link(commandLineLinkText()) {
                    // Flips the shared flag; the afterChange listener below then swaps this link's
                    // text, and the container's listener shows or hides the text area.
                    commandLineVisible.set(!commandLineVisible.get())
                }
                    .applyToComponent {
                        commandLineVisible.afterChange {
                            text = commandLineLinkText()
                        }
                    }
            }
        }

        // Declared before the also block and assigned exactly once inside it, which Kotlin allows
        // for a val.
        val text: String

        val containerPanel = JPanel(BorderLayout()).also {
            it.add(dialogPanel, decodeString(1784865010, 1784853008, 106814051797564L.toInt()))

            // Wrapping is used only for the plain command line; a process tree keeps its line
            // layout and gets a horizontal scroll bar instead.
            val shouldWrap = requesterProcess.processTree == null

            text = requesterProcess.processTree ?: requesterProcess.fullCommandLine

            val textArea = JTextArea(text).also { area ->
                area.lineWrap = shouldWrap
                area.wrapStyleWord = shouldWrap
                // Five visible rows set the text area's preferred height; longer content scrolls
                // vertically.
                area.rows = 5
                area.isEditable = false
            }

            val textAreaScrollPane = ScrollPaneFactory.createScrollPane(textArea, true).also { pane ->
                pane.horizontalScrollBarPolicy = if (shouldWrap)
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
                else
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED

                pane.verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED

                // Matches the flag's initial value, so the area starts hidden.
                pane.isVisible = commandLineVisible.get()
            }

            commandLineVisible.afterChange { visible ->
                val parentWindow = SwingUtilities.windowForComponent(textAreaScrollPane)?.takeIf { it.isShowing }
                parentWindow?.let {
                    textAreaScrollPane.isVisible = visible
                    textAreaScrollPane.revalidate()

                    parentWindow.revalidate()

                    // Keeps the user's current width but takes the preferred height after
                    // revalidation, so the window grows or shrinks vertically with the text area.
                    val width = parentWindow.width
                    val height = parentWindow.preferredSize.height

                    parentWindow.setSize(width, height)
                }
            }
            it.add(textAreaScrollPane, decodeString(1784865020, 1784840355, 106814051797564L.toInt()))

            // A height of -1 leaves the height unconstrained; only the 450-pixel minimum width
            // matters here.
            it.minimumSize = Dimension(450, -1)
        }

        return Pair(containerPanel, dialogPanel)
    }

    /**
     * Accepts either an empty field while an autodetected key path exists, or a non-blank path to
     * a regular file. Example: a field holding only spaces fails both checks and returns the
     * error. An autodetected path is checked only with Files.exists, so a directory would pass,
     * while a typed path must be a regular file.
     */
    private fun validateKeyPathInput(keyPath: String, autoDetectedKeyPath: String?): ValidationInfo? {
        if (keyPath.isEmpty() && autoDetectedKeyPath != null && Files.exists(Path.of(autoDetectedKeyPath)))
            return null

        if (keyPath.isNotBlank() && Files.isRegularFile(Path.of(keyPath))) {
            return null
        }

        return ValidationInfo(PlatformFrontendSplitBundle.message(decodeString(-1192316183, -1192296564, 9798012704810L.toInt())))
    }

    private fun commandLineLinkText(): String =
        if (commandLineVisible.get()) {
            PlatformFrontendSplitBundle.message(decodeString(752193378, 752200163, 53389986244020L.toInt()))
        } else {
            PlatformFrontendSplitBundle.message(decodeString(752193379, 752202364, 53389986244020L.toInt()))
        }

    /**
     * Holds a table of 35 packed entries that decodeString turns into bundle keys and strings,
     * decoding each slot at most once.
     */
    private companion object {
        // Per-position keys used when unpacking the packed string table
        private val unpackKeys = intArrayOf(18, 86, 58, 87, 52, 112, 77)

        // Key offsets selected by the first character of a packed entry
        private val keyOffsets = intArrayOf(
            135, 80, 45, 49, 187, 13, 0, 224, 149, 191,
            176, 28, 95, 193, 98, 183, 143, 109, 6, 198,
            77, 230, 148, 155, 120, 66, 226, 177, 209, 81,
            194, 189, 255, 57, 242, 175, 30, 126, 22, 213,
            196, 58, 54, 216, 227, 207, 114, 74, 174, 55,
            184, 163, 59, 166, 233, 18, 108, 85, 87, 10,
            208, 83, 94, 84, 69, 103, 64, 144, 157, 33,
            238, 254, 16, 35, 158, 38, 71, 102, 92, 29,
            78, 141, 245, 150, 67, 195, 181, 100, 223, 43,
            200, 231, 131, 11, 130, 179, 24, 89, 48, 154,
            63, 122, 104, 106, 249, 97, 248, 119, 112, 44,
            52, 140, 139, 186, 160, 211, 34, 118, 129, 115,
            116, 156, 14, 21, 121, 180, 240, 39, 40, 165,
            199, 23, 192, 96, 117, 79, 205, 105, 111, 5,
            110, 62, 215, 41, 234, 127, 251, 53, 107, 124,
            185, 178, 142, 220, 145, 61, 164, 197, 25, 99,
            113, 221, 132, 31, 169, 244, 147, 170, 72, 32,
            173, 19, 252, 42, 136, 152, 17, 93, 237, 246,
            125, 219, 217, 202, 37, 225, 60, 171, 161, 188,
            90, 146, 47, 190, 82, 128, 212, 15, 65, 36,
            3, 229, 101, 204, 56, 201, 12, 9, 75, 20,
            134, 133, 1, 151, 203, 26, 210, 91, 8, 138,
            86, 50, 232, 88, 123, 167, 137, 228, 70, 4,
            206, 239, 235, 2, 218, 253, 168, 76, 153, 7,
            241, 222, 27, 214, 51, 243, 172, 247, 46, 162,
            236, 159, 182, 250, 73, 68,
        )

        /**
         * Filled once in init and never changed; decodedStrings starts all null and fills lazily,
         * slot by slot.
         */
        private val packedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        init {
            val strings = arrayOfNulls<String>(35)
            val count = unpackStrings("", 14, 125, strings, 0)
            // Starts at the index returned by the first call, so entries from the second call
            // follow right after the first batch.
            unpackStrings("", 11, 11, strings, count)
            packedStrings = strings
            decodedStrings = arrayOfNulls(35)
        }

        // Splits length-prefixed entries out of the data and stores them into the target, returns the next free index
        private fun unpackStrings(data: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
            var index = start
            var position = 0
            var length = firstLength
            while (true) {
                val chars = data.substring(position, position + length).toCharArray()
                for (j in chars.indices) {
                    // Each character is XORed with the call's key combined with a per-position key
                    // that repeats every seven characters.
                    chars[j] = (chars[j].code xor (key xor unpackKeys[j % 7])).toChar()
                }
                target[index++] = String(chars).intern()
                position += length
                if (position >= data.length) return index
                // After each entry, the next character's code gives the length of the following
                // entry, and the loop stops once the data is used up.
                length = data[position].code
                position++
            }
        }

        // Decodes an entry of the packed string table once and caches the result
        fun decodeString(first: Int, second: Int, seed: Int): String {
            // The slot is the low 16 bits of the XOR of first, seed and a constant; it must fall
            // below 35 or the array access throws.
            val slot = (first xor seed xor 0xaac8) and 0xffff
            if (decodedStrings[slot] == null) {
                val chars = packedStrings[slot]!!.toCharArray()
                // The first character's low byte indexes the 256-entry offset table, which every
                // slot's two starting keys depend on.
                val offset = keyOffsets[chars[0].code and 0xff]
                val mixed = second xor seed
                // Subtraction wraps into 0..255; for example, a low byte of 10 with an offset of
                // 45 gives -35, which becomes 221.
                var evenKey = (mixed and 0xff) - offset
                if (evenKey < 0) evenKey += 256
                var oddKey = ((mixed and 0xffff) ushr 8) - offset
                if (oddKey < 0) oddKey += 256
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        // The key rotates right by three within eight bits and is then XORed with
                        // the character just decoded, so each even position depends on the earlier
                        // even positions.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        // The same chaining applies to odd positions, but with a separate key, so
                        // even and odd characters form two independent chains.
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                    }
                }
                // Interning and caching mean later calls for the same slot return the stored
                // string without decoding it again.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }
    }
}

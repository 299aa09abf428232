/*
 * Converts the state of Swing components into settings on backend UI model controls: visibility,
 * enabled state, focus, tooltip, borders turned into margins or titled borders, and size
 * constraints, which are copied only for popup and tree-grid contexts. The text setters either
 * keep a text as it is or strip its mnemonic markers, and they pass the mnemonic index to the
 * control. A click helper builds a synthetic left-click at the center of the given bounds and
 * hands it to the IDE event queue. A modality check walks a window's owner chain. The string
 * constants these helpers use come from an encoded table and are decoded into a shared cache on
 * first request.
 */
package com.jetbrains.rdserver.ui.converters.utils

import com.intellij.codeInsight.codeVision.ui.popup.layouter.getCenter
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.ui.ClickListener
import com.intellij.ui.border.IdeaTitledBorder
import com.intellij.ui.border.NamedBorder
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.MethodLookup
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTitledBorder
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rd.ui.bedsl.dsl.withBorder
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withMaxSize
import com.jetbrains.rd.ui.bedsl.dsl.withMinSize
import com.jetbrains.rd.ui.bedsl.dsl.withPreferredSize
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import java.awt.Color
import java.awt.Component
import java.awt.Dialog
import java.awt.Dimension
import java.awt.Insets
import java.awt.Point
import java.awt.Rectangle
import java.awt.Window
import java.awt.event.MouseEvent
import java.lang.reflect.InvocationTargetException
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.RootPaneContainer
import javax.swing.SwingUtilities
import javax.swing.plaf.UIResource
import org.jetbrains.annotations.Nls

object ComponentConverterUtil {
  // Strings are stored encrypted and decoded on first use
  private val encryptedStrings: Array<String?> = loadEncryptedStrings()
  /**
   * Holds each decoded result at the same index as its encoded source, so a repeated request
   * returns the cached string without decoding again.
   */
  private val decryptedStrings = arrayOfNulls<String>(20)

  /**
   * Walks two blobs chunk by chunk and stores each decoded chunk as an interned string in the next
   * slot. The first chunk of a blob has a fixed length; the length of every later chunk is read
   * from the character right after the previous chunk.
   */
  private fun loadEncryptedStrings(): Array<String?> {
    val strings = arrayOfNulls<String>(20)
    var count = 0
    var blob = ""
    var blobLength = blob.length
    var chunkLength = 6
    var position = -1
    // XORed with the position mask to form the per-character key; the second blob switches to a
    // different value.
    var key = 45
    var firstBlob = true
    while (true) {
      position++
      val chars = blob.substring(position, position + chunkLength).toCharArray()
      var index = 0
      do {
        // The mask cycles with a period of seven over a chunk's character positions, so characters
        // 0 and 7 share a mask.
        val mask = when (index % 7) {
          0 -> 98
          1 -> 63
          2 -> 44
          3 -> 94
          4 -> 54
          5 -> 77
          else -> 9
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
        index++
      } while (index < chars.size)
      strings[count++] = String(chars).intern()
      position += chunkLength
      if (position < blobLength) {
        // For a chunk starting at p with length L, the length character is at p+L; the increment
        // at the top of the loop then skips it, so the next chunk starts at p+L+1.
        chunkLength = blob[position].code
        continue
      }
      // Only two blobs are read: the end of the second one stops the loop, and the end of the
      // first switches the state to the second.
      if (!firstBlob) break
      blob = ""
      blobLength = blob.length
      chunkLength = 33
      position = -1
      key = 77
      firstBlob = false
    }
    return strings
  }

  private fun decryptString(id: Int, seed: Int, key: Int): String {
    // Folds id, key and a constant into 16 bits. The result must land within the 20 table slots,
    // or the array access throws.
    val index = (id xor key xor 0xffffa056.toInt()) and 0xffff
    decryptedStrings[index]?.let { return it }
    val chars = encryptedStrings[index]!!.toCharArray()
    // The starting offset is picked by the low byte of the first encoded character.
    val offset = when (chars[0].code and 0xff) {
      0 -> 70; 1 -> 160; 2 -> 185; 3 -> 17; 4 -> 251; 5 -> 26; 6 -> 88; 7 -> 42
      8 -> 108; 9 -> 122; 10 -> 148; 11 -> 74; 12 -> 186; 13 -> 77; 14 -> 105; 15 -> 112
      16 -> 215; 17 -> 155; 18 -> 20; 19 -> 218; 20 -> 206; 21 -> 86; 22 -> 225; 23 -> 36
      24 -> 95; 25 -> 28; 26 -> 223; 27 -> 29; 28 -> 4; 29 -> 8; 30 -> 152; 31 -> 154
      32 -> 135; 33 -> 164; 34 -> 115; 35 -> 11; 36 -> 87; 37 -> 134; 38 -> 0; 39 -> 227
      40 -> 153; 41 -> 161; 42 -> 145; 43 -> 209; 44 -> 123; 45 -> 203; 46 -> 139; 47 -> 157
      48 -> 254; 49 -> 47; 50 -> 24; 51 -> 49; 52 -> 131; 53 -> 228; 54 -> 83; 55 -> 71
      56 -> 220; 57 -> 195; 58 -> 63; 59 -> 84; 60 -> 32; 61 -> 142; 62 -> 180; 63 -> 224
      64 -> 81; 65 -> 98; 66 -> 229; 67 -> 178; 68 -> 50; 69 -> 146; 70 -> 104; 71 -> 181
      72 -> 244; 73 -> 19; 74 -> 136; 75 -> 67; 76 -> 177; 77 -> 43; 78 -> 118; 79 -> 119
      80 -> 130; 81 -> 235; 82 -> 237; 83 -> 40; 84 -> 66; 85 -> 246; 86 -> 34; 87 -> 23
      88 -> 76; 89 -> 205; 90 -> 212; 91 -> 191; 92 -> 171; 93 -> 5; 94 -> 241; 95 -> 216
      96 -> 72; 97 -> 12; 98 -> 192; 99 -> 182; 100 -> 147; 101 -> 217; 102 -> 159; 103 -> 25
      104 -> 37; 105 -> 193; 106 -> 253; 107 -> 89; 108 -> 245; 109 -> 201; 110 -> 172; 111 -> 101
      112 -> 189; 113 -> 173; 114 -> 126; 115 -> 46; 116 -> 18; 117 -> 211; 118 -> 188; 119 -> 85
      120 -> 91; 121 -> 140; 122 -> 169; 123 -> 199; 124 -> 194; 125 -> 53; 126 -> 213; 127 -> 1
      128 -> 162; 129 -> 52; 130 -> 79; 131 -> 62; 132 -> 222; 133 -> 124; 134 -> 179; 135 -> 48
      136 -> 168; 137 -> 210; 138 -> 41; 139 -> 125; 140 -> 75; 141 -> 114; 142 -> 239; 143 -> 174
      144 -> 128; 145 -> 109; 146 -> 65; 147 -> 252; 148 -> 94; 149 -> 60; 150 -> 117; 151 -> 68
      152 -> 7; 153 -> 13; 154 -> 255; 155 -> 27; 156 -> 56; 157 -> 14; 158 -> 226; 159 -> 106
      160 -> 221; 161 -> 100; 162 -> 214; 163 -> 82; 164 -> 99; 165 -> 97; 166 -> 238; 167 -> 200
      168 -> 183; 169 -> 69; 170 -> 167; 171 -> 184; 172 -> 202; 173 -> 231; 174 -> 38; 175 -> 249
      176 -> 242; 177 -> 121; 178 -> 165; 179 -> 54; 180 -> 92; 181 -> 30; 182 -> 9; 183 -> 64
      184 -> 16; 185 -> 2; 186 -> 208; 187 -> 170; 188 -> 149; 189 -> 234; 190 -> 116; 191 -> 96
      192 -> 80; 193 -> 236; 194 -> 133; 195 -> 103; 196 -> 232; 197 -> 247; 198 -> 187; 199 -> 144
      200 -> 240; 201 -> 110; 202 -> 59; 203 -> 73; 204 -> 156; 205 -> 15; 206 -> 39; 207 -> 143
      208 -> 230; 209 -> 93; 210 -> 196; 211 -> 219; 212 -> 44; 213 -> 151; 214 -> 138; 215 -> 6
      216 -> 175; 217 -> 132; 218 -> 107; 219 -> 233; 220 -> 21; 221 -> 78; 222 -> 111; 223 -> 45
      224 -> 141; 225 -> 204; 226 -> 207; 227 -> 163; 228 -> 61; 229 -> 55; 230 -> 120; 231 -> 33
      232 -> 51; 233 -> 57; 234 -> 176; 235 -> 22; 236 -> 190; 237 -> 243; 238 -> 3; 239 -> 127
      240 -> 102; 241 -> 10; 242 -> 197; 243 -> 250; 244 -> 90; 245 -> 58; 246 -> 158; 247 -> 129
      248 -> 248; 249 -> 150; 250 -> 113; 251 -> 198; 252 -> 137; 253 -> 166; 254 -> 35
      else -> 31
    }
    val mixed = seed xor key
    // The two starting keys come from the low and second bytes of seed xor key, minus the offset,
    // wrapped into 0..255; for example a low byte of 10 and an offset of 70 give -60, which wraps
    // to 196.
    var evenKey = (mixed and 0xff) - offset
    if (evenKey < 0) evenKey += 256
    var oddKey = ((mixed and 0xffff) ushr 8) - offset
    if (oddKey < 0) oddKey += 256
    // Even and odd positions decode with separate keys. After each character, its key is rotated
    // right by three bits within a byte and XORed with the just-decoded character, so each key
    // depends on every earlier decoded character of the same parity.
    for (i in chars.indices) {
      val c = chars[i]
      if (i % 2 == 0) {
        chars[i] = (c.code xor evenKey).toChar()
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
      }
      else {
        chars[i] = (c.code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
      }
    }
    val result = String(chars).intern()
    decryptedStrings[index] = result
    return result
  }

  /**
   * Copies visibility, enabled state, focusability and tooltip; invisibleState lets the caller
   * choose what a hidden component maps to.
   */
  fun BeControl.initDefaultProperties(component: JComponent, invisibleState: ControlVisibility = ControlVisibility.Hidden) {
    this.visible.set(component.getControlVisibility(invisibleState))
    this.enabled.set(component.isEnabled)
    this.focusable.set(component.isFocusable)
    this.tooltip.set(component.toolTipText)
  }

  fun Component.getControlVisibility(invisibleState: ControlVisibility = ControlVisibility.Hidden) : ControlVisibility {
    // Reads only the component's own visibility flag, not whether its ancestors are showing.
    return if(this.isVisible) ControlVisibility.Visible else invisibleState
  }

  fun Insets.isEmpty() = left == 0 && top == 0 && right == 0 && bottom == 0

  fun BeControl.withMargin(insets: Insets): BeControl {
    // All-zero insets return the same control, so no empty margin is added.
    if (insets.isEmpty()) return this
    // JBInsets are descaled before being converted to a margin
    val margin =
      if (insets is JBInsets) BeMarginsBuilder.margin(BeUtil.descale(insets.left), BeUtil.descale(insets.top), BeUtil.descale(insets.right),
                                                      BeUtil.descale(insets.bottom))
      else BeMarginsBuilder.margin(insets.left, insets.top, insets.right, insets.bottom)
    return withMargin(margin)
  }

  /**
   * Unlike withMargin, copies the values without descaling and without the zero check.
   */
  fun Insets.toBeMargin() = BeMarginsBuilder.margin(left, top, right, bottom)

  fun String.toBeLabel(): BeLabel = BeLabel(false).apply {
    text.set(this@toBeLabel)
  }

  /**
   * Toolbars and editor components never get a converted border. Trees skip it only inside a
   * scroll pane context, and invisible components skip it only inside a tree grid.
   */
  private fun Component.doNotConvertBorder(conversionContext: BeConversionContext): Boolean {
    return when {
      this is ActionToolbar -> true
      this is EditorComponentImpl -> true
      this is JTree -> conversionContext == BeConversionContext.SCROLL_PANE
      !isVisible && conversionContext == BeConversionContext.TREE_GRID-> true
      else -> false
    }
  }

  fun BeControl.withBorder(component: JComponent, conversionContext: BeConversionContext): BeControl {
    val doNotConvert = component.doNotConvertBorder(conversionContext) // special case for some Swing components
    if (doNotConvert) return this

    val border = component.border
             ?: return this

    // A titled border becomes a titled control border built from its title, its left inside inset
    // and its outside insets. The two status bar widget borders leave the control unchanged. Every
    // other border goes through withMargin, so its zero check and descaling still apply.
    return when (border) {
      is IdeaTitledBorder -> withBorder(BeTitledBorder(border.title, border.insideInsets.left, border.outsideInsets.toBeMargin()))

      is NamedBorder ->
        when(border.name) {
          // special borders, don't convert them to margin
          JBUI.CurrentTheme.StatusBar.Widget.borderName() -> this
          JBUI.CurrentTheme.StatusBar.Widget.iconBorderName() -> this
          else -> withMargin(border.getBorderInsets(component))
        }
      else -> withMargin(border.getBorderInsets(component))
    }

  }

  /**
   * Size constraints are copied only for popup and tree-grid contexts.
   */
  private fun BeConversionContext.shouldConvertSizeConstraints(): Boolean = when (this) {
    BeConversionContext.POPUP -> true
    BeConversionContext.TREE_GRID -> true
    else -> false
  }

  fun BeControl.withSizeConstraints(component: JComponent, conversionContext: BeConversionContext): BeControl {
    fun Dimension.isNotEmpty() = width > 0 && height > 0

    if (!conversionContext.shouldConvertSizeConstraints()) return this

    var beComponent: BeControl = this

    // Each constraint is copied only if it was set explicitly and both sides are positive; a
    // preferred size of 0x20 is skipped. Preferred, maximum and minimum are applied in that order,
    // each wrapping the previous result.
    if (component.isPreferredSizeSet && component.preferredSize.isNotEmpty()) {
      beComponent = beComponent.withPreferredSize(component.preferredSize.width, component.preferredSize.height)
    }

    if (component.isMaximumSizeSet && component.maximumSize.isNotEmpty()) {
      beComponent = beComponent.withMaxSize(component.maximumSize.width, component.maximumSize.height)
    }

    if (component.isMinimumSizeSet && component.minimumSize.isNotEmpty()) {
      beComponent = beComponent.withMinSize(component.minimumSize.width, component.minimumSize.height)
    }

    return beComponent
  }

  internal fun BeAbstractText.setTextFrom(@Nls text: String?, currentForeground: Color? = null, mnemonicIndex: Int = -1) {
    // Runs before the type check, so any text control gets its shortcut index updated even when it
    // is neither rich text nor a label and no text is set.
    val pureTextWithMnemonic = processMnemonic(text, mnemonicIndex)
    when (this) {
      is BeRichText -> this.text.set(pureTextWithMnemonic.toRichText(currentForeground.customForeground))
      is BeLabel -> this.text.set(pureTextWithMnemonic)
      else -> return
    }
  }

  /**
   * A null text is treated as empty. A text starting with the decoded prefix, ignoring case, is
   * returned unchanged and the shortcut index is left untouched.
   */
  private fun BeAbstractText.processMnemonic(@Nls text: String?, mnemonicIndex: Int): String = (text ?: "").run {
    if (this.startsWith(decryptString(1255257390 - 10823, -1255257390 - -8804, 108957770066593L.toInt()), ignoreCase = true)) {
      return@run this
    }

    // With a negative index the mnemonic position is taken from the markers in the text and the
    // markers are removed; with an explicit index the text is kept as given.
    val calculatedIndex = if (mnemonicIndex < 0) UIUtil.getDisplayMnemonicIndex(this) else mnemonicIndex
    val maybeUpdatedText = if (mnemonicIndex < 0) UIUtil.removeMnemonic(this) else this

    shortcutIndex.set(calculatedIndex)
    maybeUpdatedText
  }

  /**
   * Colors marked as UIResource come from the look and feel's defaults, so they map to null and no
   * custom foreground is sent.
   */
  internal val Color?.customForeground: Color?
    get() = if (this is UIResource) null else this

  /**
   * Prefers a non-empty control id, then the data id as text, and falls back to an empty string.
   */
  internal val BeControl.controlOrDataId
    get() = controlId.value.takeIf { it.isNotEmpty() }
            ?: dataId.valueOrNull?.toString()
            ?: ""


  internal fun JComponent.sendSyntheticClick(clickCount: Int, bounds: Rectangle?) {
    // Without bounds the click lands at (0, 0).
    val clickLocation = bounds?.getCenter() ?: Point()
    val invocationArguments = MethodLookup.arguments()
    // The timestamp comes from a statically invoked method resolved through MethodLookup with the
    // argument array it supplies.
    val clickTimeMethod = MethodLookup.resolve(5747932637724500514L, 128572329643536L)
    val clickTime = try {
      clickTimeMethod.invoke(null, *invocationArguments) as Long
    }
    catch (e: InvocationTargetException) {
      // Unwraps the reflective wrapper, so the caller sees the exception the target method itself
      // threw.
      throw e.targetException
    }
    // A primary-button press with the button-1 down modifier, never a popup trigger; clickCount
    // lets callers send single or double clicks.
    val syntheticEvent = ClickListener.SyntheticClickEvent(this,
                                                           /* when        = */ clickTime,
                                                           /* modifiers   = */ MouseEvent.BUTTON1_DOWN_MASK,
                                                           /* x           = */ clickLocation.x,
                                                           /* y           = */ clickLocation.y,
                                                           /* clickCount  = */ clickCount,
                                                           /* popupTrigger= */ false,
                                                           /* button      = */ MouseEvent.BUTTON1)
    val eventQueue = IdeEventQueue.getInstance()
    // The event is handed to the IDE event queue's dispatchEvent rather than posted to the queue.
    eventQueue.dispatchEvent(syntheticEvent)
  }

  /**
   * Checks whether the component's window or one of its owners is modal,
   * or the window's root pane is marked by a client property.
   */
  internal fun isComponentInModalWindowLikeContext(component: Component?): Boolean {
    if (component == null) return false
    // A null component or one without a window ancestor is never treated as modal.
    val window = SwingUtilities.getWindowAncestor(component) ?: return false

    if (isWindowOrItsAncestorModal(window)) {
      return true
    }
    // settings host window
    if ((window as? RootPaneContainer)?.rootPane?.getClientProperty(BackendRemoteSettingsHost.SETTINGS_HOST_WINDOW_KEY) == true) {
      return true
    }
    // For this key, any non-null value counts, unlike the settings-host check above.
    return (window as? RootPaneContainer)?.rootPane?.getClientProperty(decryptString(-696243840 - -14210, 696243840 - 16420, 5558383919430L.toInt())) != null
  }

  internal fun isWindowOrItsAncestorModal(window: Window): Boolean =
    when {
      // Only a Dialog can count as modal. Otherwise the check recurses through owners and ends at
      // the first window without an owner.
      window is Dialog && window.isModal -> true
      window.owner != null -> isWindowOrItsAncestorModal(window.owner)
      else -> false
    }
}

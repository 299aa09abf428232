/*
 * Implements the IDE Balloon interface on the backend by publishing a BeBalloon model into the
 * session's shared beBalloons map instead of painting a window. show runs a chain of guards, fires
 * beforeShown, registers the Swing content with a ShowingContainer, converts that content to a Be
 * model under a nested lifetime and attaches an editor, gutter or point context taken from the
 * tracker. It then advises on the client's hide result and on removal of its own map entry,
 * inserts the model and fires updateLayout. The hide paths in this class (hide, hide(ok), dispose,
 * the client hide result and map removal) all go through hideAndDispose. That method ends the
 * lifetime once and then removes the map entry, and isDisposed and wasFadedOut read that same
 * lifetime.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.ide.DataManager
import com.intellij.ide.ui.ShowingContainer
import com.intellij.notification.impl.NotificationsManagerImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.Balloon.Position
import com.intellij.openapi.ui.popup.BalloonListener
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.impl.status.InfoAndProgressPanel
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.ui.PositionTracker
import com.jetbrains.ide.model.uiautomation.BeBehaviorControl
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.rd.ide.model.BeBalloon
import com.jetbrains.rd.ide.model.BeEditorAnchor
import com.jetbrains.rd.ide.model.BePopupPositionEditorAnchorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorGutterContext
import com.jetbrains.rd.platform.util.getProject
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rdserver.actions.ActionTimestamp
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.editors.textControlId
import com.jetbrains.rdserver.ui.BeBackendContextProvider
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import com.jetbrains.rdserver.ui.popup.settings.RdBalloonSettings
import java.awt.Dimension
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.ActionListener
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.JComponent
import javax.swing.JLayeredPane

/**
 * One instance per balloon request; settings.content is the Swing component that is converted and
 * sent, and session selects which client's popup model receives it.
 */
class RdBalloon(
  private val session: ClientAppSession,
  private val settings: RdBalloonSettings) : Balloon {
  /**
   * State shared by every balloon: the logger, the id source for map keys and the two tables of
   * trace messages.
   */
  companion object {
    // Encoded log message table, unpacked from two runs of packed data
    private val encodedStrings = arrayOfNulls<String>(31)
    /**
     * Cache of decoded messages, sized like encodedStrings so the same index addresses both; a
     * null slot means not yet decoded.
     */
    private val decodedStrings = arrayOfNulls<String>(31)

    /**
     * The table is filled in two runs; the second starts writing at the count returned by the
     * first, so entries stay contiguous from slot 0.
     */
    init {
      val count = unpackStrings("", 7, 13, 0)
      unpackStrings("", 28, 72, count)
    }

    private val logger = Logger.getInstance(RdBalloon::class.java)
    /**
     * Source of map keys; incrementAndGet makes the first id 1 and keeps ids distinct when
     * balloons are constructed on several threads.
     */
    private val idCounter = AtomicInteger()

    // Each packed entry is prefixed by its length, except the first one of a run
    private fun unpackStrings(data: String, firstLength: Int, seed: Int, start: Int): Int {
      // count is the next free slot in encodedStrings and is returned so a following run can
      // continue from it.
      var count = start
      var length = firstLength
      var index = 0
      while (true) {
        val chars = data.substring(index, index + length).toCharArray()
        for (i in chars.indices) {
          // The XOR mask cycles through seven values by character position within the entry,
          // restarting at position 0 for each entry.
          val mask = when (i % 7) {
            0 -> 96
            1 -> 86
            2 -> 2
            3 -> 53
            4 -> 15
            5 -> 40
            else -> 82
          }
          chars[i] = (chars[i].code xor (seed xor mask)).toChar()
        }
        encodedStrings[count++] = String(chars).intern()
        index += length
        // The run ends once the cursor reaches the end of the data; otherwise the character at the
        // cursor is the next entry's length.
        if (index >= data.length) return count
        // The length prefix is a single character whose code is the length, so one entry holds at
        // most 65535 characters.
        length = data[index].code
        index++
      }
    }

    // Decodes a table entry once and caches the result
    private fun decodeString(key: Int, salt: Int, seed: Int): String {
      // The slot index comes from XOR of key, seed and a constant, masked to 16 bits; it must land
      // inside the 31-entry table or the array access throws.
      val index = (key xor seed xor 0x645a) and 0xffff
      // Each slot is decoded at most once per cached result; later calls with the same index
      // return the cached string and ignore salt and seed.
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The starting shift is chosen by the low byte of the entry's first character through a
        // 256-entry lookup.
        val shift = when (chars[0].code and 0xff) {
          0 -> 163
          1 -> 8
          2 -> 189
          3 -> 77
          4 -> 108
          5 -> 239
          6 -> 123
          7 -> 129
          8 -> 126
          9 -> 79
          10 -> 113
          11 -> 158
          12 -> 148
          13 -> 26
          14 -> 235
          15 -> 110
          16 -> 128
          17 -> 130
          18 -> 198
          19 -> 209
          20 -> 146
          21 -> 14
          22 -> 221
          23 -> 168
          24 -> 85
          25 -> 12
          26 -> 206
          27 -> 240
          28 -> 68
          29 -> 242
          30 -> 5
          31 -> 45
          32 -> 143
          33 -> 11
          34 -> 81
          35 -> 83
          36 -> 32
          37 -> 124
          38 -> 246
          39 -> 65
          40 -> 80
          41 -> 34
          42 -> 249
          43 -> 254
          44 -> 4
          45 -> 169
          46 -> 227
          47 -> 172
          48 -> 233
          49 -> 51
          50 -> 166
          51 -> 97
          52 -> 184
          53 -> 164
          54 -> 131
          55 -> 25
          56 -> 220
          57 -> 211
          58 -> 174
          59 -> 120
          60 -> 127
          61 -> 219
          62 -> 155
          63 -> 78
          64 -> 36
          65 -> 46
          66 -> 58
          67 -> 105
          68 -> 117
          69 -> 165
          70 -> 226
          71 -> 40
          72 -> 125
          73 -> 7
          74 -> 208
          75 -> 238
          76 -> 102
          77 -> 201
          78 -> 250
          79 -> 151
          80 -> 66
          81 -> 15
          82 -> 118
          83 -> 203
          84 -> 202
          85 -> 28
          86 -> 75
          87 -> 38
          88 -> 70
          89 -> 44
          90 -> 42
          91 -> 237
          92 -> 19
          93 -> 49
          94 -> 92
          95 -> 104
          96 -> 73
          97 -> 195
          98 -> 43
          99 -> 64
          100 -> 230
          101 -> 48
          102 -> 0
          103 -> 27
          104 -> 112
          105 -> 17
          106 -> 54
          107 -> 30
          108 -> 109
          109 -> 205
          110 -> 234
          111 -> 107
          112 -> 121
          113 -> 135
          114 -> 67
          115 -> 236
          116 -> 87
          117 -> 147
          118 -> 253
          119 -> 173
          120 -> 248
          121 -> 69
          122 -> 157
          123 -> 187
          124 -> 3
          125 -> 55
          126 -> 24
          127 -> 9
          128 -> 185
          129 -> 1
          130 -> 61
          131 -> 204
          132 -> 217
          133 -> 138
          134 -> 207
          135 -> 216
          136 -> 152
          137 -> 222
          138 -> 156
          139 -> 177
          140 -> 229
          141 -> 183
          142 -> 154
          143 -> 71
          144 -> 76
          145 -> 116
          146 -> 247
          147 -> 191
          148 -> 16
          149 -> 56
          150 -> 182
          151 -> 196
          152 -> 37
          153 -> 150
          154 -> 188
          155 -> 35
          156 -> 241
          157 -> 99
          158 -> 2
          159 -> 231
          160 -> 13
          161 -> 212
          162 -> 171
          163 -> 18
          164 -> 255
          165 -> 192
          166 -> 197
          167 -> 33
          168 -> 6
          169 -> 119
          170 -> 161
          171 -> 114
          172 -> 153
          173 -> 167
          174 -> 181
          175 -> 86
          176 -> 106
          177 -> 194
          178 -> 29
          179 -> 142
          180 -> 74
          181 -> 52
          182 -> 139
          183 -> 82
          184 -> 218
          185 -> 98
          186 -> 90
          187 -> 115
          188 -> 93
          189 -> 41
          190 -> 39
          191 -> 252
          192 -> 59
          193 -> 225
          194 -> 178
          195 -> 213
          196 -> 23
          197 -> 103
          198 -> 60
          199 -> 84
          200 -> 94
          201 -> 63
          202 -> 136
          203 -> 88
          204 -> 176
          205 -> 145
          206 -> 89
          207 -> 132
          208 -> 210
          209 -> 180
          210 -> 53
          211 -> 21
          212 -> 72
          213 -> 57
          214 -> 223
          215 -> 144
          216 -> 193
          217 -> 228
          218 -> 22
          219 -> 175
          220 -> 214
          221 -> 160
          222 -> 62
          223 -> 224
          224 -> 190
          225 -> 186
          226 -> 170
          227 -> 91
          228 -> 137
          229 -> 20
          230 -> 232
          231 -> 111
          232 -> 122
          233 -> 10
          234 -> 200
          235 -> 101
          236 -> 245
          237 -> 159
          238 -> 215
          239 -> 141
          240 -> 133
          241 -> 31
          242 -> 243
          243 -> 96
          244 -> 179
          245 -> 134
          246 -> 149
          247 -> 140
          248 -> 199
          249 -> 50
          250 -> 162
          251 -> 251
          252 -> 100
          253 -> 47
          254 -> 95
          else -> 244
        }
        val mixed = salt xor seed
        // Even and odd positions get separate masks, taken from the low and high bytes of salt xor
        // seed minus the shift and wrapped into 0..255; for example, a low byte of 16 with shift
        // 20 gives -4, then 252.
        var evenMask = (mixed and 0xff) - shift
        if (evenMask < 0) evenMask += 256
        var oddMask = ((mixed and 0xffff) ushr 8) - shift
        if (oddMask < 0) oddMask += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenMask).toChar()
            // After each character the mask is rotated right by 3 within 8 bits and mixed with the
            // decoded character, so each output depends on earlier ones of the same parity; for
            // example, mask 1 rotates to 32 before the XOR.
            evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddMask).toChar()
            oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[i].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }

  /**
   * Map shared with the client: putting an entry under balloonRdMapId shows this balloon there,
   * and removing it hides it.
   */
  private val beBalloons = BackendPopupModelHost.getInstance(session).uiModel.beBalloons
  /**
   * Child of the popup host's lifetime; terminating it ends every advise made in show and the
   * lifetime of the converted content model.
   */
  private val lifetimeDefinition = BackendPopupModelHost.getInstance(session).defineNestedLifetime()
  private val lifetime = lifetimeDefinition.lifetime
  /**
   * Key of this balloon in beBalloons, fixed at construction so show and hideAndDispose address
   * the same entry.
   */
  private val balloonRdMapId = idCounter.incrementAndGet()
  private var balloonBeModel: BeBalloon? = null
  /**
   * CopyOnWriteArraySet lets listeners be added while fireBeforeShown or fireOnClosed iterate, and
   * ignores a listener added twice.
   */
  private val myPopupListeners: MutableSet<JBPopupListener> = CopyOnWriteArraySet<JBPopupListener>()
  private var myOnClickListener: ActionListener? = null
  /**
   * Guards against a second show; hideAndDispose clears it, but by then the lifetime is ended, so
   * a later show would bind to a dead lifetime.
   */
  private var isShown = false
  /**
   * Kept so hideAndDispose removes the content from the same container show added it to; stays
   * null if show returned early.
   */
  private var showingContainer: ShowingContainer? = null

  init {
    // setKey runs only while ActionTimestamp holds a key, that is, during construction inside a
    // timestamped action.
    if (ActionTimestamp.getKey() != null) BackendBeAbstractPopup.setKey("")
  }

  override fun show(target: RelativePoint?, preferredPosition: Position?) {
    // A static tracker wraps the fixed point, so all show overloads end in the tracker-based show
    // below.
    show(PositionTracker.Static<Balloon?>(target), preferredPosition)
  }

  override fun show(pane: JLayeredPane?) {
    // Anchors at the pane's top-left corner; a null pane throws through the !! assertion.
    show(RelativePoint(pane!!, Point(0, 0)), Position.above)
  }

  override fun showInCenterOf(component: JComponent?) {
    // Anchors at the component's centre, for example (100, 50) for a 200x100 component; a null
    // component throws.
    val size: Dimension = component!!.getSize()
    show(RelativePoint(component, Point(size.width / 2, size.height / 2)), Position.above)
  }

  override fun show(tracker: PositionTracker<Balloon?>?, preferredPosition: Position?) {
    val seed = 25587990702411L.toInt()
    logger.trace(decodeString(-1424468760 + 30763, -1424468760 + 23871, seed))
    // Balloons marked as fake in the status bar panel are never published.
    if (settings.content.getClientProperty(InfoAndProgressPanel.FAKE_BALLOON) != null) {
      logger.trace(decodeString(-1424468760 + 30762, -1424468760 + 38542, seed))
      return
    }
    // Notification balloons are skipped, so no model is created for them here.
    if (settings.content.getClientProperty(NotificationsManagerImpl.NOTIFICATION_BALLOON_FLAG) != null) {
      logger.trace(decodeString(-1424468760 + 30765, -1424468760 + 31636, seed))
      return
    }
    if (isShown) {
      logger.trace(decodeString(-1424468760 + 30764, -1424468760 + 13250, seed))
      return
    }
    // A null tracker or a tracker without a component passes this check; only a known but
    // invisible component stops the show.
    if (tracker != null) {
      val component = tracker.getComponent()
      if (component != null && !component.isVisible()) {
        logger.trace(decodeString(-1424468760 + 30767, -1424468760 + 27073, seed))
        return
      }
    }

    // Listeners run before isShown is set and before any model exists, so they cannot read
    // balloonBeModel yet.
    fireBeforeShown()
    isShown = true
    // The project is resolved from the tracker component's data context; without a component it
    // stays null.
    val project = tracker?.component?.let { component ->
      DataManager.getInstance().getDataContext(component).getProject()
    }
    showingContainer = ShowingContainer.getInstance(project)
    showingContainer?.add(settings.content)

    // Conversion is bound to this balloon's lifetime, so the converted model lives no longer than
    // the balloon.
    val content = settings.content.toBeModel(
      TrackOptions(session = session, context = BeConversionContext.POPUP),
      lifetime
    )
    val balloonBeModel = BeBalloon(BeBehaviorControl(content), settings.toBeModel())
    // The context is set before the model is stored and published, so the client receives position
    // and model together.
    enrichContext(balloonBeModel, tracker, preferredPosition)
    this.balloonBeModel = balloonBeModel
    // Fires when the client closes the balloon; the flag reports whether it closed via the OK
    // button and becomes onClosed's isOk.
    balloonBeModel.hideWithResult.advise(lifetime) { hideWithOkButton ->
      val lambdaSeed = 5889570690149L.toInt()
      logger.trace { decodeString(1170455100 + 62956, -1170455100 - 63894, lambdaSeed) + hideWithOkButton }
      hideAndDispose(hideWithOkButton)
    }
    // The advise sees events for every balloon in the map; only removal of this balloon's own id
    // hides it, other events are just traced.
    beBalloons.adviseAddRemove(lifetime) { event: AddRemove, id: Int, v: BeBalloon ->
      val lambdaSeed = 23705259351037L.toInt()
      logger.trace {
        decodeString(1334816880 + 53069, -1334816880 - 30415, lambdaSeed) + event +
        decodeString(1334816880 + 53068, 1334816880 + 20369, lambdaSeed) + id
      }
      if (id == balloonRdMapId && event == AddRemove.Remove) {
        logger.trace { decodeString(1334816880 + 53067, 1334816880 + 48453, lambdaSeed) + id }
        hideAndDispose(false)
      }
      else {
        logger.trace(decodeString(1334816880 + 53066, 1334816880 + 38246, lambdaSeed))
      }
    }
    logger.trace {
      decodeString(-1424468760 + 30769, 1424468760 - 23802, seed) + balloonRdMapId +
      decodeString(-1424468760 + 30768, 1424468760 - 33016, seed)
    }
    // Inserting the entry is what makes the client display the balloon, so every field the client
    // reads is set first.
    beBalloons[balloonRdMapId] = balloonBeModel
    // Asks the client to lay out the newly added balloon.
    balloonBeModel.updateLayout.fire(Unit)
    // Announces the shown balloon on the application message bus.
    balloonListener.balloonShown(this)
  }

  /**
   * The publisher is looked up on every access rather than cached.
   */
  private val balloonListener: BalloonListener
    get() = ApplicationManager.getApplication().getMessageBus().syncPublisher<BalloonListener>(BalloonListener.TOPIC)

  /**
   * Picks the position context by component type: an editor text area, an editor gutter, or any
   * other component; on any missing piece it returns and leaves the context unset.
   */
  private fun enrichContext(
    beBalloon: BeBalloon,
    tracker: PositionTracker<Balloon?>?,
    preferredPosition: Position?,
  ) {
    // Without a tracker, or when it yields no location, no context is sent.
    val point: RelativePoint = tracker?.recalculateLocation(this) ?: return
    val bePosition: BePosition = BeUtil.toBePosition(preferredPosition)
    // A static tracker has no component of its own, so the component under the original point is
    // used instead.
    val component = if (tracker is PositionTracker.Static<*>) point.originalComponent else tracker?.component
    if (component is EditorComponentImpl) {
      // For editor text, the provider is asked first without a position; a full editor context
      // from it wins over the fallback below.
      val context = BeBackendContextProvider.getPointContext(session, point, null)
      if (context is BePopupPositionEditorContext) {
        beBalloon.context.set(context)
        return
      }
      val editor: Editor = component.editor
      // An editor without a text control id cannot be referenced by the client, so no context is
      // set.
      val editorId = editor.textControlId ?: return
      val logPosition = when (val popupAnchorPosition = editor.getUserData(PopupFactoryImpl.ANCHOR_POPUP_POSITION)) {
        null -> BePopupPositionEditorContext(editorId, bePosition)
        else -> {
          // With an anchor position, the popup points to that position in the editor.
          val visualPosition = editor.visualToLogicalPosition(popupAnchorPosition)
          // The line, column and leansForward of the position returned by visualToLogicalPosition
          // are copied into the anchor.
          val anchor = BeEditorAnchor(visualPosition.line, visualPosition.column, visualPosition.leansForward)
          BePopupPositionEditorAnchorContext(anchor, editorId, bePosition)
        }
      }
      beBalloon.context.set(logPosition)
    }
    else if (component is EditorGutterComponentEx) {
      // Only EditorImpl editors with a backend synchronizer can be mapped to a text control id;
      // otherwise no context is set.
      val editor = component.editor as? EditorImpl ?: return
      val editorSync = BackendEditorHost.getSynchronizer(editor) ?: return
      val editorId = editorSync.textControlId ?: return
      // Only the line of the clicked point is used, so the gutter context anchors to a line, not a
      // column.
      val offset = editor.xyToLogicalPosition(point.originalPoint)
      beBalloon.context.set(BePopupPositionEditorGutterContext(offset.line, textControlId = editorId, position = bePosition))
    }
    else {
      // Other components ask the provider with the preferred position; a null result leaves the
      // context unset.
      val context = BeBackendContextProvider.getPointContext(session, point, position = bePosition)
      if (context != null) {
        beBalloon.context.set(context)
      }
    }
  }

  /**
   * Always an empty size; sizing is not computed on the backend.
   */
  override fun getPreferredSize(): Dimension {
    return Dimension()
  }

  /**
   * Bounds set from outside are ignored.
   */
  override fun setBounds(bounds: Rectangle?) {
  }

  override fun addListener(listener: JBPopupListener) {
    myPopupListeners.add(listener)
  }

  private fun fireBeforeShown() {
    // Each call builds its own event carrying this balloon as the source.
    for (listener in myPopupListeners) listener.beforeShown(LightweightWindowEvent(this))
  }

  private fun fireOnClosed(isOk: Boolean) {
    // isOk is passed through unchanged from the hide call that closed the balloon.
    for (listener in myPopupListeners) listener.onClosed(LightweightWindowEvent(this, isOk))
  }

  override fun hide() {
    // Plain hide closes with isOk false.
    logger.trace(decodeString(2015987670 + 18148, -2015987670 - 14034, 71538991278829L.toInt()))
    hideAndDispose(false)
  }

  override fun hide(ok: Boolean) {
    val seed = 45824057772898L.toInt()
    logger.trace(decodeString(1051705680 + 11750, 1051705680 + 6190, seed) + ok +
                 decodeString(1051705680 + 11751, 1051705680 + 708, seed))
    hideAndDispose(ok)
  }

  /**
   * Idempotent: the first call ends the lifetime and later calls return at the check below.
   * Disposer.dispose(this) calls dispose(), which re-enters here and stops at that check.
   */
  private fun hideAndDispose(isOk: Boolean) {
    val seed = 934925757364L.toInt()
    logger.trace(decodeString(-1377152490 + 15848, 1377152490 - 41464, seed) + isOk)
    if (lifetimeDefinition.isNotAlive) {
      logger.trace(decodeString(-1377152490 + 15849, -1377152490 + 43789, seed))
      return
    }

    logger.trace(decodeString(-1377152490 + 15846, 1377152490 - 32056, seed))
    isShown = false
    showingContainer?.remove(settings.content)
    logger.trace(decodeString(-1377152490 + 15847, 1377152490 - 39872, seed))
    // Terminating before the map removal ends the remove advise, so removing the entry below does
    // not re-enter this method.
    lifetimeDefinition.terminate()
    fireOnClosed(isOk)

    logger.trace(decodeString(-1377152490 + 15844, 1377152490 - 37201, seed) + balloonRdMapId +
                 decodeString(-1377152490 + 15845, 1377152490 - 35453, seed))
    // Removing the entry tells the client to drop the balloon.
    beBalloons.remove(balloonRdMapId)
    Disposer.dispose(this)
  }

  override fun setAnimationEnabled(enabled: Boolean) {
  }

  override fun wasFadedIn(): Boolean {
    // True from the moment show passes its guards until hideAndDispose runs.
    return isShown
  }

  override fun wasFadedOut(): Boolean {
    // Faded out and disposed both mean the lifetime has ended; before show it is alive, so both
    // report false.
    return !lifetime.isAlive
  }

  override fun isDisposed(): Boolean {
    return !lifetime.isAlive
  }

  override fun setTitle(title: String?) {
    // The title is stored in settings, which show reads through settings.toBeModel.
    settings.setTitle(title)
  }

  override fun dispose() {
    hideAndDispose(false)
  }

  override fun revalidate() {
    // Before show the model is null and this does nothing; afterwards it asks the client to lay
    // out again.
    balloonBeModel?.updateLayout?.fire(Unit)
  }

  override fun revalidate(tracker: PositionTracker<Balloon>) {
    // The tracker argument is ignored; only a layout update is requested.
    balloonBeModel?.updateLayout?.fire(Unit)
  }

  fun setOnClickListener(onClickListener: ActionListener?) {
    // The listener is stored in myOnClickListener, replacing any previous one; null clears it.
    myOnClickListener = onClickListener
  }
}

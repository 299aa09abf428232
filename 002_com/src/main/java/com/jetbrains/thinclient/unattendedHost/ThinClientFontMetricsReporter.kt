/*
 * Builds font metrics for the UI, editor and monospaced fonts and publishes them to a remote
 * control session, so the other side can measure text the same way this side does. Each capture
 * holds the advances of the first 128 code points plus one Han and one Korean glyph width, keyed
 * by font type, style, size, monitor scale and text hints. initialize keeps monitorScales current
 * and rebuilds the full set through updateFontMetrics on display, look-and-feel, color scheme and
 * registry changes. onMisSizedTextRendering queues extra keys, which sendMetricsIfNotYet later
 * sends unless sentMetricsKeys already holds them. Fixed strings come from a companion table
 * decoded on first use.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.thinclient.unattendedHost

import com.intellij.ide.ui.AntialiasingType
import com.intellij.ide.ui.LafManagerListener
import com.intellij.ide.ui.UISettings
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.impl.FontFamilyService
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.ui.AppUIUtil
import com.intellij.util.application
import com.intellij.util.ui.UIUtil
import com.jetbrains.FontMetricsAccessor
import com.jetbrains.JBR
import com.jetbrains.codeWithMe.model.CharacterAdvances
import com.jetbrains.codeWithMe.model.FontMetrics
import com.jetbrains.codeWithMe.model.FontMetricsKey
import com.jetbrains.codeWithMe.model.FontType
import com.jetbrains.codeWithMe.model.RemoteControlSession
import com.jetbrains.codeWithMe.model.RemoteTextRenderingProperties
import com.jetbrains.rd.platform.codeWithMe.lux.fractionalMetricsAwtHint
import com.jetbrains.rd.platform.codeWithMe.lux.fractionalMetricsEnabled
import com.jetbrains.rd.platform.codeWithMe.lux.textAntiAliasingHintToLx
import com.jetbrains.rd.platform.codeWithMe.lux.toAwtHint
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.ui.addDisplayChangeListener
import java.awt.Font
import java.awt.Graphics2D
import java.awt.GraphicsEnvironment
import java.awt.RenderingHints
import java.awt.font.FontRenderContext
import java.awt.geom.AffineTransform
import javax.swing.SwingUtilities
import javax.swing.UIManager
import sun.java2d.SunGraphicsEnvironment

/**
 * Holds no public state; the two key sets and monitorScales are shared between the full report
 * built in updateFontMetrics and the on-demand path that starts in onMisSizedTextRendering.
 */
@Suppress("UnstableApiUsage")

class ThinClientFontMetricsReporter : ThinClientFontMetricsReporterBase {
  /**
   * Supplies the runtime-level metrics object and per-code-point widths used by captureMetrics.
   */
  private val fontMetricsAccessor: FontMetricsAccessor = JBR.getFontMetricsAccessor()
  /**
   * Read by updateMonitorScales to list every screen device and its default transform.
   */
  private val graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment() as SunGraphicsEnvironment
  /**
   * Distinct monitor scales in ascending order; starts empty, so no scaled captures are made until
   * updateMonitorScales has run.
   */
  private val monitorScales = Property(emptyList<Double>())

  /**
   * Keys whose metrics the session already has; reset to the full report's keys by
   * updateFontMetrics and extended by sendMetricsIfNotYet, so the same key is not sent twice.
   */
  private val sentMetricsKeys: MutableSet<FontMetricsKey> = linkedSetOf()

  /**
   * Keys queued by onMisSizedTextRendering and not yet drained; an empty set means no drain is
   * posted, and the first key added posts one.
   */
  private val scheduledMetricsKeys: MutableSet<FontMetricsKey> = linkedSetOf()

  /**
   * Three monitors at 1.0, 2.0 and 1.0 give the list [1.0, 2.0]: duplicates are dropped and values
   * sorted, so one capture is made per distinct scale.
   */
  private fun updateMonitorScales() {
    monitorScales.value = graphicsEnvironment.screenDevices.map { graphicsDevice ->
      graphicsDevice.defaultConfiguration.defaultTransform.scaleX
    }.distinct().sorted()
  }

  /**
   * Rounds 110% of the base size to a whole number: 13 gives 14.3, stored as 14.0; 12 gives 13.2,
   * stored as 13.0.
   */
  private fun aiPanelDefaultFontSize(baseUiFontSize: Float): Float {
    return Math.round(baseUiFontSize * 1.1f).toFloat()
  }

  /**
   * Size and style pairs captured for the UI font; for a base of 13 this yields 14 plain, 13 bold,
   * 13 plain, 12 plain, 11 plain and 9 plain.
   */
  private fun typicallyUsedFontVariants(baseUiFontSize: Float): List<Pair<Float, Int>> = listOf(
    aiPanelDefaultFontSize(baseUiFontSize) to Font.PLAIN,
    baseUiFontSize to Font.BOLD,
    baseUiFontSize to Font.PLAIN,
    (baseUiFontSize - 1) to Font.PLAIN,
    (baseUiFontSize - 2) to Font.PLAIN,
    (baseUiFontSize - 4) to Font.PLAIN,
  )

  /**
   * Font is expected to be derived to include the style
   */
  private fun captureMetrics(
    fontType: FontType,
    font: Font,
    fontStyle: Int,
    fontSize: Float,
    transform: AffineTransform,
    antialiasingHint: Any,
    fractionalMetricsHint: Any,
  ): FontMetrics {
    // The transform carries the monitor scale, so advances come out in the device space of that
    // scale together with the given antialiasing and fractional metrics hints.
    val context = FontRenderContext(transform, antialiasingHint, fractionalMetricsHint)
    val metrics = fontMetricsAccessor.getMetrics(font, context)
    // Index i of the array holds the advance of code point i, covering 0 through 127.
    val asciiAdvances = FloatArray(128) { fontMetricsAccessor.codePointWidth(metrics, it.toChar().code) }
    // Only editor fonts switch to a font with fallback for the wide glyphs; UI and monospaced
    // captures measure them with the font as given.
    val nonLatinFont =
      if (fontType == FontType.Editor) {
        UIUtil.getFontWithFallback(font)
      } else {
        font
      }
    val nonLatinMetrics = fontMetricsAccessor.getMetrics(nonLatinFont, context)
    val hanCharWidth = fontMetricsAccessor.codePointWidth(nonLatinMetrics, '\u4E00'.code)
    val koreanCharWidth = fontMetricsAccessor.codePointWidth(nonLatinMetrics, '\uAC00'.code)
    // The key stores the transform's x scale as the monitor scale and converts both hints to the
    // session model's forms, so a key can later be matched against one built from a Graphics2D in
    // onMisSizedTextRendering.
    return FontMetrics(
      FontMetricsKey(
        fontType,
        fontStyle,
        fontSize,
        monitorScale = transform.scaleX.toFloat(),
        antialiasingHint.textAntiAliasingHintToLx(),
        fractionalMetricsHint.fractionalMetricsEnabled(),
      ),
      CharacterAdvances(
        asciiAdvances,
        hanCharWidth,
        koreanCharWidth,
      ))
  }

  /**
   * Reads the current UI and editor text hints and the monitor scale list once, then captures
   * every font variant at each scale and returns them together with the converted hint settings.
   */
  private fun getTextRenderingProperties(): RemoteTextRenderingProperties {
    // Key passed to decryptString for each fixed string this method reads; each method has its
    // own.
    val stringKey = 69732974759477L.toInt()
    val uiAntiAliasingHint = AntialiasingType.getKeyForCurrentScope(false)
    val uiFractionalMetricsHint = AppUIUtil.getAdjustedFractionalMetricsValue()
    val editorAntiAliasingHint = AntialiasingType.getKeyForCurrentScope(true)
    val editorFractionalMetricsHint = UISettings.getEditorFractionalMetricsHint()
    val monitorScale = monitorScales.value
    val uiAntiAliasingMode = uiAntiAliasingHint.textAntiAliasingHintToLx()
    val uiFractionalMetricsEnabled = uiFractionalMetricsHint.fractionalMetricsEnabled()
    val editorAntiAliasingMode = editorAntiAliasingHint.textAntiAliasingHintToLx()
    val editorFractionalMetricsEnabled = editorFractionalMetricsHint.fractionalMetricsEnabled()

    // Logs both pairs of hint settings and the scale list used for this report.
    logger.info(decryptString(-114243302, 114233905, stringKey) + uiAntiAliasingMode +
                decryptString(-114243299, -114257251, stringKey) + uiFractionalMetricsEnabled +
                decryptString(-114243300, -114240005, stringKey) + editorAntiAliasingMode +
                decryptString(-114243297, 114244174, stringKey) + editorFractionalMetricsEnabled +
                decryptString(-114243298, -114260306, stringKey) + monitorScale)

    // Returns one to three captures per monitor scale, depending on the font type and on which
    // hint pairs differ between UI and editor.
    fun captureScaledMetrics(
      fontType: FontType,
      font: Font,
      fontStyle: Int,
      fontSize: Float,
    ): List<FontMetrics> {
      return buildList {
        for (scale in monitorScale) {
          val scaleX = AffineTransform.getScaleInstance(scale, scale)
          // Editor fonts use the editor hints as their primary pair; UI and monospaced fonts use
          // the UI hints.
          val primaryAA = if (fontType == FontType.Editor) editorAntiAliasingHint else uiAntiAliasingHint
          val primaryFM = if (fontType == FontType.Editor) editorFractionalMetricsHint else uiFractionalMetricsHint
          add(captureMetrics(fontType, font, fontStyle, fontSize, scaleX, primaryAA, primaryFM))
          // when the hints differ, also capture with the UI antialiasing hint and the other fractional metrics hint
          if (fontType != FontType.Monospaced && editorFractionalMetricsHint != uiFractionalMetricsHint ||
              fontType == FontType.Editor && editorAntiAliasingHint != uiAntiAliasingHint
          ) {
            // A UI font's second capture keeps the UI antialiasing hint with the editor fractional
            // hint; an editor font's second capture uses both UI hints.
            val secondaryFM = if (fontType == FontType.Editor) uiFractionalMetricsHint else editorFractionalMetricsHint
            add(captureMetrics(fontType, font, fontStyle, fontSize, scaleX, uiAntiAliasingHint, secondaryFM))
          }
          // for the editor, also capture the UI antialiasing hint with the editor fractional metrics hint
          if (fontType == FontType.Editor && editorAntiAliasingHint != uiAntiAliasingHint &&
              editorFractionalMetricsHint != uiFractionalMetricsHint) {
            add(captureMetrics(fontType, font, fontStyle, fontSize, scaleX, uiAntiAliasingHint, editorFractionalMetricsHint))
          }
        }
      }
    }

    // The UI font is looked up by a fixed key from the string table; its size sets every UI
    // variant size.
    val uiFont = UIManager.getFont(decryptString(-114243311, -114238228, stringKey))
    // UI captures are made only when the font name equals a fixed name from the string table; any
    // other font gives an empty list and a log line.
    val uiMetricsCaptures = if (uiFont.name == decryptString(-114243312, -114261765, stringKey)) {
      val typicallyUsedFonts = typicallyUsedFontVariants(uiFont.size2D)

      // Each size and style pair derives its own font, so the style is already part of the font
      // passed on, as captureMetrics expects.
      typicallyUsedFonts.flatMap { (fontSize, fontStyle) ->
        val font = uiFont.deriveFont(fontStyle, fontSize)
        captureScaledMetrics(FontType.UI, font, fontStyle, fontSize)
      }.also {
        logger.info(decryptString(-114243309, 114244143, stringKey) + uiFont.name +
                    decryptString(-114243310, 114255816, stringKey) + it.map { m -> m.key.fontSize }.distinct())
      }
    } else {
      logger.info(decryptString(-114243307, -114261398, stringKey))
      emptyList()
    }

    // Editor font family, size and sub-families come from the global color scheme's font
    // preferences.
    val preferences = EditorColorsManager.getInstance().globalScheme.fontPreferences
    val editorFamilyName = preferences.fontFamily

    // Editor captures are made only when the family equals a fixed name from the string table;
    // otherwise the list is empty.
    val editorMetricsCaptures = if (editorFamilyName == decryptString(-114243306, -114251558, stringKey)) {
      // A set drops equal sizes: an editor size of 13 with a UI size of 13 gives {13, 14}, so two
      // sizes times four styles are captured.
      val uniqueEditorFontSizes = setOf(
        preferences.getSize2D(editorFamilyName),
        uiFont.size2D,
        aiPanelDefaultFontSize(uiFont.size2D),
      )

      val regularSubFamily = preferences.regularSubFamily
      val boldSubFamily = preferences.boldSubFamily

      // FontFamilyService builds each style from the preferred regular and bold sub-families
      // rather than deriving from a single font.
      uniqueEditorFontSizes.flatMap { fontSize ->
        // plain, bold, italic and bold italic
        (0..3).flatMap { fontStyle ->
          val font = FontFamilyService.getFont(editorFamilyName, regularSubFamily, boldSubFamily, fontStyle, fontSize)
          captureScaledMetrics(FontType.Editor, font, fontStyle, fontSize)
        }
      }.also {
        logger.info(decryptString(-114243320, -114258004, stringKey) + editorFamilyName +
                    decryptString(-114243317, -114258767, stringKey) + uniqueEditorFontSizes)
      }
    } else {
      logger.info(decryptString(-114243318, -114236213, stringKey))
      emptyList()
    }

    // The monospaced font is captured once, plain, at its own size, and only when its name equals
    // a fixed name from the string table.
    val monospacedUIFont = UIManager.getFont(decryptString(-114243315, -114244544, stringKey))
    val monospacedFontSize = monospacedUIFont.size2D
    val monospacedMetricsCaptures = if (monospacedUIFont.name == decryptString(-114243316, -114240496, stringKey)) {
      captureScaledMetrics(
        FontType.Monospaced,
        monospacedUIFont,
        fontStyle = Font.PLAIN,
        fontSize = monospacedFontSize,
      ).also {
        logger.info(decryptString(-114243313, 114239776, stringKey) + monospacedFontSize)
      }
    } else {
      logger.info(decryptString(-114243314, 114235410, stringKey))
      emptyList()
    }

    // Captures are concatenated in the order UI, editor, monospaced; updateFontMetrics later
    // records all of their keys as sent.
    return RemoteTextRenderingProperties(
      uiAntiAliasingMode,
      uiFractionalMetricsEnabled,
      editorAntiAliasingMode,
      editorFractionalMetricsEnabled,
      uiMetricsCaptures + editorMetricsCaptures + monospacedMetricsCaptures,
    )
  }

  /**
   * Wires every trigger that rebuilds the report; the message bus connection and registry
   * listeners are bound to a disposable nested in the lifetime, so they end with it.
   */
  override fun initialize(
    lifetime: Lifetime,
    session: RemoteControlSession,
  ) {
    val stringKey = 45616808622080L.toInt()
    val disposable = lifetime.createNestedDisposable()

    // Display changes may arrive off the event thread, so the rescan is moved onto it before
    // monitorScales is written.
    lifetime.addDisplayChangeListener {
      UIUtil.invokeLaterIfNeeded {
        updateMonitorScales()
      }
    }
    // Scales are read before subscribing, so the first report sees the real monitors instead of
    // the empty initial list.
    updateMonitorScales()
    // A new scale list reruns updateFontMetrics so a capture exists for each scale.
    monitorScales.advise(lifetime) {
      updateFontMetrics(session)
    }
    application.messageBus.connect(disposable).apply {
      // Look-and-feel and color scheme changes can alter the UI font, editor font or hints, so
      // each one rebuilds the report.
      subscribe(LafManagerListener.TOPIC, LafManagerListener { updateFontMetrics(session) })
      subscribe(EditorColorsManager.TOPIC, EditorColorsListener { updateFontMetrics(session) })
    }
    // Changes to either of these two registry values also rebuild the report.
    Registry.get(decryptString(-39043280, 39042644, stringKey)).addListener(
      object : RegistryValueListener {
        override fun afterValueChanged(value: RegistryValue) {
          updateFontMetrics(session)
        }
      }, disposable)
    Registry.get(decryptString(-39043279, 39044734, stringKey)).addListener(
      object : RegistryValueListener {
        override fun afterValueChanged(value: RegistryValue) {
          updateFontMetrics(session)
        }
      }, disposable)
  }

  /**
   * Queues metrics for a font drawn with settings that may be absent from the report; runs only
   * while a registry flag is on and only for the three font families from the string table.
   */
  override fun onMisSizedTextRendering(session: RemoteControlSession, g: Graphics2D) {
    val stringKey = 34662208649963L.toInt()
    if (!Registry.`is`(decryptString(1822588376, 1822579753, stringKey), false)) return
    val font = g.font
    val family = font.family ?: return
    val fontType = when (family) {
      decryptString(1822588391, 1822561013, stringKey) -> FontType.UI
      decryptString(1822588390, -1822556671, stringKey) -> FontType.Monospaced
      decryptString(1822588389, -1822571042, stringKey) -> FontType.Editor
      else -> return
    }
    val fontStyle = font.style
    val fontSize = font.size2D
    // Key fields are read from the Graphics2D itself: the device's x scale and its current text
    // hints, converted as in captureMetrics.
    val monitorScale = g.deviceConfiguration.defaultTransform.scaleX.toFloat()
    val textAntiAliasingMode = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING).textAntiAliasingHintToLx()
    val fractionalMetricsEnabled = g.getRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS).fractionalMetricsEnabled()
    val fontMetricsKey = FontMetricsKey(fontType, fontStyle, fontSize, monitorScale, textAntiAliasingMode, fractionalMetricsEnabled)
    // Read before the add so that only the key that turns an empty queue non-empty posts the
    // drain.
    val isFirstScheduledKey  = this.scheduledMetricsKeys.isEmpty()
    // A key already queued returns early and posts nothing more.
    if (!scheduledMetricsKeys.add(fontMetricsKey)) {
      return
    }
    if (isFirstScheduledKey) {
      // One posted task drains every key queued up to the time it runs, then empties the queue so
      // the next key posts a new drain.
      SwingUtilities.invokeLater {
        sendMetricsIfNotYet(session, scheduledMetricsKeys)
        scheduledMetricsKeys.clear()
      }
    }
  }

  /**
   * Builds metrics for each given key not yet in sentMetricsKeys and fires them to the session as
   * one batch.
   */
  private fun sendMetricsIfNotYet(session: RemoteControlSession, keys: Collection<FontMetricsKey>) {
    val stringKey = 130294525686144L.toInt()
    val fontMetrics = mutableListOf<FontMetrics>()
    for (key in keys) {
      // add returns false for a key already sent; such keys are only logged at debug level and
      // skipped.
      if (sentMetricsKeys.add(key)) {
        // The font is rebuilt from the key: UI and monospaced fonts are derived from their lookup
        // font, and editor fonts use a fixed family name with the current preference sub-families.
        val font: Font = when (key.fontType) {
          FontType.UI -> UIManager.getFont(decryptString(-1897187703, 1897175481, stringKey)).deriveFont(key.style, key.fontSize)
          FontType.Editor -> {
            val preferences = EditorColorsManager.getInstance().globalScheme.fontPreferences
            FontFamilyService.getFont(decryptString(-1897187698, 1897172661, stringKey), preferences.regularSubFamily,
                                      preferences.boldSubFamily, key.style, key.fontSize)
          }
          FontType.Monospaced -> UIManager.getFont(decryptString(-1897187702, -1897184959, stringKey)).deriveFont(key.style, key.fontSize)
        }
        // A uniform scale transform is rebuilt from the stored monitor scale, and the hints are
        // turned back into AWT values, so captureMetrics sees the same inputs as the drawing that
        // raised the key.
        val scales = key.monitorScale.toDouble().let { AffineTransform.getScaleInstance(it, it) }
        val metrics = captureMetrics(
          key.fontType,
          font,
          key.style,
          key.fontSize,
          scales,
          toAwtHint(key.antiAliasing),
          fractionalMetricsAwtHint(key.fractionalMetrics),
        )
        logger.info(decryptString(-1897187701, 1897179926, stringKey) + key)
        fontMetrics.add(metrics)
      } else {
        logger.debug {
          decryptString(-1897187708, -1897192453, stringKey) + key + decryptString(-1897187707, -1897184719, stringKey)
        }
      }
    }
    // No event is fired when every key was already sent.
    if (fontMetrics.isNotEmpty()) {
      session.additionalFontMetrics.fire(fontMetrics)
    }
  }

  /**
   * Replaces the session's text rendering properties with a fresh report, but only while a
   * registry flag is on; otherwise nothing is sent or reset.
   */
  private fun updateFontMetrics(
    session: RemoteControlSession,
  ) {
    val stringKey = 124980942103268L.toInt()
    if (Registry.`is`(decryptString(1688741346, -1688754914, stringKey), false)) {
      val textRenderingProperties = getTextRenderingProperties()
      session.textRenderingProperties.set(textRenderingProperties)
      // sentMetricsKeys is rebuilt from scratch so it matches exactly what the new report
      // contains.
      sentMetricsKeys.clear()
      for (fm in textRenderingProperties.fontMetrics) {
        sentMetricsKeys.add(fm.key)
      }
    }
  }

  companion object {
    /**
     * Table filled in init, one entry per fixed string.
     */
    private val encryptedStrings: Array<String?>
    /**
     * Cache of decoded entries, index for index with encryptedStrings; null means not yet decoded.
     */
    private val decryptedStrings: Array<String?>

    init {
      // The string table is stored as length-prefixed chunks in two blobs, each encoded with its own key
      val strings = arrayOfNulls<String>(45)
      // Next free slot in the string table.
      var count = 0
      var blob = ""
      var blobLength = blob.length
      // The first chunk of each blob has no length prefix, so its length is set here; each later
      // chunk is preceded by one char whose code gives its length.
      var chunkLength = 'F'.code
      var position = -1
      var blobKey = 69
      var firstBlob = true
      while (true) {
        // Skips the length char before a chunk; starting from -1 makes the first chunk begin at
        // position 0.
        position++
        val chunk = blob.substring(position, position + chunkLength)
        strings[count++] = decodeChunk(chunk, blobKey)
        position += chunkLength
        // While characters remain, the char at the end of a chunk is the next chunk's length
        // prefix.
        if (position < blobLength) {
          chunkLength = blob[position].code
          continue
        }
        // After the second blob the loop stops; after the first, the state is reset for the second
        // blob with its own key and first-chunk length.
        if (!firstBlob) {
          break
        }
        blob = ""
        blobLength = blob.length
        chunkLength = 2
        position = -1
        blobKey = 34
        firstBlob = false
      }
      encryptedStrings = strings
      // Filled lazily by decryptString.
      decryptedStrings = arrayOfNulls(45)
    }

    /**
     * Each char is xored with the blob key combined with a mask that repeats every seven
     * positions; interned so equal strings share one instance.
     */
    private fun decodeChunk(chunk: String, blobKey: Int): String {
      val chars = chunk.toCharArray()
      var i = 0
      do {
        val mask = when (i % 7) {
          0 -> 36
          1 -> 16
          2 -> 122
          3 -> 121
          4 -> 110
          5 -> 40
          else -> 116
        }
        chars[i] = (chars[i].code xor (blobKey xor mask)).toChar()
        i++
      } while (i < chars.size)
      return String(chars).intern()
    }

    // Decodes an entry of the string table on first use and caches the result
    private fun decryptString(id: Int, seed: Int, key: Int): String {
      // The slot is computed from id and key and kept to 16 bits, so each call site picks its
      // entry through its own id and method key.
      val index = (id xor key xor 0x472c) and 0xffff
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The first char's low byte, passed through substitute, sets the offset taken from both
        // starting keys.
        val offset = substitute(chars[0].code and 0xff)
        val mixed = seed xor key
        // Both starting keys are bytes of seed xor key minus the offset, wrapped into 0..255: a
        // byte of 10 with an offset of 30 gives -20, then 236.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate running keys; after each char its key is rotated
        // right by 3 bits within a byte and xored with the decoded char, so 0x01 rotates to 0x20
        // before the xor.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Stored in the cache, so later calls with the same index skip decoding.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }

    /**
     * Maps a byte value to another byte value for the offset in decryptString; 255 and any value
     * not listed fall to the else branch.
     */
    private fun substitute(value: Int): Int = when (value) {
      0 -> 144
      1 -> 125
      2 -> 237
      3 -> 92
      4 -> 199
      5 -> 163
      6 -> 49
      7 -> 122
      8 -> 115
      9 -> 142
      10 -> 242
      11 -> 130
      12 -> 193
      13 -> 21
      14 -> 231
      15 -> 12
      16 -> 97
      17 -> 135
      18 -> 183
      19 -> 24
      20 -> 245
      21 -> 253
      22 -> 54
      23 -> 182
      24 -> 197
      25 -> 192
      26 -> 187
      27 -> 252
      28 -> 169
      29 -> 65
      30 -> 120
      31 -> 134
      32 -> 249
      33 -> 166
      34 -> 239
      35 -> 154
      36 -> 67
      37 -> 246
      38 -> 106
      39 -> 77
      40 -> 8
      41 -> 132
      42 -> 87
      43 -> 186
      44 -> 172
      45 -> 55
      46 -> 51
      47 -> 165
      48 -> 1
      49 -> 180
      50 -> 149
      51 -> 228
      52 -> 251
      53 -> 119
      54 -> 95
      55 -> 81
      56 -> 138
      57 -> 214
      58 -> 36
      59 -> 14
      60 -> 191
      61 -> 58
      62 -> 203
      63 -> 99
      64 -> 34
      65 -> 230
      66 -> 164
      67 -> 63
      68 -> 206
      69 -> 254
      70 -> 220
      71 -> 188
      72 -> 117
      73 -> 215
      74 -> 46
      75 -> 62
      76 -> 155
      77 -> 232
      78 -> 52
      79 -> 85
      80 -> 70
      81 -> 147
      82 -> 198
      83 -> 113
      84 -> 66
      85 -> 104
      86 -> 42
      87 -> 210
      88 -> 176
      89 -> 153
      90 -> 103
      91 -> 105
      92 -> 221
      93 -> 33
      94 -> 247
      95 -> 109
      96 -> 209
      97 -> 80
      98 -> 227
      99 -> 248
      100 -> 170
      101 -> 129
      102 -> 98
      103 -> 226
      104 -> 179
      105 -> 250
      106 -> 216
      107 -> 139
      108 -> 212
      109 -> 137
      110 -> 225
      111 -> 241
      112 -> 161
      113 -> 73
      114 -> 190
      115 -> 96
      116 -> 45
      117 -> 41
      118 -> 133
      119 -> 38
      120 -> 107
      121 -> 32
      122 -> 10
      123 -> 131
      124 -> 101
      125 -> 229
      126 -> 196
      127 -> 57
      128 -> 140
      129 -> 204
      130 -> 86
      131 -> 28
      132 -> 17
      133 -> 238
      134 -> 219
      135 -> 82
      136 -> 68
      137 -> 71
      138 -> 224
      139 -> 25
      140 -> 89
      141 -> 6
      142 -> 111
      143 -> 200
      144 -> 44
      145 -> 78
      146 -> 207
      147 -> 157
      148 -> 208
      149 -> 37
      150 -> 59
      151 -> 40
      152 -> 148
      153 -> 121
      154 -> 244
      155 -> 234
      156 -> 145
      157 -> 143
      158 -> 255
      159 -> 175
      160 -> 202
      161 -> 23
      162 -> 173
      163 -> 39
      164 -> 16
      165 -> 29
      166 -> 184
      167 -> 146
      168 -> 223
      169 -> 160
      170 -> 150
      171 -> 74
      172 -> 94
      173 -> 48
      174 -> 7
      175 -> 217
      176 -> 79
      177 -> 116
      178 -> 158
      179 -> 93
      180 -> 159
      181 -> 4
      182 -> 19
      183 -> 213
      184 -> 136
      185 -> 53
      186 -> 35
      187 -> 69
      188 -> 243
      189 -> 88
      190 -> 60
      191 -> 26
      192 -> 201
      193 -> 126
      194 -> 162
      195 -> 56
      196 -> 177
      197 -> 47
      198 -> 13
      199 -> 84
      200 -> 3
      201 -> 31
      202 -> 218
      203 -> 108
      204 -> 27
      205 -> 0
      206 -> 20
      207 -> 235
      208 -> 61
      209 -> 112
      210 -> 124
      211 -> 75
      212 -> 64
      213 -> 118
      214 -> 240
      215 -> 195
      216 -> 233
      217 -> 72
      218 -> 15
      219 -> 127
      220 -> 236
      221 -> 9
      222 -> 174
      223 -> 178
      224 -> 100
      225 -> 91
      226 -> 167
      227 -> 43
      228 -> 141
      229 -> 5
      230 -> 152
      231 -> 171
      232 -> 128
      233 -> 168
      234 -> 185
      235 -> 102
      236 -> 110
      237 -> 205
      238 -> 18
      239 -> 151
      240 -> 30
      241 -> 90
      242 -> 123
      243 -> 114
      244 -> 2
      245 -> 50
      246 -> 211
      247 -> 11
      248 -> 222
      249 -> 22
      250 -> 156
      251 -> 181
      252 -> 76
      253 -> 194
      254 -> 189
      else -> 83
    }
  }
}

/*
 * Binds a Swing LuxFrontendPanel to its remote LxPanel model in both directions. Size limits,
 * cursor, local components and graphics configuration arriving from the model are advised on the
 * given lifetime and applied to the panel. The panel's own size, screen position, visibility and
 * graphics configuration are written back into the model. Size writes can pass through a
 * MergingUpdateQueue whose span comes from a registry value, so a burst of resizes becomes one
 * model write on the EDT. Painting goes to a LuxRenderer, registered signal listeners hear of
 * every value received or sent, and log texts and registry keys are decoded lazily from a string
 * table in the companion.
 */
package com.jetbrains.thinclient.lux.adapter

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.platform.split.connection.stats.model.entity.EntityStatistics
import com.intellij.platform.split.connection.stats.wire.WireStatisticsMode
import com.intellij.ui.ScreenUtil
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.rd.framework.impl.startAndAdviseSuccess
import com.jetbrains.rd.ide.model.LuxLayoutSource
import com.jetbrains.rd.ide.model.LxCursor
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.ide.model.LxWindow
import com.jetbrains.rd.platform.codeWithMe.lux.fromLx
import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.thinclient.lux.LuxClientService
import com.jetbrains.thinclient.lux.local.LuxFrontendLocalComponentBinder
import com.jetbrains.thinclient.lux.rendering.LuxRenderer
import com.jetbrains.thinclient.lux.rendering.LuxRendererListener
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import com.jetbrains.thinclient.ui.addDisplayChangeListener
import com.jetbrains.thinclient.unattendedHost.toModel
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.event.HierarchyEvent
import javax.swing.SwingUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The lifetime passed in bounds every subscription, registry listener, renderer and coroutine the
 * adapter creates, so all of them stop together when it ends.
 */
class LuxFrontendPanelAdapter(private val lifetime: Lifetime, private val panel: LuxFrontendPanel, private val model: LxPanel) {
  private val logger: Logger = Logger.getInstance(LuxFrontendPanelAdapter::class.java)
  /**
   * When this logger's trace level is on, each model write also logs a Throwable, which records
   * the stack of the caller that caused the write.
   */
  private val paranoidLogger: Logger = Logger.getInstance(
    decrypt(505536990 - 28677, -505536990 - -27150, 80457116865186L.toInt()) + LuxFrontendPanelAdapter::class.java.name)
  /**
   * The queue's merge span in milliseconds is read from here; when it is 0, updateSizeForModel
   * writes sizes immediately instead of queueing them.
   */
  private val resizingTimespan = Registry.get(decrypt(505536990 - 28675, -505536990 - -45835, 80457116865186L.toInt()))

  /**
   * Looked up on every access rather than stored in a field.
   */
  private val clientService: LuxClientService
    get() = LuxClientService.getInstance()

  /**
   * The queue starts with the registry's current span; the listener set up in init keeps that span
   * in step when the registry value changes later.
   */
  private val resizingQueue = MergingUpdateQueue(decrypt(505536990 - 28676, -505536990 - -43941, 80457116865186L.toInt()),
                                                 resizingTimespan.asInteger(), true, MergingUpdateQueue.ANY_COMPONENT)

  private val renderer = LuxRenderer(lifetime, panel, model.graphics)

  /**
   * Each instance gets a fresh identity object, so equality alone would never merge two of them;
   * canEat lets a newer resize absorb any queued ResizeUpdate, so only one model write runs.
   */
  private inner class ResizeUpdate : Update(Any()) {
    override fun canEat(update: Update): Boolean {
      return update is ResizeUpdate
    }

    // The size read and model write are moved onto the EDT, and because launchOnEDT uses
    // ModalityState.any they still run while a modal dialog is open.
    override fun run() {
      launchOnEDT {
        doUpdateSizeForModel()
      }
    }
  }

  /**
   * Listeners are called in list order on the calling thread; one that throws stops the listeners
   * after it.
   */
  private fun notifyListenersReceived(name: String, value: Any) {
    signalListeners.forEach { listener -> listener.signalReceived(name, value) }
  }
  private fun notifyListenersSent(name: String, value: Any?) {
    signalListeners.forEach { listener -> listener.signalSent(name, value) }
  }

  /**
   * addUnique removes the listener again when the given lifetime ends.
   */
  fun addRendererListener(lifetime: Lifetime, listener: LuxRendererListener) {
    renderer.listeners.addUnique(lifetime, listener)
  }

  /**
   * The first binder extension whose accept returns true creates the Swing component; if none
   * accepts, or bind returns null, the entry gets no subscriptions and stays out of the panel.
   */
  private fun bindLocalComponent(lifetime: Lifetime, lcModel: LxLocalComponent) {
    val key = 43332746028739L.toInt()
    if (logger.isTraceEnabled) logger.trace(decrypt(-821022480 - -21703, -821022480 - -27900, key) + lcModel::class.simpleName +
                                            decrypt(-821022480 - -21696, 821022480 - 41347, key) + model.location)
    notifyListenersReceived(decrypt(-821022480 - -21697, -821022480 - -46581, key), lcModel)
    val component = LuxFrontendLocalComponentBinder.EP_NAME.extensionList
                      .firstNotNullOfOrNull { binder -> if (binder.accept(lcModel)) binder else null }
                      ?.bind(lifetime, lcModel, panel) ?: return

    // Bounds and visibility are advised on the entry's own lifetime, so they stop once this local
    // component leaves the model.
    lcModel.bounds.advise(lifetime) { bounds ->
      val key = 112950351926190L.toInt()
      if (logger.isTraceEnabled) logger.trace(decrypt(-1302049380 - -58210, 1302049380 - 59635, key) + bounds +
                                              decrypt(-1302049380 - -58149, -1302049380 - -49045, key) + lcModel.location)
      notifyListenersReceived(decrypt(-1302049380 - -58181, 1302049380 - 63356, key) + lcModel.location +
                              decrypt(-1302049380 - -58180, 1302049380 - 46943, key), bounds)
      // Revalidating makes the panel's layout pick up the new bounds.
      component.bounds = fromLx(bounds)
      component.revalidate()
    }

    lcModel.visible.advise(lifetime) { isVisible ->
      val key = 136169791996787L.toInt()
      if (logger.isTraceEnabled) logger.trace(decrypt(2146140180 - 8150, 2146140180 - 12792, key) + isVisible +
                                              decrypt(2146140180 - 8184, 2146140180 - 8744, key) + lcModel.location)
      notifyListenersReceived(decrypt(2146140180 - 8149, -2146140180 - -20633, key) + lcModel.location +
                              decrypt(2146140180 - 8156, 2146140180 - 4244, key), isVisible)
      component.isVisible = isVisible
    }

    // The component is added only if the lifetime is still alive, and removed when it ends, so the
    // panel holds it exactly as long as its model entry exists.
    lifetime.bracketIfAlive(
      { panel.add(component) },
      { panel.remove(component) })
  }

  /**
   * A plain mutable list with no locking; the two notify methods iterate it directly.
   */
  val signalListeners = mutableListOf<LuxFrontendPanel.LuxComponentSignalListener>()
  
  init {
    // Each size limit from the model replaces the panel's own value, and revalidate makes the
    // parent layout read the new limits.
    model.minimumSize.advise(lifetime) {
      val key = 23885516995041L.toInt()
      if (logger.isTraceEnabled) logger.trace(decrypt(-1203877950 - -37567, 1203877950 - 46192, key) + it +
                                              decrypt(-1203877950 - -37580, -1203877950 - -40892, key) + model.location)
      notifyListenersReceived(decrypt(-1203877950 - -37628, -1203877950 - -34530, key), it)
      panel.minimumSize = fromLx(it)
      panel.revalidate()
    }

    model.maximumSize.advise(lifetime) {
      val key = 358308123384L.toInt()
      if (logger.isTraceEnabled) logger.trace(decrypt(-1825805100 + -47919, 1825805100 + 48375, key) + it +
                                              decrypt(-1825805100 + -47933, -1825805100 + -57453, key) + model.location)
      notifyListenersReceived(decrypt(-1825805100 + -47920, 1825805100 + 39919, key), it)
      panel.maximumSize = fromLx(it)
      panel.revalidate()
    }

    model.preferredSize.advise(lifetime) {
      val key = 71883622686788L.toInt()
      if (logger.isTraceEnabled) logger.trace(decrypt(1244902860 + 19795, -1244902860 - 24185, key) + it +
                                              decrypt(1244902860 + 19807, 1244902860 + 35087, key) + model.location)
      notifyListenersReceived(decrypt(1244902860 + 19794, -1244902860 - 30479, key), it)
      panel.preferredSize = fromLx(it)
      panel.revalidate()
      panel.repaint()
      
      // A top-level window is re-packed to the new preferred size and kept on screen
      (model as? LxWindow ?: return@advise).let { model ->
        val javaWindow = SwingUtilities.windowForComponent(panel) ?: return@let
        javaWindow.pack()
        val bounds = javaWindow.bounds
        // fitToScreen changes the rectangle in place, which is why the adjusted bounds are written
        // back to the window afterwards.
        ScreenUtil.fitToScreen(bounds)
        javaWindow.bounds = bounds
      }
    }
  
    model.cursor.advise(lifetime) { backendCursor: LxCursor ->
      val key = 52011656918217L.toInt()
      notifyListenersReceived(decrypt(397011030 + 12090, -397011030 - 20705, key), backendCursor)
      UIUtil.setCursor(panel, fromLx(backendCursor))
    }

    panel.addComponentListener(LuxPanelResizeListener(panel))
    panel.addHierarchyListener(LuxPanelParentListener(lifetime, panel))

    
    // The listener is registered with a disposable nested in the lifetime, so it is removed when
    // the adapter's lifetime ends.
    resizingTimespan.addListener(object: RegistryValueListener {
      override fun afterValueChanged(value: RegistryValue) {
        this@LuxFrontendPanelAdapter.resizingQueue.setMergingTimeSpan(value.asInteger())
      }
    }, lifetime.createNestedDisposable())
    // view calls bindLocalComponent for entries already present and for each one added later, each
    // with a lifetime that ends when the entry is removed.
    model.localComponents.view(lifetime, { lf, _, lcModel -> this.bindLocalComponent(lf, lcModel) })


    // Only a change to showing refreshes the renderer; becoming hidden and other hierarchy changes
    // are ignored.
    panel.addHierarchyListener { event: HierarchyEvent ->
      if (event.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() == 0L) return@addHierarchyListener
      if (!panel.isShowing) return@addHierarchyListener
      updateRenderer()
    }
    
    // Only a new value that is a GraphicsConfiguration is converted and written to the model; that
    // write triggers the advise at the end of init, which refreshes the renderer.
    panel.addPropertyChangeListener(decrypt(505536990 - 28681, 505536990 - 48238, 80457116865186L.toInt())) { event ->
      val key = 44475466666305L.toInt()
      (event.newValue as? GraphicsConfiguration)?.let { modelGc ->
        val gc = modelGc.toModel()
        if (logger.isTraceEnabled) logger.trace(decrypt(-1080278940 - 20048, -1080278940 - 25175, key) + model +
                                                decrypt(-1080278940 - 20047, -1080278940 + -35800, key) + gc)
        model.graphicsConfiguration.value = gc
      }
    }
    // On a display change the model is updated on the EDT; if the panel has no graphics
    // configuration yet, nothing is written.
    lifetime.addDisplayChangeListener {
      UIUtil.invokeLaterIfNeeded {
        val key = 85204784474979L.toInt()
        val gc = panel.graphicsConfiguration?.toModel()
                 ?: return@invokeLaterIfNeeded; if (logger.isTraceEnabled) logger.trace(decrypt(-1223276310 - -32582, 1223276310 - 33365, key) + model +
                                                                                        decrypt(-1223276310 - -32583, 1223276310 - 17365, key) + gc)
        model.graphicsConfiguration.value = gc
      }
    }

    // A graphics configuration change from either side refreshes the renderer.
    model.graphicsConfiguration.advise(lifetime) { newGraphicsConfiguration ->
      updateRenderer()
    }
  }

  /**
   * Counts as hidden while the model's visible property has no value.
   */
  val isVisible: Boolean
    get() = model.visible.valueOrDefault(false)
  
  /**
   * locationOnScreen throws IllegalComponentStateException when the panel is not showing, so
   * callers must only call this while it is on screen.
   */
  fun updatePositionForModel(): Unit {
    val key = 47578193583024L.toInt()
    panel.locationOnScreen.let {
      notifyListenersSent(decrypt(1454090580 + 53128, -1454090580 + -44409, key), it.toLx())
      if (logger.isTraceEnabled) logger.trace(decrypt(1454090580 + 53127, -1454090580 - 28329, key) + model.position.valueOrNull +
                                              decrypt(1454090580 + 53126, -1454090580 + -52035, key) + it.toLx() +
                                              decrypt(1454090580 + 53131, 1454090580 + 39899, key) + model.location)
      if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
      model.position.set(it.toLx())
    }
  }

  /**
   * When showing, the renderer is refreshed before the model flag flips, so it is already current
   * when the visible value is published.
   */
  fun setVisible(v: Boolean) {
    val key = 96249211638277L.toInt()
    if (logger.isTraceEnabled) logger.trace(decrypt(1005437970 + 44386, -1005437970 - 17395, key) + model.visible.valueOrNull +
                                            decrypt(1005437970 + 44387, 1005437970 + 30765, key) + v +
                                            decrypt(1005437970 + 44376, 1005437970 + 34952, key) + model.location)
    if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
    notifyListenersSent(decrypt(1005437970 + 44377, 1005437970 + 24134, key), v)
    
    if (v) {
      updateRenderer()
    }
    
    model.visible.value = v
  }

  /**
   * The first size, while the model has none, is written at once; later sizes go through the queue
   * when the span is nonzero. For example, with a 300 ms span, three resizes within that window
   * leave a single ResizeUpdate that writes the size once.
   */
  fun updateSizeForModel() {
    panel.size.toLx().let { ourSize ->
      if (ourSize == model.size.valueOrNull) return
    }

    val isModelSizeUnknown = model.size.valueOrNull == null
    val isModelLayoutControlled = model.layoutSource == LuxLayoutSource.Frontend

    // A panel laid out by the frontend is marked visible as soon as it has a size to report.
    if (isModelLayoutControlled && !isVisible) {
      setVisible(true)
    }

    val needsSync = isModelSizeUnknown
    when {
      needsSync -> doUpdateSizeForModel()
      resizingTimespan.asInteger() != 0 -> resizingQueue.queue(ResizeUpdate())
      else -> doUpdateSizeForModel()
    }
  }

  /**
   * The size is read when this runs rather than when it was queued, so a merged update writes the
   * latest size. A width or height of 1 or less, such as 0x0 before layout or 1x500, is never
   * sent.
   */
  private fun doUpdateSizeForModel() {
    val key = 118054897653446L.toInt()
    panel.size.also {
      if (it.width <= 1) return@also
      if (it.height <= 1) return@also
      notifyListenersSent(decrypt(868338750 + 59760, -868469820 - -55142, key), it.toLx())
      if (logger.isTraceEnabled) logger.trace(decrypt(868338750 + 59747, -868338750 + -59661, key) + model.size.valueOrNull +
                                              decrypt(868338750 + 59758, -868338750 + -60835, key) + it.toLx() +
                                              decrypt(868338750 + 59755, 868338750 + 48155, key) + model.location)
      if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
      model.size.value = it.toLx()
    }
  }
  
  /**
   * Stays null until enableStatisticsGathering succeeds.
   */
  var statisticsData: EntityStatistics? = null
    private set

  /**
   * require throws IllegalArgumentException when the client has no wire statistics or their mode
   * is not PerEntity. Only after it passes are statistics looked up by the model's rdid.
   */
  fun enableStatisticsGathering() {
    val key = 51415852382278L.toInt()
    val stats = clientService.wireStats
    require(stats?.collectionMode() == WireStatisticsMode.PerEntity) { decrypt(-798871650 - -11149, 798871650 - 13715, key) }
    statisticsData = clientService.wireStats!!.statisticsFor(model.rdid)
  }

  fun updateRenderer() {
    renderer.updateRenderer()
  }

  fun paintComponent(g: Graphics) {
    renderer.draw(g as Graphics2D)
  }

  /**
   * The coroutine belongs to the lifetime's scope and is cancelled when the lifetime ends.
   */
  protected fun launchOnEDT(runnable: () -> Unit): Job =
    lifetime.coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) { runnable() }
  
  /**
   * The callback is passed only as a success handler, so it runs only when the repaint request
   * succeeds; a registry flag chooses whether it is deferred with invokeLater or run inside the
   * handler.
   */
  internal fun forceHostToRepaint(repaintFinishCb: (() -> Unit)? = null) {
    val key = 130926821190131L.toInt()
    notifyListenersSent(decrypt(961791660 + 50155, -961791660 + -53488, key), null)
    if (logger.isTraceEnabled) logger.trace(decrypt(961791660 + 50148, -961922730 - -56879, key) + model.location)
    if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
    model.requestRepaint.startAndAdviseSuccess(Unit) {
      val successKey = 14362477281160L.toInt()
      if (logger.isTraceEnabled) logger.trace(decrypt(-106690980 - -38502, 106690980 - 37634, successKey) + model.location)
      repaintFinishCb?.also {
        if (Registry.`is`(decrypt(-106690980 - -38501, 106690980 - 43053, successKey))) {
          SwingUtilities.invokeLater { repaintFinishCb() }
        }
        else {
          repaintFinishCb()
        }
      }
    }
  }

  internal fun getBitmapSizeInBytes(): Long {
    return renderer.bitmapSizeInBytes
  }

  /**
   * Yields the class's simple name, a decoded separator and the panel's luxId.
   */
  override fun toString(): String {
    val key = 54699274839306L.toInt()
    return "${this::class.simpleName}" + decrypt(1428663000 - 42096, 1428663000 - 29177, key) + panel.luxId
  }

  /**
   * Holds the string table used for log texts, registry keys and the queue name: it is filled once
   * when the companion initializes, and each entry is decoded on first use.
   */
  private companion object {
    // Per-position masks applied while unpacking the packed string table
    private val UNPACK_MASK = intArrayOf(52, 59, 32, 25, 91, 73, 7)

    // Substitution table selected by the first character of an encrypted entry
    private val KEY_TABLE = intArrayOf(
      233, 222, 161, 251, 135, 130, 157, 57, 194, 181,
      118, 112, 207, 160, 97, 205, 171, 142, 139, 176,
      120, 183, 9, 55, 51, 26, 29, 39, 33, 40,
      124, 140, 145, 50, 68, 75, 105, 104, 22, 27,
      123, 159, 10, 213, 122, 119, 166, 156, 201, 185,
      89, 223, 134, 116, 14, 109, 198, 193, 206, 164,
      5, 220, 141, 23, 98, 64, 83, 96, 155, 210,
      74, 77, 1, 224, 209, 162, 158, 0, 19, 182,
      203, 149, 90, 188, 59, 91, 191, 87, 78, 11,
      100, 150, 151, 132, 128, 231, 252, 52, 15, 143,
      238, 45, 79, 35, 66, 85, 186, 239, 60, 17,
      67, 41, 243, 131, 117, 200, 58, 180, 3, 245,
      168, 236, 32, 76, 47, 244, 179, 30, 80, 88,
      108, 189, 250, 240, 208, 38, 153, 202, 247, 24,
      82, 204, 184, 36, 84, 249, 230, 195, 154, 147,
      4, 129, 228, 217, 37, 86, 242, 246, 18, 102,
      152, 121, 20, 125, 133, 7, 21, 214, 101, 219,
      31, 114, 146, 94, 12, 62, 177, 13, 237, 103,
      93, 43, 163, 44, 42, 71, 170, 187, 28, 192,
      115, 137, 49, 70, 175, 232, 218, 16, 221, 229,
      216, 199, 165, 127, 25, 46, 144, 196, 61, 107,
      215, 255, 248, 138, 6, 174, 227, 148, 113, 178,
      136, 167, 53, 110, 34, 173, 241, 48, 197, 72,
      254, 54, 69, 234, 225, 190, 63, 2, 226, 211,
      92, 73, 99, 8, 126, 253, 65, 235, 169, 56,
      212, 172, 95, 81, 106, 111)

    /**
     * Parallel arrays indexed by slot; the encoded entries never change, while a decoded slot is
     * filled on first use and reused afterwards.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    init {
      val strings = arrayOfNulls<String>(55)
      // The second call continues filling the same array at the index returned by the first call.
      val count = unpackStrings("", 8, 59, strings, 0)
      unpackStrings("", 29, 109, strings, count)
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(55)
    }

    // Splits length-prefixed segments out of the packed data and unmasks each of them
    private fun unpackStrings(data: String, firstLength: Int, seed: Int, target: Array<String?>, start: Int): Int {
      var index = start
      var length = firstLength
      var offset = 0
      while (true) {
        // Each segment is unmasked by XOR with the seed combined with a mask that repeats every 7
        // characters.
        val chars = data.substring(offset, offset + length).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (seed xor UNPACK_MASK[i % 7])).toChar()
        }
        target[index++] = String(chars).intern()
        offset += length
        // After each segment, the next character's code gives the length of the following segment;
        // the loop ends once the offset reaches the end of the data.
        if (offset >= data.length) return index
        length = data[offset].code
        offset++
      }
    }

    // Lazily decrypts and caches the table entry selected by the given values
    private fun decrypt(index: Int, salt: Int, key: Int): String {
      // The slot is the low 16 bits of index XOR key XOR a fixed constant, so callers choose an
      // entry by passing a matching index and key.
      val slot = (index xor key xor 0xffffa37f.toInt()) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The first encoded character picks a shift from KEY_TABLE; the low byte of salt XOR key
        // seeds the key for even positions and the next byte seeds the key for odd positions, each
        // reduced by the shift modulo 256. For example, a low byte of 10 with a shift of 20 gives
        // 10 - 20 + 256 = 246.
        val shift = KEY_TABLE[chars[0].code and 0xff]
        val mixed = salt xor key
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // After each character, its position's key is rotated right by 3 bits within a byte
            // and XORed with the decoded character, so every later key depends on the text decoded
            // before it.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // The decoded string is cached, so later calls with the same slot return it without
        // decoding again.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }

}

/*
 * Connects an AWT window to a remote panel model so that the window can be shown and driven
 * through that model. The init block subscribes to the model's position, size, input events,
 * visibility, graphics configuration and repaint requests, and applies each one to the window. The
 * send methods and setVisible write the window's own state back to the model. The shared
 * reenterLock flag stops a change from bouncing straight back to the side it came from. bindTo
 * creates a graphics adapter for one host connection, which all painting uses until the connection
 * or this adapter's lifetime ends.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.rdserver.lux.adapter

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.platform.impl.toolkit.IdeGraphicsEnvironment
import com.intellij.platform.impl.toolkit.IdeKeyboardFocusManagerPeer
import com.intellij.platform.impl.toolkit.IdeMouseInfoPeer
import com.intellij.util.ui.ImageUtil
import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.ide.model.LxLocalComponentId
import com.jetbrains.rd.ide.model.LxMouseEvent
import com.jetbrains.rd.ide.model.LxMouseEventType
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.platform.codeWithMe.lux.fromLxInt
import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import com.jetbrains.rd.ui.bindable.views.listControl.utils.pathToRoot
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.intersect
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdserver.lux.awt.graphics.LuxGraphicsConfiguration
import com.jetbrains.rdserver.lux.local.LuxBackendLocalBindingManager
import com.jetbrains.rdserver.lux.services.LuxHostConnection
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.lux.util.UnattendedHostEventHelper
import com.jetbrains.rdserver.lux.util.fromModel
import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.Image
import java.awt.KeyboardFocusManager
import java.awt.Point
import java.awt.Window
import java.awt.event.ComponentEvent
import java.awt.event.FocusEvent
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.awt.image.ColorModel
import java.util.function.Consumer
import javax.swing.RootPaneContainer
import sun.awt.AWTAccessor

/**
 * Every subscription, registration and listener created here lives on a lifetime nested under
 * outerLifetime, so terminating the outer lifetime tears the whole adapter down.
 */
abstract class LuxComponentAdapter (outerLifetime : Lifetime, protected val model: LxPanel, val window: Window) {
    protected val logger = Logger.getInstance(LuxComponentAdapter::class.java)
    /**
     * Separate trace category built from a decoded prefix plus the class name; when enabled, it
     * logs a bare Throwable so the call stack behind each state change gets recorded.
     */
    protected val paranoidLogger = Logger.getInstance(
        decodeString(-1815843780 - -10541, -1815843780 - -12843, 105958659010526L.toInt()) + LuxComponentAdapter::class.java.name)
    /**
     * While true, repaint() returns early and runOrQueueAfterLayout queues its work. It is a
     * single flag, so nested layout starts end at the first finish.
     */
    private var isInLayout = false
    private val afterLayoutActions = ArrayList<() -> Unit>()

    /**
     * Held while a change is being carried from model to window or from window to model. A second
     * change that arrives during that time is dropped or not echoed, which stops position, size
     * and visibility updates from looping between the two sides.
     */
    internal var reenterLock = false

    val lifetime = outerLifetime.createNested()
    /**
     * Non-null only between bindTo and the end of that binding; the closing action of the binding
     * bracket resets it to null.
     */
    private var bindingLifetime : LifetimeDefinition? = null
    val disposable = lifetime.createNestedDisposable()

    /**
     * Registration is tied to this adapter's lifetime, so the host service releases the id when
     * the adapter is disposed.
     */
    val luxId = LuxHostService.getInstance().register(lifetime, this)

    private var graphicsAdapter: LuxGraphicsAdapter? = null

    /**
     * Most recent dispatched MOUSE_PRESSED event. It is handed to the converter only for drag
     * events, so those can be related to the press that started them.
     */
    private var lastMousePressedEvent: MouseEvent? = null

    init {
        val key = 105958659010526L.toInt()
        if (logger.isTraceEnabled) {
            logger.trace(decodeString(-1815843780 - -10543, -1815843780 - -28004, key) + this)
        }
        if (paranoidLogger.isTraceEnabled) {
            paranoidLogger.trace(Throwable())
        }
        // Termination of the lifetime, whether it comes from the outer lifetime or from dispose,
        // runs dispose, which also moves focus away from this window.
        lifetime.onTermination {
            dispose()
        }
        model.position.advise(lifetime) {
            if (logger.isTraceEnabled) {
                val positionKey = 100820173249341L.toInt()
                logger.trace(decodeString(-110885220 - 42234, 111016290 - 64751, positionKey) + it +
                    decodeString(-110885220 - 42238, 110885220 + 46557, positionKey) + model.location)
            }
            receivePosition(it.fromLxInt())
        }
        model.size.advise(lifetime) {
            if (logger.isTraceEnabled) {
                val sizeKey = 53369373347277L.toInt()
                logger.trace(decodeString(-109705590 - 3898, -109705590 - 3160, sizeKey) + it +
                    decodeString(-109705590 - 3868, 109705590 + 16443, sizeKey) + model.location)
            }
            receiveSize(it.width, it.height)
        }
        model.events.advise(lifetime) {
            if (logger.isTraceEnabled) {
                val eventKey = 58264697941865L.toInt()
                logger.trace(decodeString(828362400 + 18261, 828362400 + 34364, eventKey) + it +
                    decodeString(828362400 + 18218, -828362400 - 22091, eventKey) + model.location)
            }
            receiveEvent(it)
        }
        model.visible.advise(lifetime) {
            if (logger.isTraceEnabled) {
                val visibleKey = 60807998994369L.toInt()
                logger.trace(decodeString(147978030 + 22036, -147978030 - 22822, visibleKey) + it +
                    decodeString(147978030 + 22068, -147978030 - 34069, visibleKey) + model.location)
            }
            receiveVisibilityChange(it)
        }
        // Configurations that arrive before binding are ignored, because setGraphicsConfiguration
        // returns early while there is no graphics adapter.
        model.graphicsConfiguration.advise(lifetime) { setGraphicsConfiguration(it.fromModel()) }
        // A single handler is installed with set rather than advised, and it forwards every client
        // repaint request to repaint().
        model.requestRepaint.set { _ ->
            if (logger.isTraceEnabled) {
                logger.trace(decodeString(-196342860 - 15954, 196342860 + 21193, 3195652044768L.toInt()))
            }
            repaint()
        }
        // Started last, after the model subscriptions, and bound to the same lifetime.
        trackInputLocation()
    }

    /**
     * Uses the window itself when it is not a root-pane container, so size checks and preferred
     * sizes still have a target.
     */
    protected val contentPane: Container get() = (window as? RootPaneContainer)?.contentPane ?: window

    fun isBound() = graphicsAdapter != null
    /**
     * Null while unbound, because the session is reached through the graphics adapter's
     * connection.
     */
    val session: ClientAppSession? get() =
        graphicsAdapter?.connection?.session

    /**
     * Dropped entirely when another change already holds the lock. A repaint happens only when the
     * window becomes visible and has a graphics adapter to paint into.
     */
    private fun receiveVisibilityChange(v : Boolean) {
        with(::reenterLock) {
            if (get()) return
            set(true)
            try {
                window.isVisible = v
                if (v && isBound()) {
                    window.repaint()
                }
            } finally {
                set(false)
            }
        }
    }

    /**
     * Returns whether the key event should be handed back to the client as unprocessed. This base
     * version runs the action and reports false, so receiveEvent never fires unprocessedKeyEvents
     * unless a subclass overrides it.
     */
    protected open fun runWithKeyEventCatching(action: () -> Unit): Boolean {
        action()
        return false
    }

    /**
     * Events need a bound session: without one they are logged as errors and dropped. With one,
     * conversion and dispatch run under that session's client id.
     */
    private fun receiveEvent(event: LxEvent) {
        val key = 99971282009420L.toInt()
        val session = this.session ?: run {
            logger.error(decodeString(-1623170880 - 39113, 1623170880 + 55243, key) + event +
                decodeString(-1623170880 - 39114, -1623170880 - 34002, key) + this)
            return
        }
        val keyEventWasCaught = runWithKeyEventCatching {
            val e = ClientId.withClientId(session.clientId) {
                UnattendedHostEventHelper.convertAndDispatchLxEvent(
                    session, event, window, lastMousePressedEvent?.takeIf {
                        event is LxMouseEvent && event.type == LxMouseEventType.Dragged
                    }
                )
            }
            // Only press events replace the stored event, so a sequence press, drag, drag hands
            // the same press to both drags.
            if (e != null && e.id == MouseEvent.MOUSE_PRESSED) {
                lastMousePressedEvent = e as MouseEvent
            }
        }
        // Key events go back to the client through unprocessedKeyEvents only when the override
        // reported the event as caught.
        if (!keyEventWasCaught) {
            return
        }
        if (event is LxKeyEvent) {
            model.unprocessedKeyEvents.fire(event)
        }
    }

    /**
     * While the window is hidden the location is always applied, so it is already correct when the
     * window appears. While it is showing, an unchanged location is skipped, and a changed one
     * also dispatches COMPONENT_MOVED through the IDE event queue so listeners see the move.
     */
    private fun receivePosition(p : Point) {
        if (!window.isShowing || window.location != p) {
            with(::reenterLock) {
                if (get()) return
                set(true)
                try {
                    window.location = p
                    if (window.isShowing) {
                        val e = ComponentEvent(window, ComponentEvent.COMPONENT_MOVED)
                        IdeEventQueue.getInstance().dispatchEvent(e)
                        window.repaint()
                    }
                } finally {
                    set(false)
                }
            }
        }
    }

    /**
     * Non-positive sizes are ignored, so for example a 0x300 update leaves the window alone. A
     * size equal to the content pane's current size is skipped before taking the lock.
     */
    protected open fun receiveSize(width: Int, height: Int) {
        val dimension = Dimension(width, height)
        if (width <= 0 || height <= 0) {
            return
        }

        if (contentPane.size == dimension) return

        with(::reenterLock) {
            if (get()) return
            set(true)
            try {
                // Preferred sizes are set on both the content pane and the window before the
                // actual size, so that the following validate lays out to the requested
                // dimensions.
                contentPane.preferredSize = dimension
                window.preferredSize = dimension
                window.size = dimension
                window.validate()
                window.repaint()
            } finally {
                set(false)
            }
        }
    }


    /**
     * Does nothing while hidden or while another change holds the lock. Otherwise it writes the
     * current window location into the model without comparing it to the model's current value;
     * the early return still clears the lock through finally.
     */
    fun sendPositionToClientIfNeeded() {
        with(::reenterLock) {
            if (get()) return
            set(true)
            try {
                if (!window.isShowing) return

                val point = window.location.toLx()
                if (logger.isTraceEnabled) {
                    val key = 126068593931042L.toInt()
                    logger.trace(decodeString(1581097410 - 6184, -1581097410 - 12800, key) + model.position.valueOrNull +
                        decodeString(1581097410 - 6181, 1581097410 + 17708, key) + point +
                        decodeString(1581097410 - 6182, 1581097410 + 10547, key) + model.location)
                }
                if (paranoidLogger.isTraceEnabled) {
                    paranoidLogger.trace(Throwable())
                }
                model.position.set(point)
            } finally {
                set(false)
            }
        }
    }

    /**
     * Compares against the size the client last reported (model.size) but writes preferredSize.
     * When initialSize is null, the content pane size is used. For example, with a model size of
     * 800x600 and a content pane of 800x600 nothing is sent. With no model size yet, the null
     * width never matches, so the size is always sent.
     */
    open fun sendSizeToClientIfNeeded(initialSize : Dimension?) {
        with(::reenterLock) {
            if (get()) return
            set(true)
            try {
                val v = model.size.valueOrNull
                val maybeChanged = initialSize ?: contentPane.size
                // the client already has this size
                if (v?.width == maybeChanged.width && v?.height == maybeChanged.height) return
                if (window.isShowing) {
                    window.revalidate()
                }
                if (logger.isTraceEnabled) {
                    val key = 38222968050410L.toInt()
                    logger.trace(decodeString(-2054129040 + 60903, -2054129040 + 41246, key) + model.preferredSize.valueOrNull +
                        decodeString(-2054129040 + 60902, 2054129040 - 41820, key) + maybeChanged.toLx() +
                        decodeString(-2054129040 + 60889, 2054129040 - 57082, key) + model.location)
                }
                if (paranoidLogger.isTraceEnabled) {
                    paranoidLogger.trace(Throwable())
                }
                model.preferredSize.set(maybeChanged.toLx())
            } finally {
                set(false)
            }
        }
    }

    /**
     * Binding twice is refused with a warning. When the window is already showing, its position
     * and full window size are pushed to the client first, so the client starts with the right
     * geometry.
     */
    fun bindTo(connection: LuxHostConnection) {
        val key = 49971021222405L.toInt()
        if (logger.isTraceEnabled) {
            logger.trace(decodeString(923257080 - 8276, -923257080 - -243, key) + this +
                decodeString(923257080 - 8275, 923257080 - 13104, key) + connection)
        }
        if (paranoidLogger.isTraceEnabled) {
            paranoidLogger.trace(Throwable())
        }

        if (isBound()) {
            logger.warn(decodeString(923257080 - 8278, 923257080 - 4516, key))
            return
        }

        if (window.isShowing) {
            sendPositionToClientIfNeeded()
            sendSizeToClientIfNeeded(initialSize = window.size)
        }


        // The binding ends as soon as either this adapter's lifetime or the connection's lifetime
        // ends, or when unbind terminates it.
        val bindingLifetimeDefinition = LifetimeDefinition(lifetime.intersect(connection.lifetime))

        // The opening action runs only if the new lifetime is still alive. The closing action
        // disposes the graphics adapter and clears both fields, which makes isBound false again.
        bindingLifetimeDefinition.bracketIfAlive({
            graphicsAdapter = connection.bindAdapter(bindingLifetimeDefinition, this, model)
            LuxBackendLocalBindingManager.bindLocalComponentsIfNeeded(bindingLifetimeDefinition, this)
        }, {
            graphicsAdapter?.dispose()
            graphicsAdapter = null
            bindingLifetime = null
        })

        bindingLifetime = bindingLifetimeDefinition

        // Runs after the graphics adapter exists, because setGraphicsConfiguration ignores calls
        // while unbound; the repaint then pushes the first frame.
        guessInitialGraphicsConfiguration()
        repaint()
    }

    /**
     * Terminating the binding lifetime runs the bracket's closing action, which disposes the
     * graphics adapter and resets the fields that bindTo set.
     */
    fun unbind() {
        val key = 111755210835758L.toInt()
        if (logger.isTraceEnabled) {
            logger.trace(decodeString(-161740380 - 35868, 161740380 + 51193, key) + this)
        }
        if (!isBound()) {
            logger.warn(decodeString(-161740380 - 35865, 161740380 + 36386, key))
            return
        }
        bindingLifetime?.terminate()
    }

    /**
     * Falls back to a 1x1 RGB image while unbound, so callers always get an image.
     */
    fun getImageProxy(): Image = graphicsAdapter?.backBuffer ?: createMockBuffer()

    fun getGraphicsConfiguration(): GraphicsConfiguration? = window.graphicsConfiguration
    fun getColorModel(): ColorModel = window.graphicsConfiguration.colorModel

    /**
     * Each access creates a new Graphics2D, either from the graphics adapter or from a new 1x1
     * image when unbound.
     */
    val graphics: Graphics2D get() = graphicsAdapter?.createGraphics() ?: createMockBuffer().createGraphics()

    /**
     * These font and colour calls return null or do nothing while unbound; the values are not
     * stored for a later binding.
     */
    fun getFontMetrics(font: Font): FontMetrics? = graphicsAdapter?.getFontMetrics(font)
    fun setForeground(c: Color) {
        graphicsAdapter?.setColor(c)
    }
    fun setBackground(c: Color) {
        graphicsAdapter?.setBackground(c)
    }
    fun setFont(f: Font) {
        graphicsAdapter?.setFont(f)
    }

    /**
     * The lifetime is terminated first, which ends the binding and all subscriptions, and only
     * then is focus moved off the window.
     */
    fun dispose() {
        if (logger.isTraceEnabled) {
            logger.trace(decodeString(-934922310 - 58828, -934922310 - 48105, 34626961337159L.toInt()) + this)
        }

        lifetime.terminate()

        restoreFocus()
    }

    /**
     * Moves focus to the IDE's default place only if the focus owner is this window or a component
     * that has this window on its path to the root.
     */
    private fun restoreFocus() {
        val ideFocusManager = IdeFocusManager.getGlobalInstance()
        // focus still belongs to this window: move it to the default place
        if (window.isFocusOwner || ideFocusManager.focusOwner?.pathToRoot()?.any { it == window } == true) {
            ideFocusManager.requestDefaultFocus(false)
        }
    }

    /**
     * getLocationOnScreen here is the adapter's own method, which returns window.location, so the
     * bounds stay in the window's coordinates.
     */
    private fun guessInitialGraphicsConfiguration() {
        val bounds = window.bounds.apply { location = getLocationOnScreen() }
        setGraphicsConfiguration(
            IdeGraphicsEnvironment.getInstance().findGraphicsConfigurationFor(bounds)
        )
    }

    /**
     * Ignored when unbound, when gc is null, when it is not a LuxGraphicsConfiguration, or when
     * the window already has it. Every path returns false.
     */
    fun setGraphicsConfiguration(gc: GraphicsConfiguration?): Boolean {
        val gc2dPack = graphicsAdapter
        gc2dPack ?: return false
        gc ?: return false
        if (gc !is LuxGraphicsConfiguration) return false

        val alreadySet = gc == window.graphicsConfiguration
        if (alreadySet) return false

        if (logger.isTraceEnabled) {
            val key = 1540545913292L.toInt()
            logger.trace(decodeString(1347268530 + 60337, 1347399600 - 62983, key) + this +
                decodeString(1347268530 + 60336, -1347399600 + 45435, key) + gc)
        }
        if (paranoidLogger.isTraceEnabled) {
            paranoidLogger.trace(Throwable())
        }
        // Sets the configuration on the window through AWT's internal accessor and then on the
        // graphics adapter, so both paint with the same configuration.
        AWTAccessor.getComponentAccessor().setGraphicsConfiguration(window, gc)
        gc2dPack.setGraphicsConfiguration(gc)

        if (window.isVisible) window.repaint()
        repaint()
        return false
    }

    /**
     * Making the window visible first tries to bind it through the host service. Nothing happens
     * when both the window and the model (an unset model value counts as false) already match v.
     */
    fun setVisible(v: Boolean) {
        if (v) {
            if (!isBound()) {
                LuxHostService.getInstance().bindIfPossible(this@LuxComponentAdapter)
            }
        }

        if (v == window.isVisible && v == model.visible.valueOrDefault(false)) {
            return
        }
        if (logger.isTraceEnabled) {
            val key = 16668323952987L.toInt()
            logger.trace(decodeString(444065160 + 40558, -444065160 - 50119, key) + model.visible.valueOrNull +
                decodeString(444065160 + 40543, -444196230 + 61195, key) + v +
                decodeString(444065160 + 40560, -444065160 - 52561, key) + model.location)
        }
        if (paranoidLogger.isTraceEnabled) {
            paranoidLogger.trace(Throwable())
        }

        // set state
        window.isVisible = v

        // The window is updated no matter what, but the model is written only when no other change
        // holds the lock. A visibility change that came from the model is therefore not echoed
        // back.
        with(::reenterLock) {
            if (!get()) {
                set(true)
                try {
                    model.visible.set(v)
                } finally {
                    set(false)
                }
            }
        }

        if (v) {
            repaint()
        }
    }

    /**
     * Returns true at once when the child already owns focus; otherwise the IDE keyboard focus
     * peer decides and delivers the focus.
     */
    fun requestFocus(lightweightChild: Component, temporary: Boolean,
                     focusedWindowChangeAllowed: Boolean, time: Long,
                     cause: FocusEvent.Cause): Boolean {
        val focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner
        if (focusOwner == lightweightChild) {
            return true
        }
        return IdeKeyboardFocusManagerPeer.deliverFocus(
            focusOwner, lightweightChild,
            window,
            temporary,
            focusedWindowChangeAllowed,
            time, cause)
    }

    fun flush() {
        graphicsAdapter?.flush()
    }

    /**
     * Painting is skipped during layout and while unbound. Otherwise the window paints itself into
     * a new graphics object from the adapter, and the result is flushed.
     */
    fun repaint() {
        if (isInLayout) return
        if (!isBound()) return
        paint(graphicsAdapter?.createGraphics())
        graphicsAdapter?.flush()
    }

    /**
     * Sends the cursor of the component under the mouse, or the default cursor when there is none.
     */
    fun updateCursor() {
        val cmp = IdeMouseInfoPeer.getComponentUnderCursor()
        val cursor = cmp?.cursor ?: Cursor.getDefaultCursor()
        model.cursor.set(cursor.toLx())
    }

    fun paint(g : Graphics?) {
        window.paint(g)
    }

    fun print(g: Graphics?) {
        window.print(g)
    }

    /**
     * Both values come straight from the window: the location is not converted to screen
     * coordinates, and the minimum size is the current size.
     */
    fun getLocationOnScreen(): Point? = window.location
    fun getMinimumSize(): Dimension? = window.size

    fun notifyLayoutStarts() {
        isInLayout = true
    }

    /**
     * Queued actions run in the order they were added and are then cleared. A visible window is
     * repainted afterwards, because repaints made during layout were skipped.
     */
    fun notifyLayoutFinish() {
        isInLayout = false
        afterLayoutActions.forEach { it() }
        afterLayoutActions.clear()
        if (window.isVisible)
            window.repaint()
    }

    /**
     * Runs the action at once outside layout; during layout it waits for notifyLayoutFinish.
     */
    fun runOrQueueAfterLayout(runnable: () -> Unit) {
        if (!isInLayout) {
            runnable()
            return
        }
        afterLayoutActions += runnable
    }

    companion object {
        /**
         * Lives in the companion object, so local component ids are unique across all adapters
         * rather than per panel.
         */
        private var localComponentCounter = 0

        /**
         * Seven per-position keys, cycled by index modulo 7 while unpacking.
         */
        private val unpackKeys = intArrayOf(89, 7, 30, 45, 90, 29, 76)

        /**
         * A 256-entry table indexed by the low byte of an entry's first character; it gives the
         * base value subtracted from both decode keys.
         */
        private val substitution = intArrayOf(
            192, 213, 101, 42, 131, 249, 33, 112, 207, 217,
            72, 92, 41, 189, 166, 172, 252, 113, 179, 111,
            104, 125, 15, 146, 190, 141, 229, 3, 34, 202,
            251, 203, 242, 219, 150, 133, 22, 221, 8, 54,
            223, 63, 214, 50, 97, 49, 99, 87, 103, 27,
            136, 124, 135, 247, 90, 208, 191, 32, 88, 243,
            53, 17, 209, 105, 206, 147, 91, 142, 28, 248,
            226, 239, 108, 56, 26, 51, 1, 234, 154, 109,
            60, 102, 79, 186, 232, 39, 198, 71, 196, 182,
            110, 121, 160, 220, 210, 134, 195, 94, 68, 183,
            175, 143, 200, 205, 107, 2, 230, 122, 12, 46,
            118, 48, 237, 114, 66, 151, 233, 81, 185, 9,
            167, 6, 139, 165, 152, 180, 173, 57, 158, 138,
            43, 96, 227, 35, 240, 235, 37, 201, 19, 10,
            204, 100, 211, 156, 241, 70, 244, 16, 145, 128,
            123, 45, 13, 222, 83, 77, 24, 44, 187, 78,
            181, 168, 23, 61, 117, 80, 193, 178, 4, 127,
            40, 250, 84, 82, 155, 253, 38, 69, 148, 58,
            224, 21, 52, 14, 255, 176, 171, 238, 126, 116,
            76, 86, 163, 246, 93, 36, 153, 120, 55, 245,
            62, 119, 0, 225, 197, 74, 162, 188, 130, 164,
            7, 25, 5, 194, 98, 169, 31, 218, 67, 89,
            11, 254, 236, 132, 140, 215, 161, 177, 129, 149,
            30, 157, 216, 144, 212, 137, 115, 73, 65, 64,
            59, 47, 106, 159, 199, 85, 29, 170, 184, 228,
            95, 231, 174, 18, 20, 75
        )

        /**
         * Both tables have the same 51 slots; decodedStrings caches each entry after it is first
         * decoded.
         */
        private val encodedStrings = arrayOfNulls<String>(51)
        private val decodedStrings = arrayOfNulls<String>(51)

        /**
         * The second call starts at the index the first returned, so the two groups fill
         * consecutive slots.
         */
        init {
            val count = unpackStrings("", 13, 29, 0)
            unpackStrings("", 15, 112, count)
        }

        // splits the packed data into length-prefixed segments and stores them into the encoded table
        private fun unpackStrings(packed: String, firstLength: Int, xorBase: Int, start: Int): Int {
            var count = start
            var position = 0
            var length = firstLength
            while (true) {
                val chars = packed.substring(position, position + length).toCharArray()
                var j = 0
                do {
                    // Each character is XORed with xorBase combined with the cycling key for its
                    // position inside the segment. The do-while assumes a segment length of at
                    // least one.
                    chars[j] = (chars[j].code xor (xorBase xor unpackKeys[j % 7])).toChar()
                    j++
                } while (j < chars.size)
                encodedStrings[count++] = String(chars).intern()
                position += length
                if (position >= packed.length) return count
                // The character after a segment holds the next segment's length. The method
                // returns the next free slot once the packed data runs out.
                length = packed[position].code
                position++
            }
        }

        // decodes an entry of the encoded table once and caches the result
        private fun decodeString(id: Int, seed: Int, key: Int): String {
            // The low 16 bits of id xor key xor the constant must land in 0..50 to index the
            // tables.
            val index = (id xor key xor 0xffffbab3.toInt()) and 0xffff
            decodedStrings[index]?.let { return it }
            val chars = encodedStrings[index]!!.toCharArray()
            val base = substitution[chars[0].code and 0xff]
            // Both starting keys come from seed xor key: the even key from its low byte and the
            // odd key from its second byte, each minus the base and wrapped into 0..255. For
            // example, mixed 0x1234 with base 0x40 gives an even key of 0x34 - 0x40 + 256 = 244.
            val mixed = seed xor key
            var evenKey = (mixed and 0xff) - base
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - base
            if (oddKey < 0) {
                oddKey += 256
            }
            // Even and odd positions use separate keys. After each character, its key is rotated
            // right by 3 within 8 bits and XORed with the decoded character, so each output
            // depends on the earlier ones of the same parity.
            for (j in chars.indices) {
                if (j % 2 == 0) {
                    chars[j] = (chars[j].code xor evenKey).toChar()
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                } else {
                    chars[j] = (chars[j].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                }
            }
            val decoded = String(chars).intern()
            decodedStrings[index] = decoded
            return decoded
        }
    }

    /**
     * Takes an id from the shared counter and registers the component in the model's map for the
     * given lifetime, so the entry is tied to that lifetime rather than to the adapter's.
     */
    fun addLocalComponent(lifetime : Lifetime, localComponentModel: LxLocalComponent): LxLocalComponentId {
        val id = LxLocalComponentId(localComponentCounter++)
        model.localComponents.addUnique(lifetime, id, localComponentModel)
        if (logger.isTraceEnabled) {
            val key = 54413807987844L.toInt()
            logger.trace(decodeString(-867290190 - 40351, -867290190 - 19011, key) + localComponentModel.javaClass.name +
                decodeString(-867290190 - 40352, 867290190 + 35762, key) + id +
                decodeString(-867290190 - 40328, 867290190 + 16437, key) + this)
        }
        return id
    }

    /**
     * The closure is called with the component that gains focus inside this window, and with null
     * once tracking ends.
     */
    private fun trackInputLocation() {
        trackFocusedComponentInWindow(window, lifetime, LuxComponentAdapterTrackInputLocationClosure(this))
    }

    /**
     * The focus listener is registered only while the lifetime is alive. On termination it is
     * removed, and the listener receives null so it can drop whatever component it last tracked.
     */
    private fun trackFocusedComponentInWindow(window: Window, lifetime: Lifetime, listener: Consumer<Component?>) {
        val focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager()
        val propertyChangeListener = LuxComponentAdapterTrackFocusedComponentInWindowKfmListenerClosure(focusManager, window, listener)
        lifetime.bracketIfAlive(
            {
                focusManager.addPropertyChangeListener(
                    propertyChangeListener
                )
            },
            {
                focusManager.removePropertyChangeListener(
                    propertyChangeListener
                )
                listener
                    .accept(null)
            })
    }

    /**
     * Reports 0 while unbound.
     */
    fun drawOperationsCollected() : Int {
        return graphicsAdapter?.drawOperationsCollected() ?: 0
    }

    /**
     * Returns null while unbound.
     */
    fun clearDrawOperations() = graphicsAdapter?.clear()

    /**
     * One pixel in the window's current graphics configuration, used only as a throwaway target
     * when there is no graphics adapter.
     */
    private fun createMockBuffer(): BufferedImage = ImageUtil.createImage(getGraphicsConfiguration(), 1, 1, BufferedImage.TYPE_INT_RGB)

    /**
     * Shows the class name, a bound or unbound marker chosen by isBound, the lux id and the
     * window's class name.
     */
    override fun toString(): String {
        val key = 65331501244339L.toInt()
        val bound = if (isBound()) decodeString(-753783570 + 63545, -753652500 - 59361, key)
            else decodeString(-753783570 + 63546, -753652500 - 58435, key)
        return this::class.java.simpleName + "" + bound + decodeString(-753783570 + 63547, -753783570 + 58820, key) + luxId +
            decodeString(-753783570 + 63548, -753652500 - 47472, key) + window.javaClass.simpleName + ""
    }

}

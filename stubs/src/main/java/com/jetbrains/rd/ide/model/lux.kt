// Stand-in for the maker's remote UI (Lux) protocol model: panels drawn by the backend and shown by the frontend,
// their sizes, cursor, visibility, graphics configuration and local components, the input events the frontend sends.
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

enum class LxTextAntiAliasing { Off, Gray, Lcd }

enum class LuxLayoutSource { Backend, Frontend }

data class LxSize(val width: Int, val height: Int)

data class LxPoint(val x: Int, val y: Int)

data class LxRectangle(val x: Int, val y: Int, val width: Int, val height: Int)

data class LxCursor(val type: Int)

data class LxGraphicsConfiguration(val scaleX: Double, val scaleY: Double, val bounds: LxRectangle)

/** What the backend draws into a panel: its last frame, a PNG image. */
class LxGraphics {
  val frame = Property<ByteArray?>(null)
}

open class LxLocalComponent(val location: String) {
  val bounds = Property(LxRectangle(0, 0, 0, 0))
  val visible = Property(true)
}

data class LxLocalComponentId(val id: Int)

/** A component that the frontend draws itself as [control]. */
class LxLocalBeControl(val control: BeControl) : LxLocalComponent("BeControl")

enum class LxMouseEventType { Pressed, Released, Clicked, Moved, Dragged, Wheel }

sealed class LxEvent

data class LxMouseEvent(val type: LxMouseEventType, val x: Int, val y: Int, val button: Int, val modifiers: Int, val wheelRotation: Int = 0) : LxEvent()

data class LxKeyEvent(val id: Int, val keyCode: Int, val keyChar: Char, val modifiers: Int) : LxEvent()

open class LxPanel(val rdid: Long, val location: String, val layoutSource: LuxLayoutSource) {
  val graphics = LxGraphics()
  val minimumSize = Property(LxSize(0, 0))
  val maximumSize = Property(LxSize(Int.MAX_VALUE, Int.MAX_VALUE))
  val preferredSize = OptProperty<LxSize>()
  val cursor = Property(LxCursor(0))
  val localComponents = ViewableMap<LxLocalComponentId, LxLocalComponent>()
  val graphicsConfiguration = Property<LxGraphicsConfiguration?>(null)
  val visible = OptProperty<Boolean>()
  val size = OptProperty<LxSize>()
  val position = OptProperty<LxPoint>()
  val requestRepaint = RdCall<Unit, Unit>()
  val events = Signal<LxEvent>()

  /** The key events the backend did not handle, for the frontend to handle. */
  val unprocessedKeyEvents = Signal<LxKeyEvent>()

  override fun toString(): String = "LxPanel($location)"
}

class LxWindow(rdid: Long, location: String, layoutSource: LuxLayoutSource) : LxPanel(rdid, location, layoutSource)

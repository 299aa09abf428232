// Stand-in for the maker's protocol models of balloons and popups: their controls, settings and anchors.
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeBehaviorControl
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

data class BeEditorAnchor(val line: Int, val column: Int, val leansForward: Boolean)

sealed class BePopupPositionContext

data class BePopupPositionEditorContext(val textControlId: TextControlId, val position: BePosition) : BePopupPositionContext()

data class BePopupPositionEditorAnchorContext(val anchor: BeEditorAnchor, val textControlId: TextControlId, val position: BePosition) : BePopupPositionContext()

data class BePopupPositionEditorGutterContext(val line: Int, val textControlId: TextControlId, val position: BePosition) : BePopupPositionContext()

data class BePopupPositionPointContext(val x: Int, val y: Int, val position: BePosition?) : BePopupPositionContext()

data class BeBalloonSettings(val title: String?, val hideOnClickOutside: Boolean, val fadeoutTime: Long)

class BeBalloon(val control: BeBehaviorControl, val settings: BeBalloonSettings) {
  val hideWithResult = Signal<Boolean>()
  val updateLayout = Signal<Unit>()
  val context = Property<BePopupPositionContext?>(null)
}

data class BePopupSettingsModel(
  val title: String?, val adText: String?, val requestFocus: Boolean, val resizable: Boolean, val movable: Boolean, val modal: Boolean,
  val cancelKeyEnabled: Boolean, val cancelOnClickOutside: Boolean, val minimumSize: Pair<Int, Int>?, val pinnable: Boolean, val timestampKey: String?,
)

class BePopup(val content: BeControl, val settings: BePopupSettingsModel) {
  /** The client closed the popup: true when an item was chosen. */
  val closed = Signal<Boolean>()
  val context = Property<BePopupPositionContext?>(null)
}

class UiModel {
  val beBalloons = ViewableMap<Int, BeBalloon>()
  val bePopups = ViewableMap<Int, BePopup>()
}

val IProtocol.uiModel: UiModel
  get() = getOrCreateExtension(UiModel::class) { UiModel() }

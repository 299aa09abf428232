// Stand-in for the maker's UI-automation protocol models of combo boxes, borders, wrappers and tool windows:
// plain holders of the controls' properties.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList

enum class ValidationStyle { Border, Tooltip }

enum class BePosition { Above, Below, Left, Right, Center }

/** A control whose own value carries a validation state. */
abstract class BeControlWithValidationOnProperty : BeControl() {
  val validationResult = Property(ValidationResult(ValidationStates.validationPassed))
}

class BeComboBox(items: List<BeControl>, selected: BeControl) : BeControlWithValidationOnProperty() {
  val items = ViewableList<BeControl>().apply { addAll(items) }
  val selectedItem = Property(selected)
}

class BeEditorComboBox(val editor: BeControl) : BeControlWithValidationOnProperty() {
  val values = ViewableList<BeControl>()
  val validationStyle = Property(ValidationStyle.Tooltip)
  val selectedIndex = Property(-1)
}

sealed class BeBorder

class BeEmptyBorder : BeBorder()

class BeTitledBorder(val title: String, val indent: Int, val margin: BeMargin) : BeBorder()

/** [content] drawn inside [border]. */
class BeBorderedControl(val content: BeControl, val border: BeBorder) : BeControl()

/** [content] with size bounds; null where unbounded. */
class BeSizedControl(val content: BeControl) : BeControl() {
  val preferredSize = Property<Pair<Int, Int>?>(null)
  val minSize = Property<Pair<Int, Int>?>(null)
  val maxSize = Property<Pair<Int, Int>?>(null)
}

/** A list of [items]: the client selects and chooses items by index. */
class BeList(val items: List<BeControl>, val filterAlwaysVisible: Boolean) : BeControl() {
  val selected = Property<List<Int>>(emptyList())
  val chosen = Signal<List<Int>>()
}

/** [content] whose events the backend handles. */
class BeBehaviorControl(val content: BeControl) : BeControl()

enum class BeToolWindowState { Hidden, Shown, Active }

enum class BeToolWindowPosition { Left, Right, Bottom, Top }

class BeToolWindow(val title: BeLabel, val position: BeToolWindowPosition, val sideTool: Boolean, val canCloseContents: Boolean) : BeControl() {
  val state = OptProperty<BeToolWindowState>()
  val content = Property<BeControl?>(null)
}

// Stand-in for the maker's UI-automation protocol models: plain holders of the controls' properties.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import java.awt.Color
import javax.swing.Icon

enum class ValidationStates { validationPassed, validationWarning, validationError }

class ValidationResult(val state: ValidationStates, val message: String? = null)

class BeMargin(val left: Int, val top: Int, val right: Int, val bottom: Int)

class RichTextPart(val text: String, val foreground: Color?, val style: Int)

class RichTextModel(val parts: List<RichTextPart>)

enum class ControlVisibility { Visible, Hidden, Collapsed }

open class BeControl {
  val enabled = Property(true)
  val tooltip = Property<String?>(null)
  val margin = Property<BeMargin?>(null)
  val visible = Property(ControlVisibility.Visible)
  val focusable = Property(true)
  val controlId = Property("")
  val dataId = OptProperty<Any>()
}

class BeGrid(val horizontal: Boolean) : BeControl() {
  val items = ViewableList<BeControl>()
}

class BeTextBox(val text: IProperty<String>) : BeControl() {
  val validationResult = Property(ValidationResult(ValidationStates.validationPassed))
}

class BeLink(val text: String, val url: String?, val action: (() -> Unit)?) : BeControl()

class BeIcon(val icon: IPropertyView<Icon>) : BeControl()

/** A control that shows a text, with the index of its mnemonic character (-1 for none). */
abstract class BeAbstractText : BeControl() {
  val shortcutIndex = Property(-1)
}

class BeLabel(text: String) : BeAbstractText() {
  /** A label whose text is set later; [multiline] labels wrap. */
  constructor(multiline: Boolean) : this("") {
    this.multiline = multiline
  }

  var multiline = false
    private set
  val text = Property(text)
}

class BeRichText(text: RichTextModel) : BeAbstractText() {
  val text = Property(text)
}

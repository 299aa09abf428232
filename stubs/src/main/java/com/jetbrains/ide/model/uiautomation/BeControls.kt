// Stand-in for the maker's UI-automation protocol models: plain holders of the controls' properties.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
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

open class BeControl {
  val enabled = Property(true)
  val tooltip = Property<String?>(null)
  val margin = Property<BeMargin?>(null)
}

class BeGrid(val horizontal: Boolean) : BeControl() {
  val items = ViewableList<BeControl>()
}

class BeTextBox(val text: IProperty<String>) : BeControl() {
  val validationResult = Property(ValidationResult(ValidationStates.validationPassed))
}

class BeLink(val text: String, val url: String?, val action: (() -> Unit)?) : BeControl()

class BeIcon(val icon: IPropertyView<Icon>) : BeControl()

class BeLabel(val text: String) : BeControl()

class BeRichText(text: RichTextModel) : BeControl() {
  val text = Property(text)
}

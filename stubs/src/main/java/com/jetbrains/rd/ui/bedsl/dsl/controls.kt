// Stand-in for the maker's UI-automation DSL: builders of the control models and their validation.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeIcon
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.RichTextModel
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import javax.swing.Icon

fun icon(lifetime: Lifetime, icon: IPropertyView<Icon>): BeIcon = BeIcon(icon)

fun label(text: String): BeLabel = BeLabel(text)

fun richText(text: RichTextModel): BeRichText = BeRichText(text)

fun textBox(text: IProperty<String>, lifetime: Lifetime): BeTextBox = BeTextBox(text)

fun horizontalGrid(init: BeGrid.() -> Unit): BeGrid = BeGrid(true).apply(init)

/** Makes [control] the grid's only element. */
fun BeGrid.setElement(control: BeControl) {
  items.clear()
  items.add(control)
}

fun <T : BeControl> T.withMargin(margin: BeMargin): T = apply { this.margin.set(margin) }

/** Checks the box's text with [validator] now and on each change, into its validation result. */
fun BeTextBox.withValidationRule(lifetime: Lifetime, validator: (String) -> ValidationCheckResult): BeTextBox = apply {
  text.advise(lifetime) { value ->
    val result = validator(value)
    validationResult.set(ValidationResult(result.states, result.message))
  }
}

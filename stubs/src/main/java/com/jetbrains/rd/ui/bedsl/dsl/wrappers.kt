// Stand-in for the maker's UI-automation DSL: combo boxes, and controls wrapped in borders and size bounds.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeBorder
import com.jetbrains.ide.model.uiautomation.BeBorderedControl
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSizedControl
import com.jetbrains.rd.util.lifetime.Lifetime

/** A combo box of [items] showing [selected]; [onChange] hears each item the client selects. */
fun <T> Lifetime.combobox(items: List<T>, selected: T, id: String, onChange: (T) -> Unit, toControl: (T) -> BeControl): BeComboBox {
  val controls = items.map(toControl)
  val combobox = BeComboBox(controls, toControl(selected))
  combobox.controlId.set(id)
  combobox.selectedItem.change.advise(this) { control ->
    items.getOrNull(controls.indexOf(control))?.let(onChange)
  }
  return combobox
}

fun BeControl.withBorder(border: BeBorder): BeControl = BeBorderedControl(this, border)

private fun BeControl.sized(): BeSizedControl = this as? BeSizedControl ?: BeSizedControl(this)

fun BeControl.withPreferredSize(width: Int, height: Int): BeControl = sized().apply { preferredSize.set(width to height) }

fun BeControl.withMinSize(width: Int, height: Int): BeControl = sized().apply { minSize.set(width to height) }

fun BeControl.withMaxSize(width: Int, height: Int): BeControl = sized().apply { maxSize.set(width to height) }

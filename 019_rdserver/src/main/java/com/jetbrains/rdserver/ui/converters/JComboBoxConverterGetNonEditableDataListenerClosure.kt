/*
 * Keeps a client's non-editable combo box in step with a Swing combo box. Any add, remove or
 * change event in the list model converts every item again. The client's items are then replaced
 * wholesale, and the item at the component's current index is selected again.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComboBox
import javax.swing.event.ListDataEvent
import javax.swing.event.ListDataListener

/** The combo box's items changed: the client's items are converted again. */
internal class JComboBoxConverterGetNonEditableDataListenerClosure<T>(
  private val combobox: BeComboBox,
  private val converter: JComboBoxConverter<T>,
  private val component: JComboBox<T>,
  private val trackOptions: TrackOptions,
  private val lifetime: Lifetime,
) : ListDataListener {
  private fun update() {
    // Every item is converted again, so the event's interval is never read.
    val items = converter.convertNonEditableItems(component, trackOptions, lifetime)
    combobox.items.clear()
    combobox.items.addAll(items)
    // selectedIndex is -1 when nothing is selected; getOrNull then gives null and the client's
    // previous selection stays. An index of 3 with two items also leaves it unchanged.
    items.getOrNull(component.selectedIndex)?.let { combobox.selectedItem.set(it) }
  }

  override fun intervalAdded(e: ListDataEvent) = update()

  override fun intervalRemoved(e: ListDataEvent) = update()

  override fun contentsChanged(e: ListDataEvent) = update()
}

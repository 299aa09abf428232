/*
 * Backs a port combo box whose list holds the current suggestions followed by previously entered
 * values. Up to five entered values are kept newest-first and persisted in PropertiesComponent as
 * one newline-joined string. The key is the class's canonical name plus ".ports", and the history
 * is reloaded from that key on construction. Callers pass fresh suggestions through suggest. They
 * call addCurrentTextToHistory once the user commits a value. Both selection changes and suggest
 * notify listeners through update.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.concurrency.annotations.RequiresEdt

import javax.swing.AbstractListModel
import javax.swing.ComboBoxModel

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
internal class PortSuggestingComboBoxModel : AbstractListModel<String>(), ComboBoxModel<String> {

  private val storedSuggestions = mutableListOf<String>()
  private val history = mutableListOf<String>()
  private var selectedItem: Any? = null

  init {
    // With no stored value the history starts empty.
    val stored = PropertiesComponent.getInstance().getValue(PortSuggestingComboBoxModel::class.java.canonicalName + ".ports")?.split("\n") ?: emptyList()
    history.addAll(stored)
    storedSuggestions.addAll(stored)
  }

  @RequiresEdt
  fun suggest(suggestions: List<String>) {
    storedSuggestions.clear()
    storedSuggestions.addAll(suggestions)
    // History entries already among the suggestions are skipped, so suggestions [8080] with
    // history [8080, 9000] give [8080, 9000].
    storedSuggestions.addAll(history.filter { !suggestions.toSet().contains(it) })
    if (storedSuggestions.isNotEmpty()) {
      selectedItem = storedSuggestions.first()
    }
    update()
  }

  fun addCurrentTextToHistory() {
    val value = selectedItem as? String
    // Only non-blank values not already in the list are recorded, so picking an existing
    // suggestion leaves the history unchanged.
    if (value != null && value.trim().isNotEmpty() && !storedSuggestions.contains(value)) {
      history.add(0, value)
      // Trims to the five newest entries; a sixth entry drops the oldest.
      while (history.size > 5) {
        history.removeLast()
      }
      PropertiesComponent.getInstance().setValue(PortSuggestingComboBoxModel::class.java.canonicalName + ".ports", StringUtil.join(history, "\n"))
    }
  }

  fun update() {
    // Indices -1 and -1 tell listeners the whole content may have changed.
    fireContentsChanged(this, -1, -1)
  }

  override fun getSize(): Int =
    storedSuggestions.size

  override fun getElementAt(index: Int): String? =
    storedSuggestions.getOrNull(index)

  override fun setSelectedItem(anItem: Any?) {
    // Listeners are notified only when the selection actually changes.
    if (selectedItem != anItem) {
      selectedItem = anItem
      update()
    }
  }

  override fun getSelectedItem(): Any? =
    selectedItem
}

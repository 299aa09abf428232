/*
 * Adapts a table, list or tree to a client's list popup. Each constructor captures a supplier of
 * the component's items. createControl takes a snapshot of those items and turns each one into a
 * label named by namerForFiltering or toString. The list control's selected and chosen signals are
 * mapped back by index to the snapshot to call the callbacks, and the popup is closed when
 * closeOnEnter is set. Items are read once per createControl, so later changes to the component
 * are not shown.
 */
package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.util.Consumer
import com.intellij.util.Function
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeList
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.popup.BackendBeAbstractPopup
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree

/** The items of a list, table or tree as a client's list popup shows them, and what runs when the client chooses. */
class BeListPopupContentProvider<T> private constructor(private val component: JComponent, private val items: () -> List<Any?>) {
  /**
   * A row becomes its cells joined by spaces, with null cells as empty text: row ("a", null, "c")
   * gives "a  c" with two spaces.
   */
  constructor(table: JTable) : this(table, { (0 until table.rowCount).map { row -> (0 until table.columnCount).joinToString(" ") { "${table.getValueAt(row, it) ?: ""}" } } })
  constructor(list: JList<T>) : this(list, { (0 until list.model.size).map { list.model.getElementAt(it) } })
  /**
   * Only the rows the tree currently shows, each as the last component of its path.
   */
  constructor(tree: JTree) : this(tree, { (0 until tree.rowCount).map { tree.getPathForRow(it).lastPathComponent } })

  private var itemChosenCallback: Consumer<in T>? = null
  private var itemsChosenCallback: Consumer<in MutableSet<out T>>? = null
  private var itemChosenRunnable: Runnable? = null
  private var filterAlwaysVisible = false
  private var shouldScrollToPreselectedValue = false

  var namerForFiltering: Function<in T, String>? = null
  var autoSelectIfEmpty: Boolean = false
  var itemSelectedCallback: Consumer<in T>? = null
  var font: Font? = null
  var closeOnEnter: Boolean = true
  var autoselectOnMove: Boolean = false

  /** A list popup takes the focus so that the client can move through it with the keyboard. */
  fun modifySettings(settings: BePopupSettings) {
    settings.requestFocus = true
  }

  fun setItemChosenCallBack(callback: Consumer<in T>) {
    itemChosenCallback = callback
  }

  fun setItemsChosenCallBack(callback: Consumer<in MutableSet<out T>>) {
    itemsChosenCallback = callback
  }

  fun setItemChosenRunnable(runnable: Runnable) {
    itemChosenRunnable = runnable
  }

  fun setFilterAlwaysVisible(state: Boolean) {
    filterAlwaysVisible = state
  }

  fun setShouldScrollToPreselectedValue(shouldScroll: Boolean) {
    shouldScrollToPreselectedValue = shouldScroll
  }

  @Suppress("UNCHECKED_CAST")
  private fun nameOf(item: Any?): String = namerForFiltering?.`fun`(item as T) ?: item.toString()

  /** The items as a list control: selecting one calls the selection callback, choosing closes [popup] with them. */
  @Suppress("UNCHECKED_CAST")
  fun createControl(lifetime: Lifetime, popup: BackendBeAbstractPopup): BeList {
    // The snapshot that the client's indices resolve against; both signals share it, so an index
    // means the same item in each.
    val values = items()
    val list = BeList(values.map { BeLabel(nameOf(it)) }, filterAlwaysVisible)
    // Only the first selected index counts, and an index outside the snapshot is dropped.
    list.selected.advise(lifetime) { indices -> indices.firstOrNull()?.let { values.getOrNull(it) }?.let { itemSelectedCallback?.consume(it as T) } }
    list.chosen.advise(lifetime) { indices ->
      val chosen = indices.mapNotNull { values.getOrNull(it) as T? }
      // An empty choice calls no callback and leaves the popup open.
      if (chosen.isEmpty()) return@advise
      itemChosenCallback?.consume(chosen.first())
      // Duplicate items collapse in the set.
      itemsChosenCallback?.consume(chosen.toMutableSet())
      itemChosenRunnable?.run()
      // true marks the close as OK for the popup's listeners.
      if (closeOnEnter) popup.close(true)
    }
    return list
  }
}

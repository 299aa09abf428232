// Stand-in for the host's UI DSL: panels of rows of cells that build Swing components and bind them to properties
// (read when built, written back by DialogPanel.apply). Gaps and alignment are recorded, not laid out.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.ActionLink
import java.awt.event.ActionEvent
import javax.swing.AbstractButton
import javax.swing.ButtonGroup
import javax.swing.JCheckBox
import javax.swing.Icon
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JRadioButton
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty0

enum class AlignX { LEFT, CENTER, RIGHT, FILL }

enum class RightGap { SMALL, COLUMNS }

enum class TopGap { NONE, SMALL, MEDIUM }

interface SpacingConfiguration {
  val verticalComponentGap: Int
  val horizontalSmallGap: Int
}

interface MutableProperty<T> {
  fun get(): T
  fun set(value: T)
}

fun <T> KMutableProperty0<T>.toMutableProperty(): MutableProperty<T> = object : MutableProperty<T> {
  override fun get(): T = this@toMutableProperty.get()
  override fun set(value: T) = this@toMutableProperty.set(value)
}

fun <T : Any> KMutableProperty0<T>.toNullableProperty(): MutableProperty<T?> = object : MutableProperty<T?> {
  override fun get(): T? = this@toNullableProperty.get()
  override fun set(value: T?) {
    if (value != null) this@toNullableProperty.set(value)
  }
}

fun panel(init: Panel.() -> Unit): DialogPanel = DialogPanel().also { Panel(it, it, null).init() }

class Cell<out T : JComponent> internal constructor(val component: T, internal val dialog: DialogPanel) {
  var rightGap: RightGap? = null
    private set
  var alignX: AlignX? = null
    private set
  internal val validations = mutableListOf<() -> ValidationInfo?>()

  fun gap(gap: RightGap): Cell<T> = apply { rightGap = gap }

  fun align(align: AlignX): Cell<T> = apply { alignX = align }

  fun onChanged(listener: (T) -> Unit): Cell<T> = apply {
    when (val c = component) {
      is JTextComponent -> c.document.addDocumentListener(object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = listener(component)
        override fun removeUpdate(e: DocumentEvent) = listener(component)
        override fun changedUpdate(e: DocumentEvent) = listener(component)
      })
      is AbstractButton -> c.addActionListener { listener(component) }
      is JComboBox<*> -> c.addActionListener { listener(component) }
    }
  }

  fun validationOnApply(validation: (T) -> ValidationInfo?): Cell<T> = apply { validations += { validation(component) } }
}

fun <T : JComponent> Cell<T>.applyToComponent(task: T.() -> Unit): Cell<T> = apply { component.task() }

fun <T : AbstractButton> Cell<T>.selected(value: Boolean): Cell<T> = apply { component.isSelected = value }

fun <T : JTextComponent> Cell<T>.bindText(property: KMutableProperty0<String>): Cell<T> = apply {
  component.text = property.get()
  dialog.applyCallbacks += { property.set(component.text) }
}

/** Shows the property's value and sets the property on each edit. */
fun <T : JTextComponent> Cell<T>.bindText(property: GraphProperty<String>): Cell<T> = apply {
  component.text = property.get()
  onChanged { property.set(it.text) }
}

fun <T, C : JComboBox<T>> Cell<C>.bindItem(property: MutableProperty<T?>): Cell<C> = apply {
  component.selectedItem = property.get()
  @Suppress("UNCHECKED_CAST")
  dialog.applyCallbacks += { property.set(component.selectedItem as T?) }
}

class Row internal constructor(internal val panel: JPanel, private val dialog: DialogPanel, internal val group: ButtonsGroup?) {
  var topGap: TopGap? = null
    private set

  private fun <T : JComponent> cell(component: T): Cell<T> = Cell(component, dialog).also { panel.add(component) }

  fun label(text: String): Cell<JLabel> = cell(JLabel(text))

  fun textField(): Cell<JTextField> = cell(JTextField())

  fun checkBox(text: String): Cell<JCheckBox> = cell(JCheckBox(text))

  /**
   * A plain label here, while the IntelliJ Platform's comment cell is a smaller, greyed text.
   */
  fun comment(text: String): Cell<JLabel> = cell(JLabel(text))

  fun icon(icon: Icon): Cell<JLabel> = cell(JLabel(icon))

  fun radioButton(text: String, value: Any? = null): Cell<JRadioButton> = cell(JRadioButton(text)).also { cell ->
    group?.add(cell.component, value)
  }

  fun textFieldWithBrowseButton(browseDialogTitle: String? = null): Cell<TextFieldWithBrowseButton> =
    cell(TextFieldWithBrowseButton(browseDialogTitle))

  fun <T> comboBox(items: Collection<T>): Cell<JComboBox<T>> = cell(JComboBox<T>().also { box -> items.forEach(box::addItem) })

  fun link(text: String, action: (ActionEvent) -> Unit): Cell<ActionLink> = cell(ActionLink(text, action))

  fun topGap(gap: TopGap): Row = apply { topGap = gap }
}

class ButtonsGroup internal constructor(val title: String?, private val dialog: DialogPanel) {
  private val buttons = ButtonGroup()
  private val values = LinkedHashMap<JRadioButton, Any?>()

  internal fun add(button: JRadioButton, value: Any?) {
    buttons.add(button)
    values[button] = value
  }

  /** Selects the button of the property's value and writes the selected button's value back on apply. */
  fun <T> bind(property: MutableProperty<T>, type: Class<T>): ButtonsGroup = apply {
    values.entries.firstOrNull { it.value == property.get() }?.key?.isSelected = true
    dialog.applyCallbacks += {
      values.entries.firstOrNull { it.key.isSelected }?.value?.let { property.set(type.cast(it)) }
    }
  }
}

class Panel internal constructor(private val container: JPanel, private val dialog: DialogPanel, private val group: ButtonsGroup?) {
  var spacing: SpacingConfiguration? = null
    private set

  fun row(label: String? = null, init: Row.() -> Unit): Row {
    // Each row is a default JPanel, so its cells just flow in a line, while the IntelliJ
    // Platform's DSL lines up the labels and cells of all rows in a grid.
    val rowPanel = JPanel()
    label?.let { rowPanel.add(JLabel(it)) }
    container.add(rowPanel)
    return Row(rowPanel, dialog, group).also(init)
  }

  fun panel(init: Panel.() -> Unit): Panel = Panel(JPanel().also { container.add(it) }, dialog, group).also(init)

  fun customizeSpacingConfiguration(spacing: SpacingConfiguration, init: Panel.() -> Unit) {
    Panel(container, dialog, group).also { it.spacing = spacing }.init()
  }

  /**
   * The title is kept but not shown in this stub, while the IntelliJ Platform puts it above the
   * group's rows.
   */
  fun buttonsGroup(title: String? = null, init: Panel.() -> Unit): ButtonsGroup =
    ButtonsGroup(title, dialog).also { Panel(container, dialog, it).init() }
}

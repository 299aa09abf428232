package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.initDefaultProperties
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.setTextFrom
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.withBorder
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.withSizeConstraints
import com.jetbrains.rdserver.ui.converters.utils.ComponentPropertiesTrackerUtil
import java.awt.Component
import java.awt.Container
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.text.JTextComponent

/** Turns a Swing component of one kind into the control a client shows. */
interface RdConverter<C : Component> {
  fun convert(component: C, trackOptions: TrackOptions, lifetime: Lifetime): BeControl
}

/** Where a converted component is shown, which decides how much of its look is converted. */
enum class BeConversionContext { DEFAULT, SCROLL_PANE, TREE_GRID, POPUP, LUX }

/**
 * How a conversion follows changes: [componentChangeTrack] sends the component's later changes to the control,
 * [modelChangeTrack] applies the client's changes to the component, between [beforeModelChange] and
 * [afterModelChange]; [modelChangeComponentProvider] may name another component that takes them.
 */
class TrackOptions(
  val session: ClientAppSession,
  val componentChangeTrack: Boolean = true,
  val modelChangeTrack: Boolean = componentChangeTrack,
  val context: BeConversionContext = BeConversionContext.DEFAULT,
  val beforeModelChange: (() -> Unit)? = null,
  val afterModelChange: (() -> Unit)? = null,
  val modelChangeComponentProvider: (() -> Component?)? = null,
)

/** The converter declared for a kind of component (the `com.jetbrains.rdserver.rdConverter` extension point). */
class RdConverterBean {
  @JvmField
  var forClass: String? = null

  @JvmField
  var implementationClass: String? = null

  /**
   * Made with its no-argument constructor on first use, through this bean class's loader. A
   * missing implementationClass fails only then.
   */
  val converter: RdConverter<Component> by lazy {
    @Suppress("UNCHECKED_CAST")
    Class.forName(implementationClass, true, javaClass.classLoader).getDeclaredConstructor().newInstance() as RdConverter<Component>
  }

  companion object {
    val EP: ExtensionPointName<RdConverterBean> = ExtensionPointName("com.jetbrains.rdserver.rdConverter")
  }
}

/**
 * This component as a control of the client: through the converter declared for its class or the nearest
 * superclass; labels, text components and containers of other kinds are converted here, with their default
 * properties, border and size constraints.
 */
fun Component.toBeModel(trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
  val converters = RdConverterBean.EP.extensionList
  // The component's own class is tried first, then each superclass, so the most specific converter
  // wins. forClass must equal the exact class name; interfaces are never tried.
  val bean = generateSequence<Class<*>>(javaClass) { it.superclass }.firstNotNullOfOrNull { type -> converters.firstOrNull { it.forClass == type.name } }
  // A declared converter's control is returned as it is, without the default properties, border or
  // size constraints applied below.
  if (bean != null) return bean.converter.convert(this, trackOptions, lifetime)
  val control = when (this) {
    is JLabel -> {
      val label = this
      BeLabel(false).apply { setTextFrom(label.text, label.foreground, label.displayedMnemonicIndex) }
    }
    is JTextComponent -> {
      val textComponent = this
      BeTextBox(Property(textComponent.text)).also { box ->
        if (trackOptions.modelChangeTrack) box.text.change.advise(lifetime) { if (it != textComponent.text) textComponent.text = it }
      }
    }
    is Container -> BeGrid(false).apply { components.forEach { items.add(it.toBeModel(trackOptions, lifetime)) } }
    else -> BeControl()
  }
  // AWT components that are not JComponents get only the bare control.
  if (this !is JComponent) return control
  control.initDefaultProperties(this)
  ComponentPropertiesTrackerUtil.trackComponentDefaultProperties(this, trackOptions, control, lifetime)
  // withBorder may return another control; the size constraints go on the one it returns.
  return control.withBorder(this, trackOptions.context).withSizeConstraints(this, trackOptions.context)
}

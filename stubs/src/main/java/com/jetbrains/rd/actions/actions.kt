// Stand-in for the maker's remote-action helpers: the access an action needs, the ids of actions that are not
// registered, presentations as models, and the shortcuts a client keeps to itself.
package com.jetbrains.rd.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Shortcut
import com.intellij.openapi.components.Service
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.rd.ide.model.PresentationModel
import java.awt.event.InputEvent
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

sealed class AccessRequirements {
  /** The action runs with the listed kinds of access asserted (none: it asserts nothing). */
  data class Listed(val modes: List<ThreadingAssertions.Mode>) : AccessRequirements() {
    constructor(mode: ThreadingAssertions.Mode) : this(listOf(mode))

    companion object {
      @JvmField
      val ALLOW: Listed = Listed(ThreadingAssertions.Mode.entries)

      @JvmField
      val DENY: Listed = Listed(emptyList())
    }
  }
}

/** Ids of the actions a client sees that are not registered under an id (a per-client service). */
@Service(Service.Level.APP)
class DynamicActionsIdHolder {
  private val counter = AtomicInteger()
  private val ids = ConcurrentHashMap<AnAction, String>()

  fun getOrCreateId(action: AnAction): String = ids.computeIfAbsent(action) { "dynamic.${counter.incrementAndGet()}" }

  fun getAction(id: String): AnAction? = ids.entries.firstOrNull { it.value == id }?.key
}

fun Presentation.toModel(action: AnAction): PresentationModel = PresentationModel(text, description, isEnabled, isVisible)

private val KeyboardShortcut.modifiers: Int
  get() = firstKeyStroke.modifiers and (InputEvent.SHIFT_DOWN_MASK or InputEvent.CTRL_DOWN_MASK or InputEvent.ALT_DOWN_MASK or InputEvent.META_DOWN_MASK)

/** A letter typed with Shift only, which a client types itself. */
val Shortcut.isUpperLetter: Boolean
  get() = this is KeyboardShortcut && secondKeyStroke == null && Character.isLetter(firstKeyStroke.keyCode) &&
          modifiers == InputEvent.SHIFT_DOWN_MASK

/** A plain letter that begins a two-stroke shortcut, which a client types itself. */
val Shortcut.isSingleFirstLetter: Boolean
  get() = this is KeyboardShortcut && secondKeyStroke != null && Character.isLetter(firstKeyStroke.keyCode) && modifiers == 0

/*
 * Drives an input mode that follows Shift and finishes on Escape through mouse and key events on a
 * plain view, checking the drag replay and when the mode finishes.
 */
package K.y

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.event.ActionEvent
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent

class OwnerKeyListenerTest {
  @Test
  fun `a modifier change replays the last drag, and the finishing key takes the mode off its view`() {
    val view = J()
    val mode = uN(ActionEvent.SHIFT_MASK, KeyEvent.VK_ESCAPE)
    mode.f(view)
    // The call to f put exactly one key listener on the view, and single() fails if there is not
    // exactly one.
    val keys = view.keyListeners.single()
    mode.mouseMoved(MouseEvent(view, MouseEvent.MOUSE_MOVED, 1, 0, 5, 5, 0, false))
    // This press leaves a button down, which later holds off the finish.
    mode.mousePressed(MouseEvent(view, MouseEvent.MOUSE_PRESSED, 2, 0, 5, 5, 1, false))
    mode.mouseDragged(MouseEvent(view, MouseEvent.MOUSE_DRAGGED, 3, 0, 12, 9, 0, false))

    keys.keyPressed(KeyEvent(view, KeyEvent.KEY_PRESSED, 4, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED))
    assertTrue(uN.w(mode))
    val replay = mode.Y
    // The replayed drag keeps the last drag's position (12, 9) but takes the time and modifiers of
    // the key event.
    assertEquals(listOf(4L, 12, 9, InputEvent.SHIFT_DOWN_MASK), listOf(replay.`when`, replay.x, replay.y, replay.modifiersEx))
    keys.keyPressed(KeyEvent(view, KeyEvent.KEY_PRESSED, 5, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_A, 'a'))
    // A key that is not a modifier leaves the last drag as it was.
    assertSame(replay, mode.Y)

    keys.keyReleased(KeyEvent(view, KeyEvent.KEY_RELEASED, 6, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED))
    assertTrue(mode.K(), "no finish while a button is down")
    mode.mouseReleased(MouseEvent(view, MouseEvent.MOUSE_RELEASED, 7, InputEvent.SHIFT_DOWN_MASK, 12, 9, 1, false))
    // After the release no button is down, so this Escape release finishes the mode and takes its
    // key listener off the view.
    keys.keyReleased(KeyEvent(view, KeyEvent.KEY_RELEASED, 8, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED))
    assertFalse(mode.K())
    assertEquals(0, view.keyListeners.size)
  }
}

/*
 * Checks that a started mover shifts the view point by its velocity on each tick, while its figure
 * stays at the same screen anchor.
 */
package K.y

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test
import java.awt.event.ActionEvent
import java.awt.geom.Point2D
import java.awt.image.BufferedImage

class FigureMoverTest {
  @Test
  fun `each tick pans the view by the velocity and the indicator stays at its anchor`() {
    val view = KG()
    view.setSize(100, 100)
    val mover = FigureMover(view, 40.0, 30.0)
    mover.setVelocity(4.0, 0.0)
    mover.start()

    mover.actionPerformed(ActionEvent(view, ActionEvent.ACTION_PERFORMED, null))
    mover.actionPerformed(ActionEvent(view, ActionEvent.ACTION_PERFORMED, null))
    // Two ticks at velocity (4, 0) from the origin move the view point to (8, 0).
    assertEquals(Point2D.Double(8.0, 0.0), view.K_20())

    val image = BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB)
    val graphics = image.createGraphics()
    // The view paints shifted by minus its view point, so a figure drawn at view point plus anchor
    // lands at the anchor on the image.
    view.paint(graphics)
    graphics.dispose()
    // the bar at x = -15 and the arrows from x = -10 to 2, left of the anchor (40, 30) on screen
    assertNotEquals(0, image.getRGB(25, 30))
    assertNotEquals(0, image.getRGB(35, 30))
    // x = 50 lies right of the anchor, so a transparent pixel there shows nothing is painted on
    // that side.
    assertEquals(0, image.getRGB(50, 30))
  }
}

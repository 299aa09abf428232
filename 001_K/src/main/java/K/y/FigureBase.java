/*
 * Base for small line figures drawn at fixed coordinates around the origin, so each lands wherever
 * the graphics' current transform puts it. paint swaps in the stroke held in bK.r, lets a
 * subclass's drawContent combine the helpers, then puts the caller's stroke back. Each helper that
 * changes the clip or colour restores it before returning.
 */
package K.y;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

abstract class FigureBase
implements WC {
    /**
     * Circle of radius 5 centred on (-15, 0), the same x as the line drawBar draws.
     */
    private final Ellipse2D ellipse = new Ellipse2D.Double(-20.0, -5.0, 10.0, 10.0);

    FigureBase() {
    }

    @Override
    public Rectangle getBounds() {
        return null;
    }

    @Override
    public void paint(Graphics2D graphics2D) {
        Stroke stroke = graphics2D.getStroke();
        graphics2D.setStroke(bK.r);
        this.drawContent(graphics2D);
        graphics2D.setStroke(stroke);
    }

    void drawContent(Graphics2D graphics2D) {
    }

    void drawBar(Graphics2D graphics2D) {
        graphics2D.drawLine(-15, -8, -15, 8);
    }

    void drawArrows(Graphics2D graphics2D) {
        graphics2D.drawLine(-10, 0, 2, 8);
        graphics2D.drawLine(-10, 0, 2, 0);
        graphics2D.drawLine(-10, 0, 2, -8);
    }

    void drawInnerBar(Graphics2D graphics2D) {
        graphics2D.drawLine(-6, -8, -6, 8);
    }

    void drawOuterBar(Graphics2D graphics2D) {
        graphics2D.drawLine(-10, -8, -10, 8);
    }

    void drawClipped(Graphics2D graphics2D) {
        Shape shape = graphics2D.getClip();
        // The clip is intersected to x -12..0 and y -10..10, so the arrow lines, which run from x
        // = -10 to 2, show only the part left of x = 0.
        graphics2D.clipRect(-12, -10, 12, 20);
        this.drawArrows(graphics2D);
        graphics2D.setClip(shape);
    }

    void drawDot(Graphics2D graphics2D) {
        Color color = graphics2D.getColor();
        graphics2D.setColor(Color.WHITE);
        // The white fill comes first so that the outline, in the caller's colour, stays visible on
        // top.
        graphics2D.fill(this.ellipse);
        graphics2D.setColor(color);
        graphics2D.draw(this.ellipse);
    }
}

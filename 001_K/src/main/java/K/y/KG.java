package K.y;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The view: shows the world from its view point and paints its drawables over it.
 */
public class KG
extends J {
    /**
     * Painted in insertion order, so a later drawable covers an earlier one.
     */
    private final List<WC> drawables = new ArrayList<>();
    private double viewX;
    private double viewY;

    public void w(WC drawable) {
        this.drawables.add(drawable);
    }

    public void K(WC drawable) {
        // For a drawable added twice, only the first entry is removed.
        this.drawables.remove(drawable);
    }

    public void K_5() {
        this.repaint();
    }

    /**
     * The world point shown at the view's top left corner.
     */
    public Point2D K_20() {
        return new Point2D.Double(this.viewX, this.viewY);
    }

    /**
     * Only stores the view point; callers repaint through K_5, as w3 does.
     */
    public void f(double x, double y) {
        this.viewX = x;
        this.viewY = y;
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        // Painting on a copy keeps the translation off the caller's Graphics, and the copy must be
        // disposed.
        Graphics2D graphics2D = (Graphics2D)graphics.create();
        // With view point (8, 0), world point (48, 30) lands at screen (40, 30).
        graphics2D.translate(-this.viewX, -this.viewY);
        for (WC drawable : this.drawables) {
            drawable.paint(graphics2D);
        }
        graphics2D.dispose();
    }
}

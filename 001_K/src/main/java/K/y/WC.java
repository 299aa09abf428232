package K.y;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A drawable that a view paints over its content.
 */
public interface WC {
    Rectangle getBounds();

    /**
     * Called with the view's translation already applied, so coordinates are world points.
     */
    void paint(Graphics2D graphics2D);
}

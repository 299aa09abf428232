package K.y;

import java.awt.BasicStroke;
import java.awt.Stroke;

/**
 * Strokes of the view's figures.
 */
public final class bK {
    /**
     * The width is in user space, so it scales with the graphics' transform.
     */
    public static Stroke r = new BasicStroke(2.0f);

    private bK() {
    }
}

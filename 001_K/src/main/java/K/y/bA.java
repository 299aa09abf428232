package K.y;

import java.awt.Shape;

/**
 * An item painted as a filled shape.
 */
public class bA {
    /**
     * Filled by ti through Graphics2D.fill, with the graphics' current paint.
     */
    final Shape shape;

    public bA(Shape shape) {
        this.shape = shape;
    }
}

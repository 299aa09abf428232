package K.y;

import java.awt.Shape;

/**
 * An item painted as an outline.
 */
public class CO {
    /** Always false; the helpers' dead branches test it. */
    public static boolean o_2;
    /**
     * The outline that ti hands to Graphics2D.draw.
     */
    final Shape shape;

    public CO(Shape shape) {
        this.shape = shape;
    }
}

package K.y;

import java.awt.Graphics2D;
import java.util.List;

/**
 * Paints a list of items, filled shapes (bA) and outlines (CO), through its draw delegate.
 */
public class ti {
    private final bz delegate = new DrawDelegate(this, null);

    public void f(Graphics2D graphics2D, List<?> items) {
        // Items are painted in list order, so later ones cover earlier ones.
        for (int index = 0; index < items.size(); ++index) {
            Object item = items.get(index);
            // Any item that is not a bA is cast to CO, and any other type throws
            // ClassCastException.
            if (item instanceof bA) {
                this.delegate.K(graphics2D, index, (bA)item);
            } else {
                this.delegate.K(graphics2D, index, (CO)item);
            }
        }
    }

    void f(Graphics2D graphics2D, bA item) {
        graphics2D.fill(item.shape);
    }

    void K(Graphics2D graphics2D, CO item) {
        graphics2D.draw(item.shape);
    }
}

package K.y;

import java.awt.Graphics2D;

/**
 * Paints the items of a list, each with its index.
 */
interface bz {
    /**
     * The overload is picked by static type, so ti casts each item before calling.
     */
    void K(Graphics2D graphics2D, int index, bA item);

    void K(Graphics2D graphics2D, int index, CO item);
}

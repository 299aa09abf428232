/*
 * Forwards both K draw callbacks to the ti owner, picking its f or K method by the item's type and
 * ignoring the index.
 */
package K.y;

import java.awt.Graphics2D;

final class DrawDelegate
implements bz {
    private final ti owner;

    private DrawDelegate(ti owner) {
        this.owner = owner;
    }

    public void K(Graphics2D graphics2D, int index, bA item) {
        this.owner.f(graphics2D, item);
    }

    @Override
    public void K(Graphics2D graphics2D, int index, CO item) {
        this.owner.K(graphics2D, item);
    }

    DrawDelegate(ti owner, wn unused) {
        this(owner);
    }
}

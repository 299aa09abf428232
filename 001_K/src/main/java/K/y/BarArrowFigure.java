/*
 * Paints a vertical bar at x = -15, then the clipped arrow lines, using the FigureBase helpers.
 */
package K.y;

import java.awt.Graphics2D;

class BarArrowFigure
extends FigureBase {
    BarArrowFigure() {
    }

    @Override
    void drawContent(Graphics2D graphics2D) {
        this.drawBar(graphics2D);
        this.drawClipped(graphics2D);
    }
}

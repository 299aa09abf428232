package K.y;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * The mover's default figure: at its anchor, a bar with arrows pointing along the direction, or a
 * dot while the velocity is zero.
 */
class tu
extends FigureBase {
    private final FigureMover mover;

    tu(FigureMover mover) {
        this.mover = mover;
    }

    @Override
    public void paint(Graphics2D graphics2D) {
        // KG shifts by minus the view point, so adding it back keeps the anchor fixed on screen.
        // View (8, 0) with offset (40, 30) translates to (48, 30) and shows at (40, 30).
        Point2D view = FigureMover.getTarget(this.mover).K_20();
        AffineTransform transform = graphics2D.getTransform();
        graphics2D.translate(view.getX() + FigureMover.getOffsetX(this.mover), view.getY() + FigureMover.getOffsetY(this.mover));
        // Direction (0, 1) gives π/2, a quarter turn clockwise on screen because y points down.
        graphics2D.rotate(Math.atan2(FigureMover.getUy(this.mover), FigureMover.getUx(this.mover)));
        super.paint(graphics2D);
        // Restoring the transform keeps this figure's translation and rotation off the drawables
        // painted after it.
        graphics2D.setTransform(transform);
    }

    @Override
    void drawContent(Graphics2D graphics2D) {
        // The test is for exact zero, so any nonzero velocity, however small, draws the bar and
        // arrows.
        if (FigureMover.getVx(this.mover) == 0.0 && FigureMover.getVy(this.mover) == 0.0) {
            this.drawDot(graphics2D);
        } else {
            this.drawBar(graphics2D);
            this.drawArrows(graphics2D);
        }
    }
}

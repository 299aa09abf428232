/*
 * Moves a KG target by a fixed step on each action event and shows a figure on it between start
 * and stop. attach records the anchor's offset from the target and zeroes the motion. setVelocity
 * turns a velocity into a unit direction and a step length. actionPerformed shifts the target by
 * direction times step, then calls K_5. The placed flag tracks whether the figure is currently
 * handed to the target, so each add is paired with one removal. setVelocity and actionPerformed
 * use target without a check, so they need a non-null target from attach.
 */
package K.y;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

public class FigureMover
implements ActionListener {
    /**
     * True while the figure has been passed to target.w and not yet taken back with target.K.
     */
    private boolean placed;
    private WC figure = new tu(this);
    private KG target;
    private double vx;
    private double vy;
    private double ux;
    private double uy;
    private double offsetX;
    private double offsetY;
    private double speed = 1.0;
    /**
     * Distance per tick. It is set only in setVelocity, so a later setSpeed has no effect until
     * setVelocity runs again.
     */
    private double step;
    private boolean pending;

    public FigureMover(KG target, double x, double y) {
        this.attach(target, x, y);
    }

    public void attach(KG target, double x, double y) {
        // A null target is ignored, and the previous target and motion stay as they were.
        if (target != null) {
            // The figure is withdrawn from the old target first, so it is not left on a target
            // this mover no longer drives.
            if (this.placed && this.target != null && this.figure != null) {
                this.target.K(this.figure);
                this.placed = false;
            }
            this.target = target;
            this.setVelocity(0.0, 0.0);
            this.pending = true;
            // Offset of the given point from the target, e.g. point (110, 50) with the target at
            // (100, 40) stores (10, 10), which getAnchor later adds back.
            this.offsetY = y - target.K_20().getY();
            this.offsetX = x - target.K_20().getX();
            this.vx = 0.0;
            this.vy = 0.0;
            this.ux = 0.0;
            this.uy = 0.0;
        }
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getSpeed() {
        return this.speed;
    }

    public void setFigure(WC figure) {
        // The placed figure is removed before it is replaced, so the new figure appears only after
        // the next start.
        if (this.placed && this.target != null && this.figure != null) {
            this.target.K(this.figure);
            this.placed = false;
        }
        this.figure = figure;
    }

    public WC getFigure() {
        return this.figure;
    }

    public void start() {
        if (this.target != null) {
            // The placed check keeps repeated start calls from adding the figure twice.
            if (!this.placed && this.figure != null) {
                this.target.w(this.figure);
                this.placed = true;
            }
            this.target.K_5();
        }
    }

    public void stop() {
        if (this.target != null) {
            if (this.placed) {
                this.target.K(this.figure);
                this.placed = false;
            }
            this.target.K_5();
        }
    }

    /**
     * Worked case: speed 2 and velocity (6, 8) give length 10, direction (0.6, 0.8) and step 20,
     * so each tick moves the target by (12, 16). A zero velocity also gives a step of 0.
     */
    public void setVelocity(double dx, double dy) {
        double length = Math.sqrt(dx * dx + dy * dy);
        this.vx = dx;
        this.vy = dy;
        if (length == 0.0) {
            this.ux = 0.0;
            this.uy = 0.0;
            if (CO.o_2) {
                this.ux = dx / length;
                this.uy = dy / length;
            }
        } else {
            this.ux = dx / length;
            this.uy = dy / length;
        }
        // the step grows with the velocity's length
        this.step = this.speed * length;
        this.target.K_5();
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.moveFigure();
        this.target.K_5();
    }

    private void moveFigure() {
        // The position is read fresh on every tick, so moves made elsewhere between ticks are kept
        // and the step is added on top of them.
        Point2D position = this.target.K_20();
        // Each tick moves the target by direction times step: with speed 1 and velocity (3, 4),
        // (3, 4).
        this.target.f(position.getX() + this.ux * this.step, position.getY() + this.uy * this.step);
    }

    public K.f.N getDirection() {
        return new K.f.N(this.ux, this.uy);
    }

    public K.f.q getAnchor() {
        // The anchor follows the target, staying at the offset captured in attach.
        double x = this.target.K_20().getX() + this.offsetX;
        double y = this.target.K_20().getY() + this.offsetY;
        return new K.f.q(x, y);
    }

    /**
     * Static accessors let other classes in this package read the mover's private state.
     */
    static KG getTarget(FigureMover mover) {
        return mover.target;
    }

    static double getOffsetX(FigureMover mover) {
        return mover.offsetX;
    }

    static double getOffsetY(FigureMover mover) {
        return mover.offsetY;
    }

    static double getVx(FigureMover mover) {
        return mover.vx;
    }

    static double getVy(FigureMover mover) {
        return mover.vy;
    }

    static double getUx(FigureMover mover) {
        return mover.ux;
    }

    static double getUy(FigureMover mover) {
        return mover.uy;
    }
}

// Stand-in for the graph library's point: its two coordinates.
package K.f;

public class q {
    public final double x;
    public final double y;

    public q(double x, double y) {
        this.x = x;
        this.y = y;
    }
}

// Stand-in for the graph library's vector: its two components.
package K.f;

public class N {
    public final double x;
    public final double y;

    public N(double x, double y) {
        this.x = x;
        this.y = y;
    }
}

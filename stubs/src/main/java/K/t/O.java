// Stand-in for the graph library's edge: its source and target nodes.
package K.t;

public class O {
    public final D source;
    public final D target;

    O(D source, D target) {
        this.source = source;
        this.target = target;
    }
}

// Stand-in for the graph library's graph: its nodes and edges in creation order.
package K.t;

import java.util.ArrayList;
import java.util.List;

public class K_2 {
    public final List<D> nodes = new ArrayList<>();
    public final List<O> edges = new ArrayList<>();

    public D K(Object data) {
        D node = new D(data);
        this.nodes.add(node);
        return node;
    }

    public O K(D source, D target) {
        O edge = new O(source, target);
        this.edges.add(edge);
        return edge;
    }
}

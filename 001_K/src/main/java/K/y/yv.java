package K.y;

import K.b.Kq;
import K.t.D;
import K.t.K_2;
import K.t.O;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds graphs through a factory that creates the nodes and edges itself and remembers which
 * node or edge each one copies.
 */
public class yv {
    private final Kq factory;
    /** The node or edge that each created one copies. */
    public final Map<Object, Object> K_7 = new HashMap<>();

    public yv(Kq inner) {
        this.factory = new FactoryWrapper(this, inner);
    }

    public Kq K() {
        return this.factory;
    }

    D K_11(K_2 graph, D node) {
        D copy = graph.K(node.f_4());
        // Keyed by the copy, so K_7.get(copy) gives the node it was made from.
        this.K_7.put(copy, node);
        return copy;
    }

    O K(K_2 graph, D source, D target, O edge) {
        // Joins the given source and target, which need not be the edge's own ends.
        O copy = graph.K(source, target);
        this.K_7.put(copy, edge);
        return copy;
    }
}

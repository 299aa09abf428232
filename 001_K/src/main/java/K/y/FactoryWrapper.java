/*
 * Wraps a K.b.Kq so that the node and edge creation calls are answered by the yv owner. The
 * parameterless K and both graph-to-graph K calls go straight to the wrapped instance.
 */
package K.y;

import K.t.K_2;

import java.util.Map;

class FactoryWrapper
implements K.b.Kq {
    private final K.b.Kq inner;
    private final yv owner;

    FactoryWrapper(yv owner, K.b.Kq inner) {
        this.owner = owner;
        this.inner = inner;
    }

    @Override
    public K.t.D K(K_2 graph, K.t.D node) {
        return this.owner.K_11(graph, node);
    }

    @Override
    public K.t.O K(K_2 graph, K.t.D source, K.t.D target, K.t.O edge) {
        return this.owner.K(graph, source, target, edge);
    }

    @Override
    public K_2 K() {
        return this.inner.K();
    }

    @Override
    public void K(K_2 graph, K_2 other) {
        this.inner.K(graph, other);
    }

    @Override
    public void K(K_2 graph, K_2 other, Map nodeMap, Map edgeMap) {
        this.inner.K(graph, other, nodeMap, edgeMap);
    }
}

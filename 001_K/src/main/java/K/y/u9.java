/*
 * A queued step that adds to the owner's edge list each graph edge whose source is the given node,
 * and finishes in its first call.
 */
package K.y;

import K.t.D;
import K.t.O;

/**
 * Takes the edges that leave one node.
 */
final class u9
implements WY {
    private final w9 owner;
    private final D node;

    u9(w9 owner, D node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public boolean K() {
        for (O edge : this.owner.t.graph.edges) {
            if (edge.source == this.node) {
                this.owner.K_5.add(edge);
            }
        }
        return true;
    }
}

package K.y;

import K.t.D;

/**
 * Takes one node, waiting for the next round when this one is full.
 */
final class JZ
implements WY {
    private final w9 owner;
    private final D node;

    JZ(w9 owner, D node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public boolean K() {
        // False while this round is full; the node then waits in f.
        return this.owner.K(this.node);
    }
}

/*
 * A queued step that appends its group to the owner's list of groups and reports itself finished
 * at once.
 */
package K.y;

import K.t.D;

import java.util.ArrayList;
import java.util.List;

/**
 * Closes one group.
 */
final class wh
implements WY {
    private final w9 owner;
    private final List<D> group;

    wh(w9 owner, ArrayList group) {
        this.owner = owner;
        this.group = group;
    }

    @Override
    public boolean K() {
        this.owner.K_6.add(this.group);
        return true;
    }
}

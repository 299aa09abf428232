/*
 * Runs as a resumable step that walks the nodes and queues work steps on the owner's list b. For
 * each node it queues a JZ and a u9 step, and it gathers nodes into a wh step that is closed at
 * each group node. Each queued step is tried at once and removed when its K() returns true. K()
 * pauses while owner.f is non-empty and resumes on the next call, because the iterator and the
 * current group are kept in fields.
 */
package K.y;

import java.util.ArrayList;
import java.util.Iterator;

final class GroupingStep implements WY {
    private final Iterator nodes;
    private ArrayList group;
    private final w9 owner;

    GroupingStep(w9 owner) {
        this.owner = owner;
        this.nodes = owner.t.f(owner.t.f(owner.K_3));
        this.group = new ArrayList();
    }

    @Override
    public boolean K() {
        boolean flag = CO.o_2;
        // Counts the steps queued during this call that have not yet returned true. K() reports
        // done only when this is 0 and no nodes remain.
        int pending = 0;
        boolean more;
        while (true) {
            if (this.nodes.hasNext()) {
                more = this.owner.f.isEmpty();
                if (flag) {
                    break;
                }
                if (more) {
                    K.t.D node = (K.t.D)this.nodes.next();
                    this.owner.u.set(node.f_4());
                    // a group node closes the nodes collected so far into their own step
                    if (this.owner.t.isGroupNode(node) && !this.group.isEmpty()) {
                        WY groupStep = new wh(this.owner, this.group);
                        this.owner.b.add(groupStep);
                        ++pending;
                        this.group = new ArrayList();
                    }
                    this.group.add(node);
                    WY nodeStep = new JZ(this.owner, node);
                    int nodeIndex = this.owner.b.size();
                    this.owner.b.add(nodeStep);
                    ++pending;
                    WY edgeStep = new u9(this.owner, node);
                    int edgeIndex = this.owner.b.size();
                    this.owner.b.add(edgeStep);
                    ++pending;
                    // The edge step is tried and removed before the node step, so nodeIndex still
                    // points at the node step after that removal.
                    if (!edgeStep.K()) continue;
                    this.owner.b.remove(edgeIndex);
                    --pending;
                    if (!this.owner.f.isEmpty() || !nodeStep.K()) continue;
                    this.owner.b.remove(nodeIndex);
                    if (--pending <= 0 || !this.owner.f.isEmpty()) continue;
                    // The last entry is now the wh step queued for this node, if one was queued,
                    // or else an earlier entry of b.
                    int lastIndex = this.owner.b.size() - 1;
                    if (!((WY)this.owner.b.get(lastIndex)).K()) continue;
                    this.owner.b.remove(lastIndex);
                    --pending;
                    if (!flag) continue;
                }
            }
            more = this.nodes.hasNext();
            break;
        }
        // Once the nodes run out, the last collected group gets its own wh step. If the loop
        // stopped because owner.f filled, nodes remain and the group waits for a later call.
        if (!more && !this.group.isEmpty()) {
            WY groupStep = new wh(this.owner, this.group);
            int groupIndex = this.owner.b.size();
            this.owner.b.add(groupStep);
            ++pending;
            if (groupStep.K()) {
                this.owner.b.remove(groupIndex);
                --pending;
            }
            this.group = new ArrayList();
        }
        return !this.nodes.hasNext() && pending == 0;
    }
}

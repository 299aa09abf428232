package K.y;

import K.t.D;
import K.t.O;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Groups the nodes of a hierarchy in walking order, a group node starting a new group, and takes
 * each node's leaving edges, a bounded number of nodes per round.
 */
public class w9 {
    final GroupHierarchy t;
    /** The group node whose content is grouped, null for the whole hierarchy. */
    final Object K_3;
    /** The nodes waiting for the next round. */
    final List<D> f = new ArrayList<>();
    /** The data of the node being taken. */
    final AtomicReference<Object> u = new AtomicReference<>();
    /** The queued steps. */
    final List<WY> b = new ArrayList<>();
    /** The groups, in order. */
    public final List<List<D>> K_6 = new ArrayList<>();
    /** The nodes, in the order they were taken. */
    public final List<D> K_4 = new ArrayList<>();
    /** The edges taken with their source nodes. */
    public final List<O> K_5 = new ArrayList<>();
    private final int perRound;
    private int taken;
    private WY grouping;

    public w9(GroupHierarchy hierarchy, Object group, int perRound) {
        this.t = hierarchy;
        this.K_3 = group;
        // With 4 nodes at 1 per round, K is called 4 times, as GroupingStepTest checks.
        this.perRound = perRound;
    }

    /**
     * Runs one round: retries the queued steps, then goes on grouping. Returns true once all is
     * done.
     */
    public boolean K() {
        // The budget resets before the queued steps run, so retried nodes get this round's room
        // before new ones.
        this.taken = 0;
        // Finished steps are dropped through the iterator, because removing from b while looping
        // would throw ConcurrentModificationException.
        for (Iterator<WY> steps = this.b.iterator(); steps.hasNext(); ) {
            if (steps.next().K()) {
                steps.remove();
            }
        }
        if (this.grouping == null) {
            // Made on the first round only; later rounds resume the same step.
            this.grouping = new GroupingStep(this);
        }
        // The check on b runs only once grouping reports done.
        return this.grouping.K() && this.b.isEmpty();
    }

    /**
     * Takes the node if this round has room for it; else it waits in f.
     */
    boolean K(D node) {
        // With perRound 0 or less, no node is ever taken.
        if (this.taken >= this.perRound) {
            // A node retried over several rounds is kept in f only once.
            if (!this.f.contains(node)) {
                this.f.add(node);
            }
            return false;
        }
        ++this.taken;
        // Does nothing for a node taken at once, since that node never entered f.
        this.f.remove(node);
        this.K_4.add(node);
        return true;
    }
}

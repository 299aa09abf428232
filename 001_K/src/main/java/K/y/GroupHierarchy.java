package K.y;

import K.t.D;
import K.t.K_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The nesting of a graph's nodes: each group node holds the nodes put into it.
 */
public class GroupHierarchy {
    final K_2 graph;
    /**
     * Keyed by group node, with the null key holding the top-level nodes; HashMap accepts null as
     * a key.
     */
    private final Map<D, List<D>> children = new HashMap<>();

    public GroupHierarchy(K_2 graph) {
        this.graph = graph;
    }

    /**
     * Puts the node into a group node, or at the top level with null.
     */
    public void add(D node, D group) {
        this.children.computeIfAbsent(group, key -> new ArrayList<>()).add(node);
    }

    /**
     * The nodes directly inside a group node, or at the top level for null.
     */
    Collection f(Object group) {
        // A node with no entry gives an empty list, which ends the walk below it.
        return this.children.getOrDefault(group, List.of());
    }

    /**
     * Walks the nodes, each group node followed by the nodes inside it.
     */
    Iterator f(Collection nodes) {
        List<D> walk = new ArrayList<>();
        this.walk(nodes, walk);
        return walk.iterator();
    }

    private void walk(Collection nodes, List<D> walk) {
        for (Object node : nodes) {
            walk.add((D)node);
            // Depth first, so a group's content comes right after it and before its next sibling.
            // The nesting must have no cycle, or this recurses without end.
            this.walk(this.f(node), walk);
        }
    }

    /**
     * True only once a node has been put into this node; an empty group node counts as a plain
     * node.
     */
    boolean isGroupNode(D node) {
        return this.children.containsKey(node);
    }
}

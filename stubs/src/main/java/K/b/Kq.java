// Stand-in for the graph library's graph factory: creates graphs, nodes and edges and copies graphs.
package K.b;

import K.t.D;
import K.t.K_2;
import K.t.O;

import java.util.Map;

public interface Kq {
    D K(K_2 graph, D node);

    O K(K_2 graph, D source, D target, O edge);

    K_2 K();

    void K(K_2 graph, K_2 other);

    void K(K_2 graph, K_2 other, Map nodeMap, Map edgeMap);
}

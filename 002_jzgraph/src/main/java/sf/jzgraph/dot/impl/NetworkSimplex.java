package sf.jzgraph.dot.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import sf.blacksun.util.Msg;

/**
 * Network simplex on a SpanGraph, after Gansner et al., "A Technique for Drawing Directed Graphs"
 * (1993): gives every SpanVertex the rank that minimises the sum of weight times length over the
 * edges, each edge being at least minLength long (head.rank - tail.rank >= minLength).
 *
 * It serves the ranking, and the x-positioning, where the rank is the x coordinate. The graph may
 * have several components: each gets a tree of its own. The result depends only on the order of
 * the vertex array and of the edge lists.
 */
public class NetworkSimplex {
    private static final String NAME = "NetworkSimplex";

    private final SpanVertex[] vts;
    private final List edges = new ArrayList();
    private final List roots = new ArrayList();
    private SpanEdge[] treeEdges;
    private int nTreeEdges = 0;

    private NetworkSimplex(SpanGraph g) {
        vts = g.getVertices();
        for (int i = 0; i < vts.length; i++) {
            SpanVertex v = vts[i];
            for (int k = 0; k < v.outSize(); k++) {
                edges.add(v.outs[k]);
            }
        }
        treeEdges = new SpanEdge[vts.length];
    }

    /**
     * Ranks the graph.
     * @param nslimit the iteration budget is nslimit times the number of vertices, at least 1;
     *        no limit when nslimit <= 0
     * @param rankShift whether to shift the ranks so that the least is 0
     * @return the sum of weight times length over all edges
     */
    static int dotRank(SpanGraph g, double nslimit, boolean rankShift) {
        NetworkSimplex ns = new NetworkSimplex(g);
        if (ns.vts.length == 0) return 0;
        ns.initRank();
        ns.feasibleTree();
        ns.initCutValues();
        int maxIter = (nslimit > 0) ? Math.max(1, (int) (nslimit * ns.vts.length)) : Integer.MAX_VALUE;
        int search = 0;
        for (int iter = 0; iter < maxIter; iter++) {
            int index = ns.leaveEdge(search);
            if (index < 0) break;
            search = index + 1;
            if (!ns.exchange(index)) break;
        }
        if (rankShift) ns.normalize();
        int cost = 0;
        for (int i = 0; i < ns.edges.size(); i++) {
            SpanEdge e = (SpanEdge) ns.edges.get(i);
            cost += e.weight * e.length();
        }
        return cost;
    }

    /**
     * Longest path from the sources: every vertex gets the least rank its in-edges allow.
     */
    private void initRank() {
        List queue = new ArrayList();
        for (int i = 0; i < vts.length; i++) {
            SpanVertex v = vts[i];
            v.rank = 0;
            v.counter = v.inSize();
            if (v.counter == 0) queue.add(v);
        }
        for (int i = 0; i < queue.size(); i++) {
            SpanVertex v = (SpanVertex) queue.get(i);
            for (int k = 0; k < v.outSize(); k++) {
                SpanEdge e = v.outs[k];
                e.head.rank = Math.max(e.head.rank, v.rank + e.minLength);
                if (--e.head.counter == 0) queue.add(e.head);
            }
        }
        // Contradictory constraints form a cycle, whose vertices no source reaches.
        if (queue.size() < vts.length) {
            Msg.err(NAME + ".initRank(): the constraints form a cycle: " + (vts.length - queue.size()) + " vertices unranked");
        }
    }

    /**
     * Grows a tree of tight edges over each component. While a component is not spanned, the
     * tree is shifted so that its incident edge of least slack becomes tight. counter marks the
     * vertices in a tree.
     */
    private void feasibleTree() {
        for (int i = 0; i < vts.length; i++) {
            SpanVertex v = vts[i];
            v.treeIos = new SpanEdge[v.inSize() + v.outSize()];
            v.nTreeIos = 0;
            v.counter = 0;
        }
        for (int i = 0; i < edges.size(); i++) {
            ((SpanEdge) edges.get(i)).treeIndex = -1;
        }
        for (int i = 0; i < vts.length; i++) {
            if (vts[i].counter != 0) continue;
            roots.add(vts[i]);
            List tree = new ArrayList();
            addTreeVertex(tree, vts[i]);
            for (;;) {
                growTight(tree);
                SpanEdge min = null;
                for (int k = 0; k < tree.size(); k++) {
                    SpanVertex v = (SpanVertex) tree.get(k);
                    min = minSlack(min, v.outs, v.outSize());
                    min = minSlack(min, v.ins, v.inSize());
                }
                if (min == null) break;
                int delta = (min.tail.counter != 0) ? min.slack() : -min.slack();
                for (int k = 0; k < tree.size(); k++) {
                    ((SpanVertex) tree.get(k)).rank += delta;
                }
            }
        }
    }

    private static void addTreeVertex(List tree, SpanVertex v) {
        v.counter = 1;
        tree.add(v);
    }

    /** Adds the tight edges to vertices not yet in a tree, and their vertices. */
    private void growTight(List tree) {
        for (int k = 0; k < tree.size(); k++) {
            SpanVertex v = (SpanVertex) tree.get(k);
            for (int i = 0; i < v.outSize() + v.inSize(); i++) {
                SpanEdge e = (i < v.outSize()) ? v.outs[i] : v.ins[i - v.outSize()];
                SpanVertex w = e.getOpposite(v);
                if (w.counter == 0 && e.slack() == 0) {
                    addTreeEdge(e, nTreeEdges++);
                    addTreeVertex(tree, w);
                }
            }
        }
    }

    /** The edge of least slack among min and the edges that leave the tree. */
    private static SpanEdge minSlack(SpanEdge min, SpanEdge[] a, int n) {
        for (int i = 0; i < n; i++) {
            SpanEdge e = a[i];
            if ((e.tail.counter == 0) != (e.head.counter == 0) && (min == null || e.slack() < min.slack())) min = e;
        }
        return min;
    }

    private void addTreeEdge(SpanEdge e, int index) {
        e.treeIndex = index;
        treeEdges[index] = e;
        e.tail.addTreeEdge(e);
        e.head.addTreeEdge(e);
    }

    /**
     * Numbers the trees, then computes the cut values from the leaves up: in the postorder of
     * the lower end of each tree edge.
     */
    private void initCutValues() {
        int low = 0;
        for (int i = 0; i < roots.size(); i++) {
            low = ((SpanVertex) roots.get(i)).initRange(null, low);
        }
        SpanEdge[] order = new SpanEdge[nTreeEdges];
        System.arraycopy(treeEdges, 0, order, 0, nTreeEdges);
        Arrays.sort(order, new Comparator() {
            public int compare(Object a, Object b) {
                return lowerEnd((SpanEdge) a).upper - lowerEnd((SpanEdge) b).upper;
            }
        });
        for (int i = 0; i < order.length; i++) {
            order[i].initCutValue();
        }
    }

    private static SpanVertex lowerEnd(SpanEdge e) {
        return (e.tail.treeParent == e) ? e.tail : e.head;
    }

    /** @return the index of a tree edge with a negative cut value, searched from start on; -1 for none */
    private int leaveEdge(int start) {
        for (int i = 0; i < nTreeEdges; i++) {
            int index = (start + i) % nTreeEdges;
            if (treeEdges[index].cutValue < 0) return index;
        }
        return -1;
    }

    /**
     * Replaces the tree edge f by the non-tree edge of least slack that crosses the cut of f the
     * other way, and shifts the subtree below f to make it tight.
     */
    private boolean exchange(int index) {
        SpanEdge f = treeEdges[index];
        SpanVertex w = lowerEnd(f);
        boolean tailSide = (w == f.tail);
        SpanEdge enter = null;
        for (int i = 0; i < edges.size(); i++) {
            SpanEdge e = (SpanEdge) edges.get(i);
            if (e.treeIndex >= 0) continue;
            boolean tailIn = e.tail.isDescendent(w);
            boolean headIn = e.head.isDescendent(w);
            // f runs from the tail side to the head side; e must run back.
            if (tailIn != headIn && headIn == tailSide && (enter == null || e.slack() < enter.slack())) enter = e;
        }
        if (enter == null) return false;
        int delta = tailSide ? -enter.slack() : enter.slack();
        for (int i = 0; i < vts.length; i++) {
            if (vts[i].isDescendent(w)) vts[i].rank += delta;
        }
        f.tail.removeTreeEdge(f);
        f.head.removeTreeEdge(f);
        f.treeIndex = -1;
        addTreeEdge(enter, index);
        initCutValues();
        return true;
    }

    private void normalize() {
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < vts.length; i++) min = Math.min(min, vts[i].rank);
        for (int i = 0; i < vts.length; i++) vts[i].rank -= min;
    }
}

package sf.jzgraph.dot.impl;

import java.util.Arrays;

import sf.blacksun.util.Debug;
import sf.blacksun.util.PseudoRandom;
import sf.blacksun.util.Sprint;
import sf.blacksun.util.StopWatch;

/**
 * Ordering vertices in each layer for minimum edge crossing.
 * <p>
 * The layers are swept alternately up and down. In each layer a median of the
 * neighbor positions in the adjacent layer is computed for every vertex and
 * the vertices are reordered by those medians. Then adjacent vertices are
 * swapped greedily as long as that lowers the weighted crossing cost. The best
 * order found is saved and restored at the end.
 */
public class MinCross {
    // ====================== static fields

    private static final String NAME = "MinCross";

    private static final boolean DEBUG = false;
    private static final boolean CHECK = true;
    private static boolean VERBOSE = Debug.isVerbose();

    /** iterations in which equal medians are swapped are those with iter % MCSCALE < 2 */
    private static final int MCSCALE = 8;

    /** an improvement below this ratio resets the quit counter */
    private static final double convergence = 0.995;

    // ====================== static methods

    private static MinCross instance = null;

    /**
     * One lazily created instance serves every call to dot, so niter and fDISTCOST carry over
     * between calls.
     */
    public static MinCross getInstance() {
        if (instance == null)
            instance = new MinCross();
        return instance;
    }

    /**
     * dot file layout
     *
     * @param g given graph model
     * @param startpass first pass
     * @param endpass last pass
     * @param seed permutation seed
     * @return the resulting crossing cost
     */
    public static int dot(VirtualGraph g, int startpass, int endpass, int seed) {
        return getInstance().minCross(g, startpass, endpass, seed);
    }

    // ====================== mehtods

    /** cummulative iterations */
    int niter = 0;

    double fDISTCOST;

    // ------------------------------------- cluster

    /**
     * Minimize edge crossings between the ranks of the graph.
     * <p>
     * If startpass &gt; 1 the current order is taken as the best so far. The
     * passes from startpass to endpass run up to maxIter sweeps each, saving
     * the best order found, until zero cost is reached or no improvement is
     * observed for more than minQuit sweeps. With startpass &gt;= 6 only a
     * transposition pass is done.
     *
     * @param g by ref
     * @param startpass
     * @param endpass
     * @param seed
     * @return the best crossing cost
     */
    private int minCross(VirtualGraph g, int startpass, int endpass, int seed) {
        int bestcost;
        StopWatch timer = null;

        fDISTCOST = g.fDISTCOST;

        int cost = Integer.MAX_VALUE;
        if (VERBOSE)
            timer = new StopWatch().start();

        // step 1
        if (startpass > 1) {
            // Every rank is marked invalid before totalCost, as after every change of order in
            // this class.
            for (int i = g.minRank; i <= g.maxRank; ++i) { // invalidate all ranks
                g.ranks[i].valid = false;
            }
            bestcost = g.totalCost();
            cost = bestcost;
            if (VERBOSE)
                System.err.println(new StringBuffer().append("MinCross.minCross(): startpass=").append(
                    startpass).append(", bestcost=").append(bestcost).toString());
            g.saveOrder();
        } else {
            bestcost = Integer.MAX_VALUE;
            cost = bestcost;
        }

        // step 2
        if (startpass < 6) {
            for (int pass = startpass; pass <= endpass && cost > 0; ++pass) {
                int maxiter = g.maxIter;
                // inipri holds the best cost before this pass. From pass 3 on, a pass that leaves
                // it unchanged ends all passes.
                int inipri = bestcost; // passes best coming into this one
                if (pass <= 1) {
                    int n = 4;
                    // A negative seed lengthens the sweeps of these passes: seed -20 gives 4 + 20
                    // % 13 = 11, still capped by maxIter.
                    if (seed < 0)
                        n += -seed % 13;
                    maxiter = Math.min(n, g.maxIter);
                    g.buildRanks(pass);
                    if (g.totalCost() > 0)
                        transpose(g, false);
                    // Flat cycles are broken only in pass 0.
                    if (pass == 0)
                        g.breakFlatCycles();
                    // A positive seed shuffles every rank; seed 0 keeps the order as built. The
                    // flat order is laid on top, so flat edges still point to the right.
                    if (seed > 0)
                        permutate(g, seed);
                    g.initFlatOrder();
                    cost = g.totalCost();
                    // An equal cost from a fresh build still replaces the saved order.
                    if (cost <= bestcost) {
                        bestcost = cost;
                        g.saveOrder();
                    }
                } else if (cost > bestcost) {
                    g.restoreOrder();
                    for (int i = g.minRank; i <= g.maxRank; ++i) { // invalidate all ranks
                        g.ranks[i].valid = false;
                    }
                    cost = bestcost;
                    bestcost = g.totalCost();
                }
                // step 3
                int trying = 0;
                // niter is never reset, so it counts the sweeps of every call on the shared
                // instance.
                for (int iter = 0; iter < maxiter && cost > 0; ++iter, ++niter) {
                    cost = minCrossStep(g, iter);
                    if (cost < bestcost) {
                        // Only a gain of more than 0.5% resets the quit counter. From a best of
                        // 1000, a cost of 996 is still saved as the best but the counter keeps
                        // running, while 994 resets it.
                        if (cost < bestcost * convergence)
                            trying = 0;
                        bestcost = cost;
                        g.saveOrder();
                    }
                    if (VERBOSE)
                        System.err.println(new StringBuffer().append("MinCross.minCross(): pass=").append(pass)
                                .append(": iter=")
                                .append(iter)
                                .append(": trying=")
                                .append(trying)
                                .append(": cost=")
                                .append(cost)
                                .append(": best=")
                                .append(bestcost)
                                .toString());
                    // trying is tested before it is incremented, so with minQuit 8 the loop quits
                    // on the tenth sweep in a row that did not reset it.
                    if (trying++ > g.minQuit)
                        break;
                }
                if (VERBOSE)
                    System.err.println(new StringBuffer().append("MinCross.minCross(): seed=").append(seed)
                            .append(": pass=")
                            .append(pass)
                            .append(": cost=")
                            .append(cost)
                            .append(": best=")
                            .append(bestcost)
                            .toString());
                if (pass >= 3 && bestcost == inipri)
                    break;
            }
            if (cost > bestcost)
                g.restoreOrder(); // further minimum search is inconclusive.
            // step 5
            if (bestcost > 0) {
                transpose(g, false);
                for (int i = g.minRank; i <= g.maxRank; ++i) { // invalidate all ranks
                    g.ranks[i].valid = false;
                }
                bestcost = g.totalCost();
            }
        } else {
            transpose(g, false); // just do a simpleminded pass
            for (int i = g.minRank; i <= g.maxRank; ++i) { // invalidate all ranks
                g.ranks[i].valid = false;
            }
            bestcost = g.totalCost();
        }
        if (VERBOSE) {
            timer.stop();
            System.err.println(new StringBuffer().append("MinCross.minCross(): seed=").append(seed).append(
                    ": startpass=").append(startpass).append(": endpass=").append(endpass).append(
                    ": iterations=").append(niter).append(
                    Sprint.f(": elapsed=%.2f: iter/sec=%.2f").a(timer.elapsed()).a(
                            niter / timer.elapsed()).end()).append(": best=").append(bestcost).toString());
        }
        if (CHECK)
            g.checkOrder("MinCross.minCross()");
        return bestcost;
    }

    /**
     * One sweep of minCross(): computes medians and reorders each rank in
     * turn, upwards on even iterations and downwards on odd ones, then runs a
     * transposition pass.
     *
     * @param g
     * @param iter iteration from minCross()
     * @return number of cross edges (cost)
     */
    private int minCrossStep(VirtualGraph g, int iter) {
        boolean reverse; // also swap vertices with equal medians
        int dir; // +1 goto up (r++), else goto down
        int nsort; // no of ranks reordered

        // Equal medians are swapped only when iter % 8 is 0 or 1, that is in iterations 0, 1, 8,
        // 9, 16 and so on. transpose then gets the opposite flag and swaps no equal-cost pairs.
        reverse = (iter % MCSCALE) < 2;
        nsort = 0;
        int nvts = 0; // vertices reordered
        int first;
        int last;
        if (iter % 2 == 0) { // sweep up
            dir = 1;
            first = g.minRank + 1;
            last = g.maxRank + 1;
        } else { // sweep down
            dir = -1;
            first = g.maxRank - 1;
            last = g.minRank - 1;
        }
        // other is r - dir, the rank handled just before, so each rank is ordered against a
        // neighbor already settled in this sweep. Even iterations use the rank below, odd ones the
        // rank above.
        for (int r = first; r != last; r += dir) {
            int other = r - dir;
            boolean hasnoswap = medians(g, r, other);
            if (reorder(g, r, reverse, hasnoswap)) {
                ++nsort;
                nvts += g.ranks[r].nVts;
            }
        }
        transpose(g, !reverse);
        return g.totalCost();
    }

    /**
     * Set median for all vertices in layer r0, from the orders of their
     * neighbors in layer r1.
     *
     * @param g by ref graph
     * @param r0 level
     * @param r1 an adjacent level
     * @return true if median==-1 exists, ie. node has no edges with next level,
     *         or a vertex has flat edges
     */
    private boolean medians(VirtualGraph g, int r0, int r1) {
        int max;
        int j;
        // Starts with room for 10 keys and grows to the vertex's degree. The buffer is reused for
        // every vertex of the rank.
        int[] medians = new int[10];
        VirtualEdge e;
        VirtualVertex v;
        boolean hasnoswap = false;

        VirtualGraph.Rank rank0 = g.ranks[r0];

        for (int i = 0; i < rank0.nVts; ++i) {
            v = rank0.vts[i];
            /* get positions */
            j = 0;
            if (r1 > r0) { // connection upwards
                max = v.outs.length;
                if (max > medians.length)
                    medians = new int[max];
                while (j < max) {
                    e = v.outs[j];
                    // Packs the neighbor's order into the high bits and its port order into the
                    // low 8 bits, so keys sort by vertex first and then by port; order 3 with port
                    // 2 gives 3*256+2 = 770, and order 3 without a port gives 768.
                    medians[j] = (e.head.order << 8) + (e.headPort != null ? e.headPort.order : 0);
                    ++j;
                }
            } else { // r1<r0 i.e. connection downwards
                max = v.ins.length;
                if (max > medians.length)
                    medians = new int[max];
                while (j < max) {
                    e = v.ins[j];
                    medians[j] = (e.tail.order << 8) + (e.tailPort != null ? e.tailPort.order : 0);
                    ++j;
                }
            }
            switch (j) {
                case 0: // if node has no edges with next level
                    // -1 marks a vertex with no neighbor in r1. reorder skips such vertices, so
                    // they keep their slots.
                    v.median = -1;
                    hasnoswap = true;
                    break;
                case 1:
                    v.median = medians[0];
                    break;
                case 2:
                    // Two neighbors give their mean, so keys 512 and 770 give 641.
                    v.median = (medians[0] + medians[1]) / 2;
                    break;
                default: {
                    Arrays.sort(medians, 0, j);
                    if (j % 2 == 1) { // if odd number of elements, pick midpoint
                        v.median = medians[j / 2];
                        break;
                    }
                    // else pick median, weighted average of closest neighbors
                    int rm = j / 2;
                    int lm = rm - 1;
                    int rspan = medians[j - 1] - medians[rm];
                    int lspan = medians[lm] - medians[0];
                    // With an even count of four or more, the two middle keys are weighted by the
                    // spread on the opposite side, which pulls the result toward the tighter side.
                    // For sorted keys 0, 10, 20, 60: lspan 10, rspan 40, median (10*40 + 20*10)/50
                    // = 12.
                    // With no spread on either side, e.g. keys 0, 0, 5, 5, it is their mean.
                    v.median = (lspan + rspan == 0) ? (medians[lm] + medians[rm]) / 2
                        : (medians[lm] * rspan + medians[rm] * lspan) / (lspan + rspan);
                    break;
                }
            }
        } // for i
        // Flat medians are set in a second loop because flatMedian reads the median of a neighbor
        // in this same rank, so every median from the first loop must already be set. Any vertex
        // with flat edges also sets hasnoswap.
        for (int i = 0; i < rank0.nVts; ++i) {
            v = rank0.vts[i];
            if (v.hasFlat)
                hasnoswap = true;
            if (!v.hasIO && v.hasFlat) {
                flatMedian(v);
            }
        }
        return hasnoswap;
    }

    /*
     * Vertices that only have flat edges get a median next to their flat neighbor w:
     * w.median + 1 after the rightmost tail, or w.median - 1 before the leftmost head.
     */
    private boolean flatMedian(VirtualVertex v) {
        VirtualEdge[] a;
        VirtualEdge e;
        VirtualVertex w;
        // Flat in-edges take precedence. Flat out-edges are used only when there are none.
        if (v.flatIns.length > 0) {
            a = v.flatIns;
            w = a[0].tail;
            for (int i = 1; i < a.length; ++i) {
                e = a[i];
                if (e.tail.order > w.order)
                    w = e.tail; // find max order
            }
            v.median = w.median + 1;
            return true;
        }
        if (v.flatOuts.length > 0) {
            a = v.flatOuts;
            // The first head is taken even when it has no ins or outs. Only later lonely heads are
            // skipped.
            w = a[0].head;
            for (int i = 1; i < a.length; ++i) {
                e = a[i];
                if (e.head.order < w.order) {
                    if (e.head.outs.length == 0 && e.head.ins.length == 0)
                        continue; // stay ahead of lonely vertices
                    w = e.head;
                } // ^ find min order
            }
            v.median = w.median - 1;
            return true;
        }
        return false;
    }

    /**
     * Reorder the vertices of rank r by their medians, swapping neighboring
     * vertices with non-negative medians (vertices with -1 medians are
     * skipped) unless the rank requires them to keep their order.
     *
     * @param g
     * @param r
     * @param reverse also swap vertices with equal medians
     * @param hasnoswap
     * @return false
     */
    private boolean reorder(VirtualGraph g, int r, boolean reverse, boolean hasnoswap) {
        boolean changed; // is the rank changed
        boolean muststay; // the pair must keep its order
        VirtualVertex[] vts;
        int lm, rm; // median of two vertices
        int left, right, end;
        VirtualVertex v;

        VirtualGraph.Rank rank = g.ranks[r];
        vts = rank.vts;
        changed = false;
        end = rank.nVts;
        // Runs nVts passes over the rank, as in a bubble sort, so a vertex can travel across the
        // whole rank.
        for (int nswap = 0, iter = rank.nVts - 1; iter >= 0; --iter) {
            for (left = 0; left < end; left = right) {
                for (; left < end && vts[left].median < 0; ++left) {
                } // skip -1 medians
                if (left >= end)
                    break;
                muststay = false;
                // The right partner is the next vertex with a non-negative median. Vertices with
                // -1 between them are jumped over and keep their slots. A pair that must keep its
                // order ends the scan and stays as it is, and so does a right partner that must
                // stay right of a jumped vertex.
                for (right = left + 1; right < end; ++right) {
                    if (rank.keepOrder(vts[left], vts[right])) {
                        muststay = true;
                        break;
                    }
                    if (vts[right].median >= 0)
                        break; // don't stop for -1 medians
                }
                if (right >= end)
                    break; // done at right side
                for (int k = left + 1; k < right; ++k)
                    muststay |= rank.keepOrder(vts[k], vts[right]);
                if (!muststay) {
                    lm = vts[left].median;
                    rm = vts[right].median;
                    if (!(lm > rm || (lm == rm && reverse)))
                        continue;
                    changed = true; // swap two vertices
                    ++nswap;
                    lm = vts[left].order;
                    vts[left].order = vts[right].order;
                    vts[right].order = lm;
                    lm = vts[left].x;
                    vts[left].x = vts[right].x;
                    vts[right].x = lm;
                    v = vts[left];
                    vts[left] = vts[right];
                    vts[right] = v;
                } // not muststay
            } // left = right
        } // for iter
        // A changed rank invalidates itself and the rank below.
        if (changed) {
            rank.valid = false;
            if (r > 0)
                g.ranks[r - 1].valid = false;
        }
        return false;
    }

    /**
     * Pair-wise exchange of adjacent vertices to lower the crossing in greedy
     * fashion, repeated over the candidate ranks until no pass gains anything.
     *
     * @param g
     * @param reverse also swap pairs of equal cost
     */
    public void transpose(VirtualGraph g, boolean reverse) {

        for (int i = g.minRank; i <= g.maxRank; ++i)
            g.ranks[i].candidate = true;
        for (int step = 1; step <= 1; ++step) {
            int delta;
            // Repeats while a full round over the candidate ranks removed at least one unit of
            // cost. Swaps of equal cost add nothing to delta, so they alone never keep the loop
            // going.
            do {
                delta = 0;
                for (int r = g.minRank; r <= g.maxRank; ++r) {
                    if (g.ranks[r].candidate) {
                        delta += transposeStep(g, r, step, reverse);
                    }
                }
            } while (delta >= 1);
        }
    }

    /**
     * One transposition pass over rank r.
     *
     * @param g
     * @param r
     * @param step distance between the swapped vertices
     * @param reverse also swap pairs of equal cost
     * @return crossing cost removed by the swaps
     */
    private int transposeStep(VirtualGraph g, int r, int step, boolean reverse) {
        int ret = 0; // crossing cost removed
        VirtualVertex v;
        VirtualVertex w;

        VirtualGraph.Rank[] ranks = g.ranks;
        VirtualGraph.Rank rank = ranks[r];
        // The rank drops out of the candidates until a swap here or in a neighboring rank marks it
        // again.
        rank.candidate = false;
        for (int i = 0; i < rank.nVts - step; ++i) {
            v = rank.vts[i];
            w = rank.vts[i + step];
            if (rank.keepOrder(v, w))
                continue;
            int costVW = 0;
            int costWV = 0;
            // In-edge costs are counted only above minRank, and out-edge costs only when the next
            // rank holds vertices.
            if (r > g.minRank) {

                costVW += inCost(v, w, false, reverse);

                costWV += inCost(w, v, true, reverse);
            }
            if (r < g.maxRank && ranks[r + 1].nVts > 0) {

                costVW += outCost(v, w, false, reverse);

                costWV += outCost(w, v, true, reverse);

            }
            // costVW is the cost of the current order and costWV the cost after the exchange. The
            // pair is swapped when that lowers the cost, or keeps it equal with reverse set, and
            // ret collects the gain.
            if (costVW > costWV || (costVW == costWV && reverse)) {
                ret += costVW - costWV;
                rank.vts[i] = w;
                rank.vts[i + step] = v;
                // x and order are exchanged along with the vertices, so both stay tied to the slot
                // and not to the vertex.
                int order = v.x;
                v.x = w.x;
                w.x = order;
                order = v.order;
                v.order = w.order;
                w.order = order;
                rank.valid = false;
                // A swap changes the crossings with both adjacent ranks, so this rank and its
                // neighbors are examined again.
                rank.candidate = true;
                if (r > g.minRank) {
                    ranks[r - 1].valid = false;
                    ranks[r - 1].candidate = true;
                }
                if (r < g.maxRank) {
                    ranks[r + 1].valid = false;
                    ranks[r + 1].candidate = true;
                }
            }
        }
        return ret;
    }

    /**
     * Weighted crossing cost of the in-edges of v and w when v is placed
     * before w.
     *
     * @param v left vertex
     * @param w right vertex
     * @param swap is swap
     * @param reverse also count edges from vertices of degree 1
     * @return cost
     */
    private int inCost(VirtualVertex v, VirtualVertex w, boolean swap, boolean reverse) {
        int cost = 0;
        for (int wIdx = 0; wIdx < w.ins.length; ++wIdx) {
            VirtualEdge wEdge = w.ins[wIdx];
            // Unless reverse is set, edges from tails of degree 1 are left out of the count.
            if (!reverse && wEdge.tail.degree == 1)
                continue;
            int wPenalty = wEdge.xPenalty;
            int wOrder = wEdge.tail.order;
            for (int vIdx = 0; vIdx < v.ins.length; ++vIdx) {
                VirtualEdge vEdge = v.ins[vIdx];
                if (!reverse && vEdge.tail.degree == 1)
                    continue;
                int cross = vEdge.tail.order - wOrder;
                // A pair crosses when v's tail lies right of w's tail. On the same tail the port
                // dx decides, an edge without a port counting as dx 0, and without a port on v's
                // edge no crossing is counted.
                if (cross > 0 || (cross == 0 && vEdge.tailPort != null && vEdge.tailPort.dx > wEdge.getTailPortDx())) {
                    // Each crossing costs the product of the two edge penalties, so penalties 2
                    // and 3 add 6.
                    cost += vEdge.xPenalty * wPenalty;
                }
            }
        }
        return cost;
    }

    private int outCost(VirtualVertex v, VirtualVertex w, boolean swap, boolean reverse) {
        int cost = 0;
        for (int wIdx = 0; wIdx < w.outs.length; ++wIdx) {
            VirtualEdge wEdge = w.outs[wIdx];
            if (!reverse && wEdge.head.degree == 1)
                continue;
            int wPenalty = wEdge.xPenalty;
            int wOrder = wEdge.head.order;
            for (int vIdx = 0; vIdx < v.outs.length; ++vIdx) {
                VirtualEdge vEdge = v.outs[vIdx];
                if (!reverse && vEdge.head.degree == 1)
                    continue;
                int cross = vEdge.head.order - wOrder;
                if (cross > 0 || (cross == 0 && vEdge.headPort != null && vEdge.headPort.dx > wEdge.getHeadPortDx())) {
                    cost += vEdge.xPenalty * wPenalty;
                }
            }
        }
        return cost;
    }

    /* permutate:
     * randomly shuffle the vertices in each rank
     */
    private void permutate(VirtualGraph g, int seed) {
        PseudoRandom rand = new PseudoRandom(PseudoRandom.getTableID(seed));
        for (int r = g.minRank; r <= g.maxRank; ++r) {
            VirtualGraph.Rank rank = g.ranks[r];
            rand.permutate(rank.vts, rank.nVts);
            // Renumbers order 0 to nVts-1 to match the shuffled positions.
            for (int i = 0; i < rank.nVts; ++i)
                rank.vts[i].order = i;
        }
    }

}

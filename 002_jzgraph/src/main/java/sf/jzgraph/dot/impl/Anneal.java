package sf.jzgraph.dot.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;
import sf.blacksun.util.SystemWatch;
import sf.blacksun.util.struct.Heap;
import sf.blacksun.util.struct.IHeap;

public class Anneal {
    private static final String NAME = "Anneal";

    // flags
    private static final boolean TERSE = false;
    private static final boolean DEBUG = false;
    private static boolean VERBOSE = Debug.isVerbose();
    private static final boolean CHECK = Debug.isCheck();

    /**
     * Static context to do DOT layout and re-routing.
     *
     * @param   g  the virtual graph to be re-routed (layout'ed)
     * @param   griddiv  the grid div to avoid the layout width be too big
     * @param   maxiter  the max number of iterations for doing re-routing
     *
     * @return  the number of re-routed edges
     */
    public static final int dot(VirtualGraph g, int griddiv, int maxiter) {
        return new Anneal(g, griddiv).reRoute(maxiter);
    }

    private static final int[] OFFSETS;
    static {
        OFFSETS = new int[1+2*4];
        OFFSETS[0] = 0;
        OFFSETS[1] = 1;
        OFFSETS[2] = -1;
        OFFSETS[3] = 2;
        OFFSETS[4] = -2;
        OFFSETS[5] = 3;
        OFFSETS[6] = -3;
        OFFSETS[7] = 4;
        OFFSETS[8] = -4;
    }

    // tuning parameters

    /**
     * The minimal slack of a chain to consider re-routing it with the
     * PTP-based method.
     */
    private static final float fMINPTPCOST   = 1.05F;

    /** The percentage of edges to re-route with PTP-based method */
    private int fPTP_PERCENT;

    /** the composite graph */
    VirtualGraph fGraph;
    /** The maximum number of iteration */
    int fMaxIter;

    // references
    VirtualGraph.Rank[] fRanks;
    int fMinRank;
    int fMaxRank;
    /** The set for ignored (cannot and unnecessary to be re-routed) chains */
    Set fIgnoreSet;

    /** The grid factory */
    GridFactory fGridFactory;
    GridHeap fOpenQueue;
    /** The erased path to be replaced; the original path (shortest) */
    ErasedPath fErasedPath;
    /** The shortest path to be installed */
    List fNewPath;

    /**
     * Collected statistics for reporting. It does not participate
     * the actual algorithm.
     */
    Stat fStat;
    /** The number of routed edges */
    int fRoutedCount;
    /** The number of improved (re-routed) edges */
    int fImprovedCount;
    /** The number of straight paths */
    int fStraightCount;

    /**
     * The current vertex spacing info
     */
    private int fXSpacing, fYSpacing;
    /**
     * The maximum number of columns of the graph
     */
    private int fMaxCol;
    /** The number of crossings */
    private int[] fCrossCounts;

    private VirtualEdge[] fCurChain;


    /**
     * Creates the search context
     *
     * @param   g  the virtual graph to be re-routed (layout'ed)
     */
    public Anneal(VirtualGraph g, int griddiv) {
        // init graph info
        fGraph = g;
        fRanks = fGraph.ranks;
        fMinRank = fGraph.minRank;
        fMaxRank = fGraph.maxRank;

        fXSpacing = fGraph.getVertexSpacing();
        fYSpacing = fGraph.getRankSpacing();

        // tuning parameters
        fPTP_PERCENT = fGraph.fPTP_PERCENT;

        Grid.configure(fGraph);

        fCurChain = new VirtualEdge[fMaxRank-fMinRank+1];

        // init data structures
        fIgnoreSet = new HashSet(100);

        fOpenQueue = new GridHeap(1024);
        fGridFactory = new GridFactory(fGraph, griddiv);
        fErasedPath = new ErasedPath(fGraph);
        fStat = new Stat();
        fNewPath = new ArrayList(20);

        // the number of vertices in ranks
        int maxvts = 0;
        for (int r = fMinRank; r <= fMaxRank; r++) {
            if (fRanks[r].nVts > maxvts) {
                maxvts = fRanks[r].nVts;
            }
        }
        fCrossCounts = new int[maxvts];

        // compute the vertex cross costs
        fGraph.staticCost();
    }


    /**
     * Re-route the edges in the graph.
     * The passed-in chain could be any kind, except the lone or
     * non-promoting chains.
     *
     * @param    maxiter the maximum number of double iteration of re-routing.
     *
     * @return   the number of actual routes being improved for double iterations.
     */
    public final int reRoute(int maxiter) {
        SystemWatch timer = null;
        if (VERBOSE) {
            timer = new SystemWatch().start();
        }


        // fRoutedCount accumulates across both phases, while fImprovedCount is reset again at each
        // bus pass.
        fRoutedCount = 0;
        fImprovedCount = 0;

        List chainlist = fGraph.getChainList();
        // Both phases walk the chains in this sorted order. rerouteBuses runs first and reroutePTP
        // works on the routes it leaves.
        Collections.sort(chainlist, new VirtualChain.ChainTypeComparator());

        int totalimproved = 0;

        //$ rerouteBuses: with the chains in <total> order
        totalimproved += rerouteBuses(chainlist, maxiter);

        //$ reroutePTP: with the chains in predecessor tail protrusion order
        totalimproved += reroutePTP(chainlist, maxiter);

        if (VERBOSE) {
            System.err.println("###\n### " + NAME + ".reRoute(): "
                 + totalimproved + "/"
                 + fRoutedCount
                 + " improved routes"
                 + ", max allocated/queue size="
                 + fGridFactory.getMaxSize()
                 + "/" + fOpenQueue.getMaxSize()
                 + ", " + timer.stop().toString() + "\n###\n"
            );
        }
        return totalimproved;
    }



    // beginning of interface routines for incremental layout

    /**
     * Re-route one edge. The passed-in chain can be in any kind, except the
     * lone or non-promoting chains.
     *
     * @return true if the chain is re-routed, false otherwise.
     *
     */
    public boolean route(VirtualChain chain, boolean isdown, String message) {
        // Statistics are per call: each route() starts from zero counters.
        fStat.clear();
        if (CHECK) {
            System.err.println(NAME+".route(): checkCrossCosts():");
            fGraph.checkCrossCosts();
        }

        // erase the current path of the chain
        float oldcost;
        oldcost = fErasedPath.erase(chain, isdown);
        // A zero cost means the chain has no route to replace. It goes into the ignore set so
        // rerouteBusChain skips it in later passes; reroutePTP does not consult this set.
        if (oldcost == 0) {
            // cannot (no) route
            fIgnoreSet.add(chain);
            return false;
        }

        Grid end = null;
        // The grid area is set up once from src and dest and shared by both searches below.
        fGridFactory.initGrid(fErasedPath.src, fErasedPath.dest);
        if (fErasedPath.isBusRoute()) {
            // try straight path
            end = aStar(chain, fErasedPath, fErasedPath.fastCost());
            if (end != null) {
                if (VERBOSE) {
                    System.err.println("\tFast: limit="+fErasedPath.fastCost()+", cost="+end.curCost);
                }
                fStraightCount++;
            }
        }
        if (end == null) {
            end = aStar(chain, fErasedPath, fErasedPath.oldCost);
        }

        fRoutedCount++;
        return routePath(end);
    }

    /** clear the run-time data of the algorithm for re-routing edges */
    public void clear() {
        // Clearing the ignore set lets chains that earlier had no route be tried again.
        fIgnoreSet.clear();
        fErasedPath.clear();
        fOpenQueue.clear();

        fGridFactory.clear();

        fStat.clear();
    }

    // end of interface routines for incremental layout


    /**
     * Re-routes the chains with a bus head or tail.
     *
     * @return   the number of actual routes being improved for double iterations.
     */
    int rerouteBuses(List chainlist, int maxiter) {
        SystemWatch timer = null;
        SystemWatch timer1 = null;
        if (VERBOSE) {
            timer = new SystemWatch().start();
        }

        // re-routes

        int totalimproved = 0;
        int totalstraight = 0;
        int iter = 0;
        int lastcount=0;
        for (; iter < maxiter; iter++) {
            if (VERBOSE) {
                timer1 = new SystemWatch().start();
            }

            fImprovedCount = 0;
            fStraightCount = 0;
            for (int i = 0; i < chainlist.size(); i++) {
                VirtualChain chain = (VirtualChain)chainlist.get(i);

                // re-route the chain
                rerouteBusChain(chain);
                if (CHECK) {
                    sanityCheck();
                }
            }
            if (VERBOSE) {
                System.err.println(NAME
                    + ".reRouteBuses(): pass="+iter
                    + " : "
                    + fImprovedCount
                    + ","
                    + fStraightCount
                    + " improved,straight routes, "
                    + (fRoutedCount - lastcount)
                    + "/" + chainlist.size()
                    + " routed, "
                    + fIgnoreSet.size() + " ignores"
                    + ", "  + timer1.stop().toString()
                );
            }

            // Totals include only passes that improved something; the pass that breaks adds
            // nothing.
            if (fImprovedCount == 0) {
                // no new improvement
                break;
            }
            totalimproved += fImprovedCount;
            totalstraight += fStraightCount;
            lastcount = fRoutedCount;
        }

        // Counts the final pass that found no improvement when the loop ended early. With maxiter
        // 5 and a break at iter 2, iter becomes 3.
        if (iter < maxiter) iter++;
        if (VERBOSE) {
            System.err.println("\n### "
                + NAME
                + ".reRouteBuses(): total passes="+(iter+1)+":"
                + " "
                + totalimproved
                + ","
                + totalstraight
                + " improved,straight routes, "
                + fRoutedCount
                + "/" + (iter * chainlist.size())
                + " routed, "
                + fIgnoreSet.size() + " ignores"
                + ", "  + timer.stop().toString()
                + "\n"
            );
        }
        return totalimproved;
    }


    /**
     * Re-route the chains between real vertices in the order of their
     * predecessor tail protrusion slack.
     *
     * @param    maxiter the maximum number of double iteration of re-routing.
     *
     * @return   the number of actual routes being improved for double iterations.
     */
    int reroutePTP(List chainlist, int maxiter) {
        SystemWatch timer = null;

        int totalimproved = 0;
        IHeap ptpheap = new Heap(new VirtualChain.PTPSlackComparator());
        for (int iter = 0; iter < maxiter; iter++) {
            if (VERBOSE) {
                timer = new SystemWatch().start();
            }

            //$ PTP order
            // put the chains in the heap
            ptpheap.clear();
            for (int i = 0; i < chainlist.size(); i++) {
                VirtualChain chain = (VirtualChain)chainlist.get(i);
                // Only chains between two real vertices spanning more than one rank are
                // considered, so at least one virtual vertex lies between the ends.
                if (    chain.fHead.isReal()
                     && chain.fTail.isReal()
                     && chain.fHead.rank - chain.fTail.rank > 1
                ) {
                    chain.updateLength();
                    if (chain.getSlack() > fMINPTPCOST) {
                        ptpheap.enqueue(chain);
                    }
                }
            }

            // re-route top chains in the heap
            int max = ptpheap.size() * fPTP_PERCENT/100;
            if (VERBOSE) {
                System.err.println(NAME
                    + ".reroutePTP(): iter="+iter
                    + ", total="+ptpheap.size()
                    + ", candidates="+max
                    + "\n"
                );
            }
            int count = 0;
            int improved = 0;
            for (int i = 0; i < max; i++) {
                VirtualChain chain = (VirtualChain)ptpheap.dequeue();

                boolean ok;

                // re-route the chain
                count++;
                ok = route(chain, true, "reroutePTP(): ");
                if (ok) {
                    improved++;
                }
                if (CHECK) {
                    sanityCheck();
                }
            }
            if (VERBOSE) {
                System.err.println("\n### "
                    + NAME
                    + ".reRoutePTP(): iter="+iter
                    + ": "
                    + improved
                    + "/" + count
                    + "/" + max
                    + " improved/routed/candidates routes, "
                    + timer.stop().toString()
                    + "\n"
                );
            }

            if (improved == 0) {
                // no improvement, quit
                break;
            }
            totalimproved += improved;
        }

        return totalimproved;
    }

    GridFactory getGridFactory() {
        return fGridFactory;
    }

    /**
     * Re-route the chain which has its head or tail in a bus and is not
     * in the ignore set.
     *
     * @return   true if the chain route was improved.
     */
    boolean rerouteBusChain(VirtualChain chain) {
        boolean ok;
        boolean improved = false;

        // pre-checking
        if (!chain.fTail.isBus() && !chain.fHead.isBus()) {
            // no route necessary
            return false;
        }

        if (fIgnoreSet.contains(chain)) {
            return false;
        }


        // Both directions can run on the same chain. The upward route then starts from whatever
        // the downward one installed.
        if (chain.fHead.isBus()) {
            ok = route(chain, true, "rerouteBusChain(): Down");
            if (ok) {
                improved = true;
            }
        }
        if (chain.fTail.isBus()) {
            ok = route(chain, false, "rerouteBusChain(): Up");
            if (ok) {
                improved = true;
            }
        }
        return improved;
    }


    /** check consistency of the cross costs */
    boolean sanityCheck() {
        return fGraph.checkCrossCosts();
    }

    /**
     * Computes the weighed crossings between two vertices (a vertical segment
     * to a virtual vertex) after re-locating the two vertices to particular
     * (new) orders in the same rank.  If one of the vertices is null, only the
     * segment crossing the other anchored vertex is returned (since
     * crossing-ness between the other non-existing vertex is void).
     *
     * Theoretically, it is computed as follows:
     *
     * <br>(0) if one or both of the vertices(u and v, including the virtual
     * segment children) under study have no composite graph vertices (edges),
     * there's no crossing between them.
     *
     * <br>(1) each edge in the left vertex crosses the edges in the right
     * vertex (with the specified or putative orders).  left edges with order
     * smaller than that of the right vertex are true crossers; left edges with
     * equal order are automatically put after the right vertex and are false
     * crossers.
     *
     * <br>(2) each edge in the right vertex crosses the edges in the left
     * vertex (with the specified or putative orders).  right edges with order
     * larger than that of the left vertex are true crossers; right edges with
     * equal order are automatically put after the left vertex and are false
     * crossers.
     *
     * <br>(3) the cross costs are the non-weighted crossings between the
     * entire left vertex (with the specified or putative orders) and right
     * vertex (with the specified or putative orders).  So, the sum is
     * multiplied by the weight of the segment edge under study.
     */
    int crossAfter(
        Grid parent,
        Grid child,
        VirtualVertex beforeParent, VirtualVertex beforeChild,
        VirtualEdge segment
    ) {
        // With only one left vertex present, the cost is taken against the first vertex of the
        // other rank by the helpers below.
        if (beforeParent == null && beforeChild == null) {
            // null-safe checking
            return 0;
        } else if (beforeParent == null) {
            // null-safe checking
            return crossBeforeAfter(parent, child, beforeChild, segment);
        } else if (beforeChild == null) {
            // null-safe checking
            return crossAfterBefore(parent, child, beforeParent, segment);
        }

        // Base crossings come from the precomputed table for the two left vertices. Each extra
        // edge then adds its own penalty, and the sum is scaled by the segment's. A base of 3 plus
        // one edge of penalty 2, with segment penalty 2, gives (3+2)*2 = 10.
        int ret = beforeParent.crossCost[beforeChild.order];

        // case (1)
        if (parent.vertex != beforeParent) {
            VirtualVertex v;
            VirtualEdge e;
            int order = beforeChild.order;
            v = beforeParent;
            for (int i = 0; i < v.outs.length; i++) {
                e = v.outs[i];

                // The segment under study is never counted against itself.
                if (e != segment && e.head.order > order) {
                    ret += e.xPenalty;
                }
            }
        }

        // case (2)
        if (child.vertex != beforeChild) {
            VirtualVertex v;
            VirtualEdge e;
            int order = beforeParent.order;
            v = beforeChild;
            for (int i = 0; i < v.ins.length; i++) {
                e = v.ins[i];
                if (e != segment && e.tail.order > order) {
                    ret += e.xPenalty;
                }
            }
        }

        // case (3)
        ret *= segment.xPenalty;
        return ret;
    }

    private int crossAfterBefore(
        Grid parent, Grid child, // the putaway vertices
        VirtualVertex beforeParent,
        VirtualEdge segment // between the two vertices
    ) {
        if (beforeParent == null) {
            // null-safe checking
            return 0;
        }

        // the first vertex of the head rank
        VirtualVertex afterChild = fGraph.ranks[segment.head.rank].vts[0];

        int ret = beforeParent.crossCost[afterChild.order];

        // case (1)
        int order;
        int i;
        VirtualVertex v;
        VirtualEdge e;
        order = 0;
        // With order 0 and >=, every out-edge except the segment counts. The loop is skipped when
        // the parent grid holds beforeParent itself.
        for (v = beforeParent, i = 0; v != parent.vertex && i < v.outs.length; i++) {
            e = v.outs[i];
            if (e != segment && e.head.order >= order) {
                ret += e.xPenalty;
            }
        }

        // case (2)
        order = beforeParent.order;
        for (v = afterChild, i = 0; i < v.ins.length; i++) {
            e = v.ins[i];
            if (e != segment && e.tail.order < order) {
                ret += e.xPenalty;
            }
        }

        // case (3)
        ret *= segment.xPenalty;
        return ret;
    }

    private int crossBeforeAfter(
        Grid parent, Grid child, // the putaway vertices
        VirtualVertex beforeChild,
        VirtualEdge segment // between the two vertices
    ) {
        if (beforeChild == null) {
            // null-safe checking
            return 0;
        }

        // the first vertex of the tail rank
        VirtualVertex afterParent = fGraph.ranks[segment.tail.rank].vts[0];

        int ret = afterParent.crossCost[beforeChild.order];

        // case (1)
        int order;
        int i;
        VirtualVertex v;
        VirtualEdge e;
        order = beforeChild.order;
        for (v = afterParent, i = 0; i < v.outs.length; i++) {
            e = v.outs[i];
            if (e != segment && e.head.order <= order) {
                ret += e.xPenalty;
            }
        }

        // case (2)
        order = 0;
        // Skipped when the child grid holds beforeChild itself. Otherwise every in-edge with a
        // tail order above 0 counts.
        for (v = beforeChild, i = 0; v != child.vertex && i < v.ins.length; i++) {
            e = v.ins[i];
            if (e != segment && e.tail.order > order) {
                ret += e.xPenalty;
            }
        }

        // case (3)
        ret *= segment.xPenalty;
        return ret;
    }


    /**
     * Install a final shortest path as the shortest path for the graph.
     * Path the path slots that are fallen to the left and moved, the left
     * vertices change to new order and then restore().
     */
    private boolean routePath(Grid end) {
        VirtualChain chain = fErasedPath.fChain;
        if (end == null) {
            // can not route and recover old path
            fErasedPath.restore();

            if (VERBOSE) {
                System.err.println("\t"
                    +fStat.toString()
                    + ", allocated grids="+fGridFactory.size()
                    + "\n"
                );
            }
            return false;
        }

        // save old path info
        boolean isdown = fErasedPath.isDown();
        float oldcost = fErasedPath.oldCost;

        // save new shortest path in path order
        fNewPath.clear();
        getPath(end, isdown, fNewPath);
        float newcost = end.curCost;

        if (VERBOSE) {
            System.err.println(NAME
                + ".routePath(): e="+chain.fChainTail.getOriginalName()
                + "\n\t"
                + (newcost < oldcost ? "* " : "")
                + "oldcost="+oldcost+", newcost="+newcost
                + "\n\t"
                +fStat.toString()
                + ", allocated grids="+fGridFactory.size()
                + "\n"
            );
        }

        // A strict improvement is required. On equal cost the old path is restored, so two equally
        // priced routes cannot keep replacing each other. That lets the pass loops in rerouteBuses
        // and reroutePTP stop once fImprovedCount or improved reaches zero.
        if (newcost >= oldcost) {
            // not cheaper, keep the old path
            fErasedPath.restore();
            return false;
        }

        // re-route the path, maintain the old justified order (so there is
        // no need to change again)
        installPath(fNewPath);
        return true;
    }


    private void installPath(List newpath) {
        VirtualVertex vertex;
        VirtualChain chain = fErasedPath.fChain;
        Grid grid;

        // restore the vertices on the nonshortest path
        int r, i;
        VirtualEdge e = chain.fChainTail;
        for (i = 0; i < newpath.size(); i++) {
            vertex = fErasedPath.get(i);
            if (vertex == null) {
                // corresponding to segment edge
                continue;
            }

            // install the new shortest path
            grid = (Grid)newpath.get(i);

            // install the grid path/edges
            // assert the two vertices in the same rank
            int x = vertex.x;
            int order = vertex.order;
            // The new x is assigned before restore(), and the space table is updated only after
            // it.
            vertex.x = grid.x;
            vertex.restore();
            // update the new x in erased free space table
            fGridFactory.updateSpaceTable(vertex);


            // install the grid vertex
            if (grid.vertex == null) {
                // The new order puts the vertex just right of grid.leftVertex. If that neighbour
                // lies left of the old slot, the vertex goes one past it: old order 5, left at 2,
                // new order 3. If it lies right, taking the vertex out shifts the neighbour down
                // by one, so the vertex takes the neighbour's old order: old order 5, left at 7,
                // new order 7. With no left vertex the vertex becomes first in the rank.
                int neworder = 0;
                if (grid.leftVertex != null) {
                    neworder = grid.leftVertex.order;
                    if (neworder < order) neworder++;
                }
                if (neworder != order) {
                    // left is not null or the first vertex in the rank
                    // micro justification
                    VirtualGraph.Rank rank = fRanks[vertex.rank];
                    rank.moveVertex(order, neworder);
                    fGridFactory.moveVertex(vertex, order, neworder);
                }
            } else {
                // the space for the vertex has been freed, and used
                if (CHECK && grid.vertex != vertex) {
                    Msg.err("Unerased vertex is used for routing:"
                        + "\n\told vertex=" + vertex
                        + "\n\tused vertex=" + grid.vertex
                    );
                }
            }

            if (e != null) {
                e = e.next;
            }
        }

        if (CHECK) {
            // check the correction of the order info
            fGraph.sanityCheck();
            fGridFactory.sanityCheck();
        }


        // update the cross cost
        if (!fErasedPath.isDown()) {
            // up method
            for (r=Math.max(chain.fTail.rank - 1, fMinRank);
                 r < chain.fHead.rank;
                 r++
            ) {
                fGraph.staticRankCost(r);
            }
        } else {
            // down method
            for (r = chain.fTail.rank; r <= chain.fHead.rank && r < fMaxRank; r++) {
                fGraph.staticRankCost(r);
            }
        }


        fImprovedCount++;
    }

    /**
     * Get the entire internal path (not of the bus route, i.e. the
     * original edge in the graph.
     * The path is in topological order (from top to bottom, or vice versa.
     * ret OUT the list to accept the path (GridVertex)
     */
    private void getPath(Grid end, boolean isdown, List ret) {
        // Both branches give the path from the smaller rank to the larger. Downward, src is at the
        // top, so parents are added first. Upward, src is at the bottom, so the end is added
        // first. This keeps fNewPath index i aligned with fErasedPath.get(i) in installPath.
        // Recursion depth equals the number of grids on the path.
        if (isdown) {
            if (end.parent != null) {
                getPath(end.parent, isdown, ret);
            }
            ret.add(end);
        } else {
            ret.add(end);
            if (end.parent != null) {
                getPath(end.parent, isdown, ret);
            }
        }
    }


    /**
     * Gets the shortest grid path from src to dest
     * The value OUT is in reverse order, i.e. vn, ..., v1
     * for down path
     * and v1, ...vn for up path
     * and can be got by using the getPath().
     *
     * @return   the shortest grid path if a path exists, null otherwise.
     */
    private Grid aStar(VirtualChain chain, ErasedPath erased, float oldcost) {
        Grid best = null;

        // reset all
        Grid.resetMarks();

        // init the start
        Grid src = fGridFactory.get(erased.src);
        VirtualVertex dest = erased.dest;

        // Seeds the start with zero cost and no parent; getPath stops its recursion at this grid.
        src.accept(null, dest, 0);

        // actual search
        fOpenQueue.clear();
        fOpenQueue.enqueue(src);
        while (fOpenQueue.size() != 0) {
            best = fOpenQueue.dequeue();
            fStat.dequeue++;

            // This ends the whole search, not just this grid. routePath keeps the old path unless
            // the new cost is strictly lower, so once the dequeued estimate reaches oldcost
            // nothing further is worth expanding.
            if (best.estTotal >= oldcost) {
                // too expensive, quit
                break;
            }

            if (fOpenQueue.size() > fStat.maxQueueSize) {
                fStat.maxQueueSize = fOpenQueue.size();
            }

            // check the optimal, target guaranteed not in blocked vertex
            if (best.reached(dest)) {
                return best;
            }

            // A grid on dest's rank that has not reached dest is not expanded; it is a dead end.
            if (best.rank < dest.rank) {
                // FORWARD
                expandDown(best, dest, oldcost, erased);
            } else if (best.rank > dest.rank) {
                // BACKWARD
                expandUp(best, dest, oldcost, erased);
            }
        }

        if (VERBOSE) {
            System.err.println(NAME+".aStar(): FAILED: oldcost="+oldcost+", newcost="+best.estTotal+"\nbest="+best+", parent="+best.parent+", curCost="+best.curCost+", estTotal="+best.estTotal);
        }
        return null;
    }

    private void expandDown(
        Grid best,
        VirtualVertex dest,
        float oldcost,
        ErasedPath erased
    ) {
        // the configuration of the left vertices
        VirtualVertex beforeParent = best.leftVertex;
        VirtualVertex beforeChild = null;
        VirtualEdge e = erased.edge(best.rank);

        float cost;
        float crosscost = 0.0F;
        float travelcost;
        // This is the remaining budget for the iterator. With oldcost 10 and curCost 4, only grids
        // costing under 6 more are of interest.
        cost = oldcost - best.curCost;
        fStat.expanded++;

        boolean crossvalid = false;
        GridFactory.GridIterator it
                 = fGridFactory.new GridIterator(best.rank + 1, best.x, cost);
        for (Grid child = it.next(); child != null; child = it.next()) {
            // The cross cost is recomputed only when the left neighbour changes. Consecutive grids
            // sharing beforeChild reuse crosscost.
            if (child.leftVertex != beforeChild) {
                // switch if necessary
                beforeChild = child.leftVertex;
                crossvalid = false;
            }

            // cumulate the actual cost upto the final (leaf) node,
            // the start (root) node not included
            cost = best.curCost;

            // wire length
            travelcost = child.travelCostFrom(best, best.parent);
            cost += travelcost;

            // Right of best.x, the first over-budget grid ends the loop, since later grids from
            // the iterator are taken to lie farther right and cost no less. Left of best.x, only
            // this grid is skipped.
            if (cost >= oldcost) {
                fStat.discarded++;
                if (child.x > best.x) {
                    break;
                } else {
                    continue;
                }
            }


            if (!crossvalid) {
                crosscost = crossAfter(best, child, beforeParent, beforeChild, e);
                crossvalid = true;
            }
            cost += crosscost;

            if (cost >= oldcost) {
                // too costly, next
                fStat.discarded++;
                continue;
            }

            // thread the grid on the open (worklist) queue
            int ret = child.accept(best, dest, cost);
            // accept() result 0 drops the grid, 2 re-queues an already queued grid at its new
            // cost, and anything else queues it for the first time.
            if (ret == 0) {
                fStat.discarded++;
            } else if (ret == 2) {
                fStat.reopen++;
                fOpenQueue.requeue(child);
            } else {
                fStat.visited++;
                fOpenQueue.enqueue(child);
            }
        }
    }

    private void expandUp(
        Grid best,
        VirtualVertex dest,
        float oldcost,
        ErasedPath erased
    ) {
        // erased.edge(r) is the segment leaving rank r downward, so going up the segment is the
        // one from best.rank - 1.
        VirtualEdge e = erased.edge(best.rank - 1);

        float cost;
        float crosscost = 0.0F;
        float travelcost;
        cost = oldcost - best.curCost;
        fStat.expanded++;

        boolean crossvalid = false;
        VirtualVertex beforeParent = null;
        VirtualVertex beforeChild = best.leftVertex;
        GridFactory.GridIterator it
                 = fGridFactory.new GridIterator(best.rank - 1, best.x, cost);
        for (Grid parent = it.next(); parent != null; parent = it.next()) {
            // The cross cost is cached per left neighbour, as in expandDown; beforeParent changes
            // as the iterator walks the upper rank.
            if (parent.leftVertex != beforeParent) {
                // switch if necessary
                beforeParent = parent.leftVertex;
                crossvalid = false;
            }

            cost = best.curCost;
            travelcost = parent.travelCostFrom(best, best.parent);
            cost += travelcost;

            // Same cut-off as in expandDown: break only for grids right of best.x, skip otherwise.
            if (cost >= oldcost) {
                fStat.discarded++;
                if (parent.x > best.x) {
                    break;
                } else {
                    continue;
                }
            }


            if (!crossvalid) {
                // Arguments are swapped relative to expandDown, so the upper-rank grid is always
                // passed as parent and the lower as child.
                crosscost = crossAfter(parent, best, beforeParent, beforeChild, e);
                crossvalid = true;
            }
            cost += crosscost;

            if (cost >= oldcost) {
                fStat.discarded++;
                continue;
            }

            // thread the grid on the open (worklist) queue
            int ret = parent.accept(best, dest, cost);
            if (ret == 0) {
                fStat.discarded++;
            } else if (ret == 2) {
                fStat.reopen++;
                fOpenQueue.requeue(parent);
            } else {
                fStat.visited++;
                fOpenQueue.enqueue(parent);
            }
        }
    }


    /**
     * Builds a plot text from every grid in the map, row by row.
     */
    private String mapToGeneralPath(Grid[][] map) {
        Grid c;
        StringBuffer ret = new StringBuffer("<plot>\n");

        for (int rn = 0; rn < map.length; rn++) {
            Grid[] row = map[rn];
            for (int cn = 0; cn < row.length; cn++) {
                c = row[cn];
                c.toGeneralPath(ret, null);
            }
        }

        ret.append("</plot>\n");
        return ret.toString();
    }


    /**
     * Counters for verbose output only; no decision in the search reads them.
     */
    final class Stat {
        /** dequeue times (count of iterations) */
        int dequeue;
        int expanded;
        /** put on queue */
        int visited;
        /** re-put on queue */
        int reopen;
        /** dropped proactively */
        int discarded;

        /** statistics */
        int maxQueueSize;

        public String toString() {
            return "expanded=" + expanded
                   + ", dequeue=" + dequeue
                   + ", visited=" + visited
                   + ", reopen=" + reopen
                   + ", discarded=" + discarded
                   + ", maxQueueSize=" + maxQueueSize;
        }

        public void clear() {
            expanded = 0;
            visited = 0;
            reopen = 0;
            discarded = 0;

            dequeue = 0;
            maxQueueSize = 0;
        }
    }
}

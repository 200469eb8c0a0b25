/*
 * Improves an already laid-out layered graph by re-routing each edge chain over a grid of cells,
 * one row per rank, and keeps a new route only when its summed travel and crossing cost is
 * strictly lower than the old one. reRoute builds the cell map and a crossing-cost table for each
 * vertex cell. It then runs repeated passes over chains that touch a bus vertex, and finally a
 * share of long real-to-real chains taken from a slack-ordered heap. Each attempt follows the same
 * order: eraseTrail saves the affected rank costs and clears the old cells, route tries a straight
 * vertical line or an A* search bounded by the old cost, and routePath either installs the path,
 * moving virtual vertices and recomputing rank costs, or restores everything that was saved. The
 * map, cell table, cost arrays, current-chain array and open queue are instance state shared by
 * all these steps, so calls on one instance must not overlap.
 */
package sf.jzgraph.dot.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;
import sf.blacksun.util.SystemWatch;
import sf.blacksun.util.struct.Heap;
import sf.blacksun.util.struct.IHeap;

/**
    Trail bends and path optimization with A*.

    This algorithm re-routes edges individually with minimal impact on the
    overall position of a node. Edges are selected and re-routed by sum of
    the bends along the edge and of the crossing it makes with other edges.

    <p><strong>Notes</strong>
        <li>Do computation as atomic steps and update G in the end. View x-penalty as
            its weight to link the numbers together so that changes can be
            compared directly.

 */

public
class
AnnealWithCell
{
    /**
     * Prefix for the verbose progress lines and the warnings printed by this class.
     */
    private static final String NAME = "AnnealWithCell";

    /**
        Level of produced messages.
     */
    private static final boolean TERSE  = false;

    /**
        Level of debug messages: specific info.
     */
    private static final boolean DEBUG = false;

    /**
     * Read once when the class loads; when set, each phase prints pass counts, costs, queue sizes
     * and timings to standard error.
     */
    private static boolean VERBOSE = Debug.isVerbose();
    /**
     * When set, rankCost reports vertices that have no cell, and rankCostRemoveEdge reports cost
     * entries driven below zero.
     */
    private static boolean CHECK = Debug.isCheck();

    /**
        Utility function to perform the dot algorithm.

        @param      g
                    subject graph

        @param      maxiter
                    max number of optimization iterations

        @return     total improve count
     */

    public static final int
    dot(VirtualGraph g, int maxiter)
    {
            // A fresh instance per call, so no map, cost table or ignore set carries over from an
            // earlier graph.
            return new AnnealWithCell().reRoute(g, maxiter);
    }

    /**
        Re-route all the edges of the graph with dot algorithm with given
        number of max iterations.

        @param      maxiter
                    max number of optimization iterations

        @return     total improve count
     */
    public final int
    reRoute(VirtualGraph g, int maxiter)
    {
        // The timer is created only in verbose mode; the final report reads it only under the same
        // flag.
        SystemWatch timer = null;
        if(VERBOSE) timer =  new SystemWatch().start();

        // Rank bounds and spacings are cached here; row n of fMap holds rank fMinRank+n.
        fGraph      = g;
        fMinRank    = fGraph.minRank;
        fMaxRank    = fGraph.maxRank;
        fXSpacing   = fGraph.getVertexSpacing();
        fYSpacing   = fGraph.getRankSpacing();
        YDIST       = fYSpacing * fYSpacing;

        // Grid tuning comes from the graph and must be set before createMap divides by it: with a
        // spacing of 40 and 4 cells per spacing, each cell is 10 units wide and fXOffset below
        // becomes 5.
        fCELL_XDIV          = fGraph.fCELL_XDIV;
        fCELL_BASICCOST     = fGraph.fCELL_BASICFACTOR;
        fPTP_PERCENT        = fGraph.fPTP_PERCENT;

            // half a cell width, to center vertices in their cells
        fXOffset            = fXSpacing/(2*fCELL_XDIV);

        // Cell is configured from the graph before createMap creates any cell.
        Cell.configure(fGraph);

        // Long real-to-real chains are ordered here by their slack comparator for reroutePTP.
        fPTPHeap            = new Heap(new VirtualChain.PTPSlackComparator());
        // One slot per rank row; eraseTrail fills it with the chain edge leaving each row, and the
        // search reads the edge for the row it expands from.
        fCurChain           = new VirtualEdge[fMaxRank-fMinRank+1];
        // Holds chain first edges whose route could not be improved; the bus passes skip them.
        fIgnoreSet          = new HashSet(50);

        // These counters accumulate across both phases; fImprovedCount is also zeroed at the start
        // of each bus pass.
        fRoutedCount    = 0;
        fImprovedCount  = 0;

        // Open list of the A* search, reused by every search and cleared when a search starts.
        fOpenQueue  = new CellHeap(1024);
        // Maps each vertex to its current vertex cell; installPath updates the entry when a vertex
        // moves.
        fCellTable  = new HashMap(100);

        // The map must exist before any chain is routed, since every route looks up its end cells
        // through fCellTable.
        createMap(fGraph);

            // make chain list of edges sorted by type

        VirtualVertex[] vts = fGraph.getVertices();
        List chainlist = new ArrayList(vts.length);

        // Each chain is collected exactly once, from its first edge: only edges with no
        // predecessor start a VirtualChain.
        for(int i=0; i<vts.length; i++)
        {
            VirtualVertex v = vts[i];
            VirtualEdge[] outs = v.outs;
            for(int k=0; k<outs.length; k++)
            {
                VirtualEdge e = outs[k];
                if(e.prev==null)    chainlist.add(new VirtualChain(e));
            }
        }
        // Sorting by chain type fixes the order in which the bus passes visit chains.
        Collections.sort(chainlist,new VirtualChain.ChainTypeComparator());

            // re-route bus edges, then path-to-path edges

        int totalimproved   = 0;
        // Bus chains go first, over up to maxiter passes; the PTP phase then works on the map and
        // costs that those passes left behind.
        totalimproved       += rerouteBus(chainlist, maxiter);
        totalimproved       += reroutePTP(chainlist, maxiter);

        if(VERBOSE)
        {
            System.err.println(
                "###\n"
                + "### " + NAME + ".reRoute(): "
                + totalimproved + "/" + fRoutedCount
                + " improved routes, max queue size="
                + fOpenQueue.getMaxSize()
                + ", " + timer.stop().toString() + "\n"
                + "###\n"
            );
        }

        return totalimproved;
    }

    /**
        Re-route all the link edges(bus to path and bus to bus) of the graph
        with dot algorithm with given number of max iterations.

        @param      chainlist
                    list of chains sorted by type

        @param      maxiter
                    max number of optimization iterations

        @return     total improve count
     */
    private int
    rerouteBus(List chainlist, int maxiter)
    {
        SystemWatch timer = null;
        SystemWatch t2 = null;
        if(VERBOSE) timer =  new SystemWatch().start();

        // Builds every vertex cell's crossing-cost table once; after that it is kept current by
        // incremental removal and by rankCost when a route is installed.
        staticCost();

        int totalimproved = 0;
        int totalstraight = 0;
        int iter, lastcount = 0;
        // Each pass offers every chain once; chains already in fIgnoreSet, or with no bus at
        // either end, return at once.
        for(iter=0; iter<maxiter; iter++)
        {
            if(VERBOSE) t2 =  new SystemWatch().start();

            // installPath and route increase these during the pass, so zeroing them here makes
            // them counts for a single pass.
            fImprovedCount = fStraightCount = 0;
            for(int i=0; i<chainlist.size(); i++)
            {
                rerouteBusFor((VirtualChain)chainlist.get(i));
            }

            if(VERBOSE)
            {
                System.err.println(
                      NAME + ".reRouteBus(): "
                    + "pass=" + iter + " : "
                    + fImprovedCount + "," + fStraightCount
                    + " improved,straight routes, "
                    + (fRoutedCount - lastcount) + "/"
                    + chainlist.size() + " routed, "
                    + fIgnoreSet.size() + " ignores, "
                    + t2.stop().toString()
                );
            }

            // Stops at the first pass with no improvement; that pass's straight count is not added
            // to the totals.
            if(fImprovedCount==0) break;
            totalimproved += fImprovedCount;
            totalstraight += fStraightCount;
            // Remembers the routed count so the next verbose line shows only the routes tried in
            // its own pass.
            lastcount = fRoutedCount;
        }
        // After an early break, iter holds the index of the last pass run; this turns it into a
        // count of passes for the report.
        if(iter<maxiter) iter++;

        if(VERBOSE)
        {
            System.err.println(
                "\n### " + NAME + ".reRouteBus(): total passes="
                + (iter+1) + ": "
                + totalimproved + "," + totalstraight
                + " improved,straight routes, "
                + fRoutedCount + "/" + (iter*chainlist.size())
                + " routed, "
                + fIgnoreSet.size() + " ignores, "
                + timer.stop().toString() + "\n"
            );
        }

        return totalimproved;
    }

    /**
     * Re-routes every chain that joins the vertex of src to a bus: downward for out edges whose
     * chain ends at a bus, upward for in edges whose chain starts at one. Cells of any other type
     * are left alone.
     */
    private void
    rerouteBusFrom(Cell src)
    {
        if(src.type!=Cell.VERTEX && src.type!=Cell.BUS) return;

        VirtualVertex v = src.vertex;
        for(int i=0; i<v.outs.length; i++)
        {
            VirtualEdge e = v.outs[i];
            // Chains already judged not improvable are skipped.
            if(fIgnoreSet.contains(e)) continue;

            VirtualVertex head = e.getChainHead();
            if(head.isBus())
            {
                Cell dest = (Cell)fCellTable.get(head);
                reRouteDown(src,dest,e);
            }
         }
        for(int i=0; i<v.ins.length; i++)
        {
            VirtualEdge e;
            // Walks back through the virtual edges to the chain's first edge, which is the key
            // used in fIgnoreSet and the start that eraseTrail expects.
            for(e=v.ins[i]; e.prev!=null; e=e.prev);

            if(fIgnoreSet.contains(e)) continue;
            VirtualVertex tail = e.tail;
            if(tail.isBus())
            {
                Cell dest = (Cell)fCellTable.get(tail);
                reRouteUp(src,dest,e);
            }
         }
    }

    /**
     * Attempts one chain with a bus at either end and returns whether its route was replaced. A
     * bus at the head routes down from the tail's cell; a bus at the tail routes up from the
     * head's cell. Because || short-circuits, the upward attempt is skipped once the downward one
     * has succeeded.
     */
    private boolean
    rerouteBusFor(VirtualChain chain)
    {
        if(!chain.fTail.isBus() && !chain.fHead.isBus()) return false;
        // fChainTail is the chain's first edge, the same key that eraseTrail adds when a trail is
        // already at its floor cost.
        if(fIgnoreSet.contains(chain.fChainTail)) return false;

        boolean improved = false;
        if(chain.fHead.isBus())
        {
            Cell src = (Cell)fCellTable.get(chain.fTail);
            Cell dest = (Cell)fCellTable.get(chain.fHead);
            improved = improved || reRouteDown(src,dest,chain.fChainTail);
        }
        if(chain.fTail.isBus())
        {
            Cell src = (Cell)fCellTable.get(chain.fHead);
            Cell dest = (Cell)fCellTable.get(chain.fTail);
            improved = improved || reRouteUp(src,dest,chain.fChainTail);
        }

        if(improved==false)
        {
            // if no more improvement then ignore it from further attempts
            fIgnoreSet.add(chain.fChainTail);
        }
        return improved;
    }


    /**
        Re-route path-to-path edges.
     */
    private int
    reroutePTP(List chainlist, int maxiter)
    {
        SystemWatch timer = null;
        if(VERBOSE) timer =  new SystemWatch().start();

            // fill ptp heap
        for(int i=0; i<chainlist.size(); i++)
        {
            VirtualChain chain = (VirtualChain)chainlist.get(i);
            if(
                    chain.fHead.isReal()
                &&  chain.fTail.isReal()
                &&  (chain.fHead.rank-chain.fTail.rank)>1
            )
            {
                // Length is refreshed before enqueueing so the slack comparator works on
                // up-to-date values.
                chain.updateLength();
                fPTPHeap.enqueue(chain);
            }
        }

        // This is an integer percentage of the candidates: 40 chains at 25 percent gives 10, while
        // 3 chains at 25 percent gives 0, and then nothing is re-routed.
        int max = (fPTPHeap.size() * fPTP_PERCENT)/100;
        if(VERBOSE)
        {
            System.err.println(
                NAME + ".reroutePTP(): "
                + "total=" + fPTPHeap.size()
                + ", candidates=" + max + "\n"
            );
        }

        int improved = 0;
        int count = 0;
        for(int i=0; i<max; i++)
        {
            // The loop ends at the first chain whose slack is below fMINPTPCOST, even if fewer
            // than max chains were tried.
            VirtualChain c = (VirtualChain)fPTPHeap.dequeue();
            if(c.getSlack()<fMINPTPCOST) break;
            count++;

            if(VERBOSE)
            {
                System.err.println(NAME + ".reroutePTP(): chain=" + c);
            }

            // Routed downward from the tail's cell to the head's cell, whereas the bus phase can
            // route either way.
            Cell src = (Cell)fCellTable.get(c.fTail);
            Cell dst = (Cell)fCellTable.get(c.fHead);
            if(src==null || dst==null)
            {
                Msg.warn(
                      NAME + ".reroutePTP(): "
                    + (src==null?"src not found: ":"src=") + c.fTail.getName()
                    + (dst==null?"dst not found:":"dst=") + c.fHead.getName()
                );
            }

            CellList erased = new CellList(10);
            // Here dst is passed, so both end cells are kept; a return of 0 means the trail was at
            // its floor cost and nothing was erased.
            int oldcost = eraseTrail(c.fChainTail,src,dst,fCurChain,erased);
            if(oldcost==0) continue;

            // The running count is turned into a label that identifies this attempt in the verbose
            // output.
            CellList newpath = route(src, dst, oldcost, fCurChain, true);
            if(
                routePath(
                    newpath, oldcost,
                    c.fChainTail, erased,
                    true,
                    new StringBuffer()
                            .append(count)
                            .toString()
                )
            )
            {
                improved++;
            }
        }

        if(VERBOSE)
        {
            System.err.println(
                "\n###"
                + " " + NAME + ".reRoutePTP(): "
                + improved + "/" + count + "/" + max
                + " improved/routed/candidates routes, "
                + timer.stop().toString()
                + "\n"
            );
        }
        return improved;
    }

    /** reroute a bus edge path(bus may be src or dest) */
    private boolean
    reRouteDown(Cell src, Cell dest, VirtualEdge chaintail)
    {
        // src is the chain's top end and dest its bottom bus end. dest is passed to eraseTrail as
        // null, so only src is exempt from erasure. A zero old cost means nothing was erased, so
        // there is nothing to restore.
        CellList erased = new CellList(10);
        int oldcost = eraseTrail(chaintail,src,null,fCurChain,erased);
        if(oldcost==0) return false;

        CellList newpath = route(src,dest,oldcost,fCurChain,true);
        return routePath(
                    newpath, oldcost,
                    chaintail, erased,
                    true,
                    "rerouteDown"
               );
    }

    /** reroute a bus edge path(bus may be src or dest) */
    private boolean
    reRouteUp(Cell src, Cell dest, VirtualEdge chaintail)
    {
        // src must lie on a lower row than dest, since the search climbs rows; a violation is only
        // reported and the attempt still runs.
        if(src.rown<=dest.rown) Msg.err(
              "src.rown=" + src.rown
            + ", dest.rown=" + dest.rown
        );

        CellList erased = new CellList(10);
        int oldcost = eraseTrail(chaintail,src,null,fCurChain,erased);
        if(oldcost==0) return false;

        // isdown false makes routePath read the total from the first path cell, which is where the
        // upward search ends.
        CellList newpath = route(src,dest,oldcost,fCurChain,false);
        return routePath(
                newpath, oldcost,
                chaintail, erased,
                false,
                "rerouteUp"
               );
    }


    //#########################################################
    //# cell map
    //#########################################################

    // one row of cells per rank: each vertex gets a vertex cell in the
    // middle of its blocked cells, the rest are space cells
    private void
    createMap(VirtualGraph graph)
    {
        // right carries the end column of the previous vertex's cells; after the last vertex of a
        // rank, it marks where the trailing space cells start.
        int right = 0;
        // Cells per row: 4 cells per spacing of 40 on a graph 400 wide gives 4*400/40+1 = 41
        // columns.
        final int width = fCELL_XDIV*graph.getWidth()/fXSpacing + 1;
        int left;
        int maxv = 0;
        int r, rn = graph.maxRank - graph.minRank + 1;

        fMap            = new Cell[rn][width];
        fMapWidth       = width;
        fMapHeight      = rn;

        // rn indexes rows from 0 while r walks the graph's rank numbers.
        for(rn=0,r=graph.minRank; r<=graph.maxRank; r++,rn++)
        {
            VirtualGraph.Rank rank = graph.ranks[r];
            Cell[] row = fMap[rn];

            if(rank.nVts>maxv) maxv = rank.nVts;

            for(int x=0,i=0; i<rank.nVts; i++)
            {
                VirtualVertex v = rank.vts[i];

                // A vertex at x=100 with widths of 10 on each side, a spacing of 40 and 4 cells
                // per spacing covers left=4*90/40=9 up to right=4*110/40+1=12, so cells 9, 10 and
                // 11.
                left = fCELL_XDIV*(v.x-v.leftWidth)/fXSpacing;
                right = fCELL_XDIV*(v.x+v.rightWidth)/fXSpacing + 1;
                if(left<0) left = 0;
                if(right>=width) right = width-1;

                // x is where the previous vertex's cells ended; when this vertex would start at or
                // before it and spans more than two cells, one cell is trimmed from each side.
                if(left<=x && (right-left)>2)
                {
                    if(left<width-1) left++;
                    if(right>0) right--;
                }

                // Fills the gap after the previous vertex; when left is not past x, this fills
                // nothing.
                newSpaceCells(row,rn,x,left);
                Cell cell = newVertexCells(row,rn,left,right,v);
                fCellTable.put(v,cell);

                // The next vertex's gap starts at this vertex's right end.
                x = right;
            }
            newSpaceCells(row,rn,right,width);
        }

        // Sized to the widest rank to start with; rankCost grows it when a following rank has more
        // vertices.
        fCrossCounts    = new int[maxv];
    }

    /**
     * Fills columns start to end-1 of the row with fresh space cells; an empty range leaves the
     * row untouched.
     */
    private void
    newSpaceCells(Cell[] row, int rn, int start, int end)
    {
        for(int i=start; i<end; i++)
        {
            row[i] = Cell.newSpaceCell(rn,i);
        }
    }

    /**
     * Columns left to right-1 become blocked cells owned by v, except the middle column
     * (left+right)/2, which becomes the vertex cell returned; for columns 9 to 12 that is column
     * 10. If left is not below right, no cell is made and null is returned.
     */
    private Cell
    newVertexCells(Cell[] row, int rn, int left, int right, VirtualVertex v)
    {
        Cell ret = null;
        for(int cn=left; cn<right; cn++)
        {
            if(cn==(left+right)/2)
            {
                ret = Cell.newVertexCell(rn,cn,v);
                row[cn] = ret;
            }
            else
            {
                row[cn] = Cell.newBlockedCell(rn,cn,v);
            }
        }
        return ret;
    }

    /** compute cross cost due to interchanges */
    private void
    staticCost()
    {
        // Covers every rank that has a following rank; the last rank has no outgoing segments to
        // cost.
        int total = 0;
        for(int rn=0,r=fGraph.minRank; r<fGraph.maxRank; r++,rn++)
        {
            total += rankCost(r,null);
            fGraph.ranks[r].valid = true;
        }
    }

    /**
        compute cross count due to interchange edges at the given rank.
    */
    private int
    rankCost(int r, VirtualEdge segment)
    {
        // Fills crossCost for each vertex cell on rank r: entry k is the summed xPenalty of
        // existing edges to rank r+1 that an edge from this vertex to the vertex of order k would
        // cross. Edges equal to segment are left out, and the return value is the rank's total.
        int ranktotal = 0;
        final VirtualGraph.Rank rank = fGraph.ranks[r];
        final VirtualGraph.Rank rank1 = fGraph.ranks[r+1];

        // The scratch array holds, per head order, the penalty of the edges seen so far in the
        // sweep.
        if(rank1.nVts>fCrossCounts.length)
            fCrossCounts = new int[rank1.nVts];
        else
            Arrays.fill(fCrossCounts,0);

        // max is the highest head order reached by the edges of vertices to the left.
        int max = 0;
        for(int c=0; c<rank.nVts; c++)
        {
            final VirtualVertex v = rank.vts[c];
            final Cell cell = (Cell)fCellTable.get(v);

            if(CHECK && cell==null)
            {
                Msg.err("cell==null: v=" + v.getName());
            }

            if(cell.crossCost==null || cell.crossCost.length<rank1.nVts)
            {
                cell.crossCost = new int[rank1.nVts];
            }
            else
            {
                Arrays.fill(cell.crossCost,0);
            }

            // An edge from this vertex to order k crosses every edge from a vertex on its left
            // that lands right of k. Example: if the left neighbour has one edge of penalty 1 to
            // order 2, this vertex gets crossCost[0]=crossCost[1]=1 and crossCost[2]=0.
            for(int order=0; order<max; order++)
            {
                int cost = 0;
                for(int i=order+1; i<=max; i++)
                {
                    cost += fCrossCounts[i];
                }
                cell.crossCost[order] = cost;
                ranktotal += cost;
            }

            // This vertex's edges are counted only after its own costs are set, so it is never
            // charged for crossing itself.
            for(int n=0; n<v.outs.length; n++)
            {
                final VirtualEdge e = v.outs[n];
                if(e==segment) continue;
                int order = e.head.order;
                if(order>max) max = order;
                fCrossCounts[order] += e.xPenalty;
            }
        }

        // The second sweep runs from the right and mirrors the first: edges from vertices on the
        // right that land left of k are crossed.
        Arrays.fill(fCrossCounts,0);
        // min starts past the last order, so nothing is added until an edge has been seen.
        int min = rank1.nVts;
        for(int c=rank.nVts-1; c>=0; c--)
        {
            VirtualVertex v = rank.vts[c];
            Cell cell = (Cell)fCellTable.get(v);

            if(CHECK && cell==null)
            {
                Msg.err("cell==null: v=" + v.getName());
            }

            for(int order=min+1; order<rank1.nVts; order++)
            {
                int cost = 0;
                for(int i=min; i<order; i++)
                {
                    cost += fCrossCounts[i];
                }
                // Adds to the value from the left sweep rather than replacing it.
                cell.crossCost[order] += cost;
                ranktotal += cost;
            }

            for(int n=0; n<v.outs.length; n++)
            {
                VirtualEdge e = v.outs[n];
                if(e==segment) continue;
                int order = e.head.order;
                if(order<min) min = order;
                fCrossCounts[order] += e.xPenalty;
            }
        }

        return ranktotal;
    }

    /**
        Remove static cross cost which edge would have caused at the rank
        affected by the edge. Cost is updated incrementally.
     */
    private void
    rankCostRemoveEdge(VirtualEdge segment)
    {
        // Incremental counterpart of rankCost for one segment. Vertices left of its tail lose
        // xPenalty on every head order right of its head, and vertices right of its tail lose it
        // on every order left of its head; these are exactly the entries the segment had
        // contributed. eraseTrail saves the rank first so that restoreRankCost can undo this.
        final int r = segment.tail.rank;
        final int xpenalty = segment.xPenalty;
        final VirtualGraph.Rank rank = fGraph.ranks[r];
        final VirtualGraph.Rank rank1 = fGraph.ranks[r+1];

        final int torder = segment.tail.order;
        final int horder = segment.head.order;

        // Example: a segment from tail order 2 to head order 1, on ranks of 4 vertices, lowers
        // crossCost[2] and crossCost[3] of the tail-rank vertices at orders 0 and 1.
        for(int tn=0; tn<torder; tn++)
        {
            final Cell cell = (Cell)fCellTable.get(rank.vts[tn]);
            for(int hn=horder+1; hn<rank1.nVts; hn++)
            {
                cell.crossCost[hn] -= xpenalty;
                if(CHECK && cell.crossCost[hn]<0)
                {
                    Msg.err(
                        "crossCost<0: tn=" + tn
                        + ", hn=" + hn
                        + ", cost=" + cell.crossCost[hn]
                        + "\n\tcell=" + cell
                        + "\n\te=" + segment
                    );
                }
            }
        }
        for(int tn=torder+1; tn<rank.nVts; tn++)
        {
            final Cell cell = (Cell)fCellTable.get(rank.vts[tn]);
            for(int hn=0; hn<horder; hn++)
            {
                cell.crossCost[hn] -= xpenalty;
                if(CHECK && cell.crossCost[hn]<0)
                {
                    Msg.err(
                        "crossCost<0: tn=" + tn
                        + ", hn=" + hn
                        + ", cost=" + cell.crossCost[hn]
                        + "\n\tcell=" + cell
                        + "\n\te=" + segment
                    );
                }
            }
        }
    }

    /**
        Save cross costs of the vertex cells of the given rank.
     */
    private void
    saveRankCost(int r)
    {
        // The row index is rank minus fMinRank. Cells with a type code below 2 are skipped; the
        // expanders use the same threshold to find vertex-bearing cells.
        final Cell[] row = fMap[r-fMinRank];
        for(int i=0; i<row.length; i++)
        {
            if(row[i].type<2) continue;
            row[i].saveCrossCost();
        }
    }

    /**
        Restore cross costs of the vertex cells of the given rank.
     */
    private void
    restoreRankCost(int r)
    {
        // Puts back the values that the last saveRankCost on this rank stored.
        final Cell[] row = fMap[r-fMinRank];
        for(int i=0; i<row.length; i++)
        {
            if(row[i].type<2) continue;
            row[i].restoreCrossCost();
        }
    }

    /**
     * Consistency check of the incremental costs. It saves every rank's current tables, recomputes
     * them from scratch with rankCost, compares each cell through checkSavedCrossCost and then
     * restores the saved tables, so the map is left as it was found. Because && short-circuits,
     * comparison stops at the first mismatch, while restoring continues for all cells.
     */
    private boolean
    checkCrossCosts()
    {
        for(int r=fMinRank; r<fMaxRank; r++)
        {
            Cell[] row = fMap[r-fMinRank];
            for(int i=0; i<row.length; i++)
            {
                if(row[i].type<2) continue;
                row[i].saveCrossCost();
            }
        }

        for(int r=fMinRank; r<fMaxRank; r++)
        {
            rankCost(r,null);
        }

        boolean ok = true;
        for(int r=fMinRank; r<fMaxRank; r++)
        {
            Cell[] row = fMap[r-fMinRank];
            for(int i=0; i<row.length; i++)
            {
                if(row[i].type<2) continue;
                ok = ok && row[i].checkSavedCrossCost();
                row[i].restoreCrossCost();
            }
        }
        return ok;
    }

    /**
        Cells in same rank do not cross, but if parent is after the before-parent,
        then child can be after the vertex of the segment adjacent to the
        parent.
     */
    private int
    crossAfterBefore(Cell parent, Cell child, Cell beforeParent, VirtualEdge segment)
    {
        // Handles a vertex left of the parent but none left of the child. The first vertex of the
        // child's rank stands in as afterChild, and the base cost is beforeParent's entry at its
        // order; penalties from the two vertices' other edges are then added. A null beforeParent
        // costs nothing.
        if(beforeParent==null) return 0;

        // Requires the head rank to have at least one vertex.
        VirtualVertex v = fGraph.ranks[segment.head.rank].vts[0];
        final Cell afterChild = (Cell)fCellTable.get(v);
        int ret = beforeParent.crossCost[afterChild.vertex.order];

            // child cannot cross the parent of the before-parent
        int order = 0;
        // With order left at 0, each other out edge of beforeParent whose head order is 0 or more
        // adds its penalty, unless beforeParent is the parent's own vertex.
        if((v=beforeParent.vertex)!=parent.vertex)
        {
            for(int i=0; i<v.outs.length; i++)
            {
                VirtualEdge e = v.outs[i];
                if(e==segment) continue;
                if(e.head.order>=order)
                    ret += e.xPenalty;
            }
        }

            // parent cannot cross the child of the before-child
        order = beforeParent.vertex.order;
        // Edges into afterChild whose tails lie left of beforeParent add their penalty.
        v = afterChild.vertex;
        for(int i=0; i<v.ins.length; i++)
        {
            final VirtualEdge e = v.ins[i];
            if(e==segment) continue;
            if(e.tail.order<order)
                ret += e.xPenalty;
        }

        // The summed penalties are scaled by the routed segment's own penalty, as pathCost also
        // does.
        ret *= segment.xPenalty;
        return ret;
    }

    /**
     * Mirror of crossAfterBefore for a vertex left of the child but none left of the parent. The
     * first vertex of the parent's rank stands in as afterParent, and its crossCost entry at
     * beforeChild's order is the base. A null beforeChild costs nothing.
     */
    private int
    crossBeforeAfter(Cell parent, Cell child, Cell beforeChild, VirtualEdge segment)
    {
        if(beforeChild==null) return 0;

        // Requires the tail rank to have at least one vertex.
        VirtualVertex v = fGraph.ranks[segment.tail.rank].vts[0];
        final Cell afterParent = (Cell)fCellTable.get(v);

        int ret = afterParent.crossCost[beforeChild.vertex.order];

            // parent cannot cross the child of the first before-child
        int order = beforeChild.vertex.order;
        // Other edges of afterParent landing at or left of beforeChild add their penalty.
        v = afterParent.vertex;
        for(int i=0; i<v.outs.length; i++)
        {
            final VirtualEdge e = v.outs[i];
            if(e==segment) continue;
            if(e.head.order<=order)
                ret += e.xPenalty;
        }

            // child cannot cross the parent of the beforeChild
        order = 0;
        // Other edges into beforeChild from tails with order above 0 add their penalty, unless
        // beforeChild is the child's own vertex.
        if((v=beforeChild.vertex)!=child.vertex)
        {
            for(int i=0; i<v.ins.length; i++)
            {
                final VirtualEdge e = v.ins[i];
                if(e==segment) continue;
                if(e.tail.order>order)
                    ret += e.xPenalty;
            }
        }

        ret *= segment.xPenalty;
        return ret;
    }

    /**
        Cells in same rank do not cross, so
        <ul>
            <li>if child is after vertex next to parent, parent cannot cross
                child vertex
            <li>if parent is before vertex next to child, child cannot cross
                parent vertex
        </ul>
        However, vertices of the horizontal segments which are in-between them
        can cross.
     */
    private int
    crossAfter(Cell parent, Cell child, Cell beforeParent, Cell beforeChild, VirtualEdge segment)
    {
        // Crossing cost of placing segment between parent and child, judged by the nearest
        // vertex-bearing cells to the left of each. With neither cell present there is nothing on
        // the left to cross; with only one present, the work goes to the one-sided helpers.
        if(beforeParent==null && beforeChild==null) return 0;
        if(beforeParent==null)
        {
            return crossBeforeAfter(parent,child,beforeChild,segment);
        }
        else if(beforeChild==null)
        {
            return crossAfterBefore(parent,child,beforeParent,segment);
        }

        // The base is what an edge from beforeParent to beforeChild's order would cross.
        int ret = beforeParent.crossCost[beforeChild.vertex.order];

            // parent cannot cross child of the before-child
        if(parent!=beforeParent)
        {
            // If parent is not beforeParent itself, beforeParent's other edges landing right of
            // beforeChild add their penalty.
            int order = beforeChild.vertex.order;
            VirtualVertex v = beforeParent.vertex;
            for(int i=0; i<v.outs.length; i++)
            {
                final VirtualEdge e = v.outs[i];
                if(e==segment) continue;
                if(e.head.order>order)
                    ret += e.xPenalty;
            }
        }

            // child cannot cross the parent of the before-parent
        if(child!=beforeChild)
        {
            // If child is not beforeChild itself, beforeChild's other in edges from tails right of
            // beforeParent add their penalty.
            int order = beforeParent.vertex.order;
            final VirtualVertex v = beforeChild.vertex;
            for(int i=0; i<v.ins.length; i++)
            {
                final VirtualEdge e = v.ins[i];
                if(e==segment) continue;
                if(e.tail.order>order)
                    ret += e.xPenalty;
            }
       }

       // A zero sum stays zero whatever the penalty, and routeStraightLine tests for exactly zero
       // to accept a line.
       ret *= segment.xPenalty;
       return ret;
    }

    /**
        If the new route is cheaper, install it into the graph,
        otherwise restore the old route.
     */
    private boolean
    routePath(
        CellList newpath,
        int oldcost,
        VirtualEdge chaintail,
        CellList erased,
        boolean isdown,
        String message
    )
    {
        // A null path means the search found nothing under oldcost; the erased trail and the saved
        // costs are put back.
        if(newpath==null)
        {
            restorePath(erased,chaintail);
            return false;
        }

        // The path is ordered top to bottom, and the search's end cell, whose curCost is the route
        // total, is last when routing down and first when routing up.
        int newcost = isdown?
              newpath.cells[newpath.size()-1].curCost
            : newpath.cells[0].curCost;

        if(VERBOSE)
        {
            System.err.println(
                  NAME + ".routePath(): "
                + message
                + ": e=" + chaintail.getOriginalName()
                + "\n\t"
                + (newcost<oldcost?"* ":"")
                + "oldcost=" + oldcost
                + ", newcost=" + newcost
                + "\n\t" + fStat.toString()
                + "\n"
            );
        }

        // A tie keeps the old route, so an equal-cost route is never installed.
        if(newcost>=oldcost)
        {
            restorePath(erased, chaintail);
            return false;
        }

        installPath(newpath,chaintail,isdown);
        return true;
    }

    /**
        Restore erased cells and saved rank costs.
     */
    private void
    restorePath(CellList erased, VirtualEdge chaintail)
    {
            // restore erased cells
        for(int i=0; i<erased.size(); i++)
        {
            // Each saved copy is written back into the map slot given by its own row and column.
            final Cell c = erased.cells[i];
            fMap[c.rown][c.coln].restore(c);
        }

        // Restores the same ranks that eraseTrail saved: the rank above the chain's tail when it
        // exists, and the tail rank of each edge.
        if(chaintail.tail.rank>fMinRank)
        {
            restoreRankCost(chaintail.tail.rank-1);
        }
        for(VirtualEdge e=chaintail; e!=null; e=e.next)
        {
            restoreRankCost(e.tail.rank);
        }
    }

    /**
        Relevant vertices of the trail(trivial cells of the path) may change position.
        Local rank cost is changed, as well.
     */
    private void
    installPath(CellList newpath, VirtualEdge chaintail, boolean isdown)
    {
        // e and head advance together with the path cells: cell 0 belongs to chaintail.tail, and
        // cell i to the head of the i-th edge.
        VirtualEdge     e       = chaintail;
        VirtualVertex   head    = e.tail;

        // The bus passes read this counter to decide whether another pass is needed.
        fImprovedCount++;

        for(int i=0; i<newpath.size(); i++)
        {
            final Cell c = newpath.cells[i];
            // Only a space or erased cell means a new position; a vertex cell kept in place needs
            // no move.
            if(c.type==Cell.SPACE || c.type==Cell.ERASED)
            {
                VirtualGraph.Rank rank = fGraph.ranks[head.rank];
                // left is the order of the vertex whose cell lies left of the new cell, or -1 when
                // there is none.
                int old = head.order, left = -1;

                if(c.leftVertex!=null)
                    left = c.leftVertex.vertex.order;

                                        // insert before locating
                if(left>old)
                {
                    // Moving right: the vertices from old+1 to left shift one place left, and head
                    // takes order left. Example: A,B,H,C with H at 2 and C at 3 as the left vertex
                    // becomes A,B,C,H.
                    int right = left;
                    left = old;

                    for(int j=left; j<right; j++)
                    {
                        VirtualVertex v =  rank.vts[j+1];
                        rank.vts[j] = v;
                        v.order = j;
                    }
                    rank.vts[right] = head;
                    head.order = right;
                }
                else
                {
                                        // insert after locating
                    if(left!=old) left++;

                    // Moving left or staying: head goes just after the left vertex, and the
                    // vertices in between shift right. Example: A,B,H,C with A as the left vertex
                    // gives left 1 and the order A,H,B,C; with no left vertex, -1 becomes 0 and
                    // head goes first.
                    int right = old;
                    for(int j=right; j>left; j--)
                    {
                        VirtualVertex v = rank.vts[j-1];
                        rank.vts[j] = v;
                        v.order = j;
                    }
                    rank.vts[left] = head;
                    head.order = left;
                }

                Cell oldcell = (Cell)fCellTable.get(head);
                // Pixel x of the cell centre: column 10 with a spacing of 40, 4 cells per spacing
                // and an offset of 5 gives 10*40/4+5 = 105.
                int x = (c.coln*fXSpacing)/fCELL_XDIV + fXOffset;

                c.setVertex(head,fMap);
                head.x = x;
                // The vertex's cross-cost array moves with it to the new cell, and the old cell is
                // cleared to SPACE so it is no longer found as a vertex.
                if(oldcell!=c)
                {
                    c.crossCost = oldcell.crossCost;
                    oldcell.type = Cell.SPACE;
                    oldcell.crossCost = null;
                    oldcell.vertex = null;
                    fCellTable.put(head,c);
                }
            }
            // After the last edge, e is null and head stays the chain's final vertex, which the
            // rank range below uses.
            if(e!=null)
            {
                head    = e.head;
                e       = e.next;
            }
        }

        // The changed ranks are recomputed in full. Upward, this runs from the rank above the
        // tail, clamped to fMinRank, up to the rank before head. Downward, it runs from the tail's
        // rank through head's rank, but never the last rank, which has no next rank.
        final VirtualVertex tail = chaintail.tail;
        if(!isdown)
        {
            for(int r=Math.max(tail.rank-1,fMinRank); r<head.rank; r++)
            {
                rankCost(r,null);
            }
        }
        else
        {
            for(int r=tail.rank; r<=head.rank && r<fMaxRank; r++)
            {
                rankCost(r,null);
            }
        }
    }

    //#########################################################
    //# GeneralPath operations
    //#########################################################

    /**
        Use GeneralPath interface to convert map to graphics obj.
     */
    private String
    mapToGeneralPath(Cell[][] map)
    {
        // Wraps the output of every cell's toGeneralPath, row by row, in one plot element.
        StringBuffer ret = new StringBuffer("<plot>\n");
        for(int rn=0; rn<map.length; rn++)
        {
            Cell[] row = map[rn];
            for(int cn=0; cn<row.length; cn++)
            {
                Cell c = row[cn];
                c.toGeneralPath(ret,null);
            }
        }
        ret.append("</plot>\n");
        return ret.toString();
    }

    //#########################################################
    //# A* algorithm
    //#########################################################

    /**
        Route from src to dest, trying a straight line first when dest is a bus.

        @return     cells of the new path, null if no cheaper path is found
     */
    public CellList
    route(Cell src, Cell dest, int oldcost, VirtualEdge[] chain, boolean isdown)
    {
        // Each call gets fresh search statistics, and fRoutedCount counts the call whether or not
        // a path is found.
        CellList ret = null;
        fStat = new Stat();
        Cell end = null;

        // Straight lines are only tried toward a bus; other targets, and lines that fail, go to
        // A*.
        if(dest.vertex.isBus())
        {
            end = routeStraightLine(src,dest,oldcost,chain,isdown);
            if(end!=null)
            {
                if(VERBOSE)
                {
                    System.err.println("\tstraight: cost=" + end.curCost);
                }
                fStraightCount++;
            }
        }
        if(end==null)
        {
            end = aStar(src,dest,oldcost,chain);
        }
        fRoutedCount++;

        if(end!=null)
        {
            ret = new CellList(10);
            // getPath orders the cells top to bottom whichever way the search ran.
            getPath(end,isdown,ret);
        }
        return ret;
    }

    /**
        Try vertical lines at the column offsets in OFFSETS order.

        @return     end cell of the line, null if none is free of obstacles and crossings
     */
    private Cell
    routeStraightLine(Cell src, Cell dest, int oldcost, VirtualEdge[] chain, boolean isdown)
    {
        // src is initialised as the line's start before any cost is added on top of its curCost.
        Cell end = null;
        src.init();

        // Offsets are tried until one yields a line; the loop also ends when a crossing sets on to
        // N_OFFSET.
        for(int on=0; end==null && on<N_OFFSET; on++)
        {
            int offset = OFFSETS[on];
            if(isdown)
            {
                    // check that the line is not blocked
                int rn = src.rown+1;
                // The first pass only checks that every cell from the row below src down to dest's
                // row is space or erased; an offset whose column is off the map leaves end null.
                int cn = src.coln+offset;
                for(; rn!=dest.rown+1 && rn<fMapHeight && cn>=0 && cn<fMapWidth; rn++)
                {
                    end = fMap[rn][cn];
                    if(end.type!=Cell.SPACE && end.type!=Cell.ERASED)
                    {
                        end = null;
                        break;
                    }
                }

                if(end!=null)
                {
                    // The second pass links the cells as a path, with each cell's parent being the
                    // cell above, and sums travel costs. Any non-zero crossing drops straight
                    // routing for all offsets and leaves the case to A*.
                    Cell grandparent = null;
                    Cell parent = src;
                    Cell beforeParent = src.findLeftVertex(fMap);
                    int rn1 = src.rown+1;
                    int cn1 = src.coln+offset;
                    for(; rn1!=dest.rown+1 && rn1<fMapHeight && cn1>=0 && cn1<fMapWidth; rn1++)
                    {
                        end = fMap[rn1][cn1];
                        Cell beforeChild = end.findLeftVertex(fMap);
                        // chain[parent.rown] is the chain edge leaving the parent's row.
                        if(crossAfter(parent,end,beforeParent,beforeChild,chain[parent.rown])!=0)
                        {
                                // a crossing: give up straight lines
                            on = N_OFFSET;
                            end = null;
                            break;
                        }
                        end.parent = parent;
                        end.leftVertex = beforeChild;
                        end.curCost = parent.curCost + end.travelCostFrom(parent,grandparent);
                        grandparent = parent;
                        parent = end;
                        beforeParent = beforeChild;
                    }
                }
            }
            else
            {
                    // check that the line is not blocked
                int rn = src.rown-1;
                // Upward variant: rows are walked from the row above src up to dest's row, and
                // each new cell links back to the one below it, so the links point down toward
                // src.
                int cn = src.coln+offset;
                for(; rn!=dest.rown-1 && rn>=0 && cn>=0 && cn<fMapWidth; rn--)
                {
                    end = fMap[rn][cn];
                    if(end.type!=Cell.SPACE && end.type!=Cell.ERASED)
                    {
                        end = null;
                        break;
                    }
                }

                if(end!=null)
                {
                    Cell grandparent = null;
                    Cell child = src;
                    Cell beforeChild = src.findLeftVertex(fMap);
                    int rn1 = src.rown-1;
                    int cn1 = src.coln+offset;
                    for(; rn1!=dest.rown-1 && rn1>=0 && cn1>=0 && cn1<fMapWidth; rn1--)
                    {
                        end = fMap[rn1][cn1];
                        Cell beforeParent = end.findLeftVertex(fMap);
                        // Here the new cell is the upper end, so it is passed as the parent and
                        // the edge leaving its row is used.
                        if(crossAfter(end,child,beforeParent,beforeChild,chain[end.rown])!=0)
                        {
                                // a crossing: give up straight lines
                            on = N_OFFSET;
                            end = null;
                            break;
                        }
                        end.parent = child;
                        end.leftVertex = beforeParent;
                        end.curCost = child.curCost + end.travelCostFrom(child,grandparent);
                        grandparent = child;
                        child = end;
                        beforeChild = beforeParent;
                    }
                }
            }
        }
        return end;
    }

    /**
        Erase the trail of the chain from the map if its cost can be improved.

        @return     cost of the old trail, 0 if it is not worth re-routing
     */
    private int
    eraseTrail(VirtualEdge chaintail, Cell src, Cell dest, VirtualEdge[] retchain, CellList erased)
    {
        // Collects the cell of each edge's tail plus the final head, so a chain of 3 edges gives 4
        // cells.
        CellList oldpath = new CellList(10);
        VirtualVertex head = null;
        VirtualEdge e;

        for(e=chaintail; e!=null; e=e.next)
        {
            VirtualVertex tail = e.tail;
            head = e.head;
            Cell cell = (Cell)fCellTable.get(tail);
            // Records, per row, which chain edge leaves that row; the expanders and the
            // straight-line walk read this to cost crossings.
            retchain[cell.rown] = e;
            oldpath.add(cell);
        }
        oldpath.add((Cell)fCellTable.get(head));

        int oldcost = pathCost(chaintail,oldpath);
        // Floor cost for the chain: one basic cost per step plus MAXSLACK. With 4 cells and a
        // basic cost of 10, it is 30, so an old cost of 30 is left alone and the chain is ignored
        // from then on.
        int mincost = (oldpath.size()-1)*fCELL_BASICCOST + MAXSLACK;
        if(oldcost!=0 && oldcost>mincost)
        {
            // Costs are saved before the edges' contributions are removed, over the same set of
            // ranks that restorePath restores.
            if(chaintail.tail.rank>fMinRank)
            {
                saveRankCost(chaintail.tail.rank-1);
            }
            for(e=chaintail; e!=null; e=e.next)
            {
                saveRankCost(e.tail.rank);
                rankCostRemoveEdge(e);
            }
            for(int i=0; i<oldpath.size(); i++)
            {
                Cell cell = oldpath.cells[i];
                // End cells are kept; when dest is passed as null, only src is protected.
                if(!cell.equals(src) && !cell.equals(dest))
                {
                    cell.erase(erased,fMap);
                }
            }
            return oldcost;
        }

        // The bus passes skip this chain for the rest of the run.
        fIgnoreSet.add(chaintail);
        return 0;
    }

    /** sum of crossing and travel costs along the path */
    private int
    pathCost(VirtualEdge chaintail, CellList path)
    {
        // Each step from tcell to hcell adds tcell's crossing cost at hcell's vertex order, times
        // the edge's xPenalty, plus a travel cost that also depends on the cell before tcell. The
        // path needs one cell more than the chain has edges, and each cell is read for its vertex
        // and crossCost.
        int cost = 0;
        VirtualEdge e = chaintail;
        Cell grandparent = null;
        Cell tcell = path.cells[0];

        for(int i=1; i<path.size(); i++)
        {
            Cell hcell = path.cells[i];
            int cc = tcell.crossCost[hcell.vertex.order] * e.xPenalty;
            cost += cc;
            cc = hcell.travelCostFrom(tcell,grandparent);
            cost += cc;
            grandparent = tcell;
            tcell = hcell;
            e = e.next;
        }
        return cost;
    }

    /**
     * Drops the references to the open queue, scratch counts, cell table and map; reRoute builds
     * all of them again.
     */
    private void
    clear()
    {
        fOpenQueue = null;
        fCrossCounts = null;
        fCellTable = null;
        fMap = null;
    }

    /**
        A* search from src to dest, bounded by oldcost.

        @return     end cell reaching dest, null if none is cheaper than oldcost
     */
    private Cell
    aStar(Cell src, Cell dest, int oldcost, VirtualEdge[] chain)
    {
        // src equal to dest is reported as an error and yields no path.
        if(src==dest)
        {
            Msg.err("src==dest: src=" + src + ", dest=" + dest);
            return null;
        }

        Cell best = null;
        Cell next = null;

        // Search state starts fresh: marks are reset, the queue is emptied, and src is initialised
        // and acts as its own left vertex.
        Cell.resetMark();
        fOpenQueue.clear();
        src.init();
        src.setLeftVertex(src);
        fOpenQueue.enqueue(src);

        // The loop runs while either the queue or the held-aside next cell has work.
        while(fOpenQueue.size()!=0 || next!=null)
        {
            if(next==null)
            {
                best = fOpenQueue.dequeue();
                fStat.dequeue++;
            }
            else
            {
                    // best candidate kept aside without going through the queue
                best = next;
                next = null;
                fStat.hit++;
            }

            // estTotal is the cost so far plus the estimate; once the cell taken estimates no
            // cheaper than the old route, the search gives up and returns null.
            if(best.estTotal>=oldcost) break;

            // The queue head's estimate lets expansion decide whether a new cell can skip the
            // queue.
            int nextbest;
            if(fOpenQueue.size()!=0)
                nextbest = fOpenQueue.get(0).estTotal;
            else
                nextbest = Integer.MAX_VALUE;

            if(fOpenQueue.size()>fStat.maxQueueSize)
                fStat.maxQueueSize = fOpenQueue.size();

            // The goal test happens when a cell is taken, not when it is generated.
            if(best.reached(dest)) return best;

            // Direction follows dest's row relative to best, so one search serves both upward and
            // downward routes.
            if(dest.rown>best.rown)
                next = expandDown(best,next,nextbest,dest,oldcost,chain);
            else
                next = expandUp(best,next,nextbest,dest,oldcost,chain);

            fStat.expanded++;
        }
        return null;
    }

    /**
     * Generates candidate cells in the row below best and returns the cell to take next without
     * queueing, if any. Travel cost is added first, and crossing cost is added only while the sum
     * is still under oldcost.
     */
    private Cell
    expandDown(Cell best, Cell next, int nextbest, Cell dest, int oldcost, VirtualEdge[] chain)
    {
        if(best.rown>=dest.rown) return null;

        // Edge of the chain leaving best's row; its penalty scales the crossing cost.
        VirtualEdge e = chain[best.rown];
        boolean crossvalid = false;
        Cell beforeParent = best.leftVertex;
        Cell beforeChild = null;
        Cell[] children = fMap[best.rown+1];
        // Budget left under the old route; the scan for a start column uses it.
        int cost = oldcost - best.curCost;

            // leftmost child that may still be cheaper than the old path
        int start;
        // Walks left from one column before best while a cell's distance plus estimate stays under
        // the budget, stopping at column 0 or at the first cell that cannot win.
        for(start=Math.max(0,best.coln-1);
            start>0 && children[start].distCostFrom(best)+children[start].estimate(dest)<cost;
            start--);

        // beforeChild starts as the nearest vertex-bearing cell at or left of the start column, or
        // null when there is none.
        for(int c=start; c>=0; c--)
        {
            if(children[c].type>=2)
            {
                beforeChild = children[c];
                break;
            }
        }

        // crosscost depends on beforeChild, so it is computed once per run of cells after the same
        // vertex-bearing cell and recomputed when another one is passed.
        int crosscost = 0;
        for(int c=start; c<children.length; c++)
        {
            Cell child = children[c];
            if(child.type>=2)
            {
                beforeChild = child;
                crossvalid = false;
            }
            // Blocked and other occupied cells are passed over; dest is accepted as a candidate
            // whatever its type.
            if(child.type==Cell.SPACE || child.type==Cell.ERASED || child.equals(dest))
            {
                cost = best.curCost;
                int travelcost = child.travelCostFrom(best,best.parent);
                cost += travelcost;
                // Left of best's column, the scan goes on past a too-costly cell; setting c to the
                // row length ends it.
                if(cost>=oldcost)
                {
                    fStat.discarded++;
                        // cost only grows further right
                    if(c>best.coln) c = children.length;
                }
                else
                {
                    if(!crossvalid)
                    {
                        crosscost = crossAfter(best,child,beforeParent,beforeChild,e);
                        crossvalid = true;
                    }
                    cost += crosscost;
                    if(cost>=oldcost)
                    {
                        fStat.discarded++;
                    }
                    else
                    {
                        // accept decides from the new cost whether child is worth keeping: 0
                        // rejects it, 2 is counted as a reopen, and any other value as a visit.
                        int ret = child.accept(best,dest,cost);
                        if(ret==0)
                        {
                            fStat.discarded++;
                        }
                        else
                        {
                            if(ret==2)
                                fStat.reopen++;
                            else
                                fStat.visited++;
                            // nextbest follows the held cell, so later children skip the queue
                            // only when they are at least as good.
                            next = enqueue(child,nextbest,next);
                            if(next!=null) nextbest = next.estTotal;
                            // Records the vertex-bearing cell left of child, for the crossings of
                            // the next step.
                            child.setLeftVertex(beforeChild);
                        }
                    }
                }
            }
        }
        return next;
    }

    /**
     * Mirror of expandDown for the row above: cells become parents of best, the crossing uses the
     * edge leaving the row above, and only SPACE and ERASED cells are candidates.
     */
    private Cell
    expandUp(Cell best, Cell next, int nextbest, Cell dest, int oldcost, VirtualEdge[] chain)
    {
        if(best.rown<=dest.rown) return null;

        // best's left vertex now plays the before-child role, since best is the lower end of the
        // segment.
        Cell beforeChild = best.leftVertex;
        Cell beforeParent = null;
        Cell[] parents = fMap[best.rown-1];
        VirtualEdge e = chain[best.rown-1];
        int cost = oldcost - best.curCost;

            // leftmost parent that may still be cheaper than the old path
        int start;
        // Same leftward scan for a start column as in expandDown, over the row above.
        for(start=Math.max(0,best.coln-1);
            start>0 && parents[start].distCostFrom(best)+parents[start].estimate(dest)<cost;
            start--);

        for(int c=start; c>=0; c--)
        {
            if(parents[c].type>=2)
            {
                beforeParent = parents[c];
                break;
            }
        }

        int crosscost = 0;
        boolean crossvalid = false;
        for(int c=start; c<parents.length; c++)
        {
            Cell parent = parents[c];
            if(parent.type>=2)
            {
                beforeParent = parent;
                crossvalid = false;
            }
            if(parent.type==Cell.SPACE || parent.type==Cell.ERASED)
            {
                cost = best.curCost;
                int travelcost = parent.travelCostFrom(best,best.parent);
                cost += travelcost;
                if(cost>=oldcost)
                {
                    fStat.discarded++;
                        // cost only grows further right
                    if(c>best.coln) c = parents.length;
                }
                else
                {
                    if(!crossvalid)
                    {
                        // Arguments are swapped relative to expandDown: the candidate is the
                        // parent and best is the child.
                        crosscost = crossAfter(parent,best,beforeParent,beforeChild,e);
                        crossvalid = true;
                    }
                    cost += crosscost;
                    if(cost>=oldcost)
                    {
                        fStat.discarded++;
                    }
                    else
                    {
                        int ret = parent.accept(best,dest,cost);
                        if(ret==0)
                        {
                            fStat.discarded++;
                        }
                        else
                        {
                            if(ret==2)
                                fStat.reopen++;
                            else
                                fStat.visited++;
                            next = enqueue(parent,nextbest,next);
                            if(next!=null) nextbest = next.estTotal;
                            parent.setLeftVertex(beforeParent);
                        }
                    }
                }
            }
        }
        return next;
    }

    /**
        Keep the cell aside as next if it is at least as good as the best queued one,
        otherwise queue it.
     */
    private Cell
    enqueue(Cell cell, int nextbest, Cell next)
    {
        // A cell at least as good as nextbest is held aside as next, and the cell it displaces
        // goes into the queue; a worse cell is queued. Example: with a held cell at 18, nextbest
        // is 18, so a new cell at 15 is held and the 18 is queued.
        if(cell.estTotal<=nextbest)
        {
            if(next!=null)
            {
                fOpenQueue.enqueue(next);
                fStat.enqueue++;
            }
            next = cell;
        }
        else
        {
            fOpenQueue.enqueue(cell);
            fStat.enqueue++;
        }
        return next;
    }

    /** collect the path by following parents, ordered from top to bottom rank */
    private void
    getPath(Cell end, boolean isdown, CellList ret)
    {
        // Recursion depth equals the path length. Downward searches link each cell to the one
        // above, so parents are added first; upward searches link each cell to the one below, so
        // the cell is added before its parents. Both give top-to-bottom order.
        if(isdown)
        {
            if(end.parent!=null) getPath(end.parent,isdown,ret);
            ret.add(end);
        }
        else
        {
            ret.add(end);
            if(end.parent!=null) getPath(end.parent,isdown,ret);
        }
    }

        // column offsets tried by straight line routing, nearest first
    private final int OFFSETS[] =
    {
        0, 1,-1, 2,-2, 3,-3, 4, -4
    };
    /**
     * routeStraightLine bounds its loop by this count, which matches the nine entries of OFFSETS.
     */
    private final int N_OFFSET = 9;

    /**
     * Added to the floor cost in eraseTrail; at 0, only trails strictly above one basic cost per
     * step are re-routed.
     */
    private final int MAXSLACK = 0;
    /**
     * The PTP phase stops at the first dequeued chain whose slack is below this value.
     */
    private float fMINPTPCOST = 1.05f;

        // for fast comparison
    private int YDIST;

    /**
     * Graph being re-routed; reRoute sets it and every later step reads it.
     */
    VirtualGraph    fGraph;
    /**
     * Rank bounds; row n of fMap holds rank fMinRank+n.
     */
    int             fMinRank, fMaxRank;

    /**
        Map of cells indexed by row num and column num.
     */
    Cell[][]        fMap;
    /**
     * Column and row counts of fMap, which bound the straight-line walks.
     */
    int             fMapWidth, fMapHeight;

    /**
     * Vertex to its current vertex cell, kept up to date by installPath.
     */
    Map             fCellTable;

    /**
     * Open list shared by all A* searches of this instance.
     */
    private CellHeap        fOpenQueue;

    /** stats */
    int             fRoutedCount;
    /**
     * Increased once per installed route; a bus pass that leaves it at zero ends the bus phase.
     */
    int             fImprovedCount;
    /**
     * Routes found as straight lines in the current bus pass.
     */
    int             fStraightCount;
    /**
     * Chain first edges that the bus passes skip.
     */
    Set             fIgnoreSet;

    /** easier access, not updated to sub-pixel level */
    private int     fXSpacing, fYSpacing, fXOffset;
    private int     fMaxCol;

    /** for diagnosis */
    private Stat    fStat;

    /**
     * Per-head-order penalty sums used by the sweeps in rankCost.
     */
    private int[]   fCrossCounts;
    /**
     * Chain edges of the trail being re-routed, indexed by row number.
     */
    private VirtualEdge[] fCurChain;

    /** for PTP optimization */
    IHeap         fPTPHeap;

    /**
     * Counters for one search; route replaces them on each call and routePath prints them in
     * verbose mode.
     */
    final class Stat
    {
        /** stats for A* performance */
        int visited;
        /**
         * Cells expanded by the search loop.
         */
        int expanded;
        /**
         * Cells taken from the queue, as opposed to hit, which counts cells taken as the held next
         * without touching the queue.
         */
        int dequeue;
        int enqueue;
        /**
         * Candidates for which accept returned 2.
         */
        int reopen;
        /**
         * Candidates dropped for cost or rejected by accept.
         */
        int discarded;
        int maxQueueSize;
        int hit;

        /**
         * Zeroes every counter.
         */
        public void
        reset()
        {
            visited = 0;
            expanded = 0;
            dequeue = 0;
            enqueue = 0;
            reopen = 0;
            discarded = 0;
            maxQueueSize = 0;
            hit = 0;
        }

        public String
        toString()
        {
            return
                "visited=" + visited
                + ", maxQueueSize=" + maxQueueSize
                + ", expanded=" + expanded
                + ", enqueue=" + enqueue
                + ", reopen=" + reopen
                + ", discarded=" + discarded
                + ", dequeue=" + dequeue
                + ", hit=" + hit;
        }
    }


    /**
        Number of cells per vertex spacing.
     */
    private int fCELL_XDIV;

    /** basic travel cost per rank step */
    private int fCELL_BASICCOST;

    /** percentage of PTP edge to route */
    private int fPTP_PERCENT;
}

/*
 * Builds one small layered graph, positions it, and then tests how the annealing step's
 * GridFactory lists candidate grid points along each rank, both before and after a chain is erased
 * from the graph. The constructor does all setup, so each test instance that JUnit creates gets
 * its own graph, VirtualGraph and Anneal. testGridIterator checks the order, bounds and vertex
 * links of the grid points, and mutates the graph and one vertex position before restoring them.
 * testGridAlign does not touch the graph: it feeds fixed arrays straight into
 * GridFactory.ValidXIterator. The static flags VERBOSE and CHECK, set from the command line in
 * main, gate the printing and most of the assertions.
 */
package sf.jzgraph.dot.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;
import sf.blacksun.util.struct.IntKeyHashMap;
import sf.blacksun.util.struct.IntList;
import sf.jzgraph.IDotGraph;

/**
 * JUnit 3 test case; TestSuite finds the public methods whose names begin with "test" and runs
 * each on its own instance.
 */
public class GridFactory_Test01 extends TestCase
{
    /**
     * Program name handed to Msg.getArgs when main parses its options.
     */
    private static final String NAME = "GridFactoryTest_01";

    private static final boolean DEBUG = false;
    /**
     * When false, every assertion wrapped in "if (CHECK)" is skipped; main clears it for the
     * "nocheck" option. The assertion on the erased chain's edge is not gated, because later steps
     * dereference that edge.
     */
    private static boolean CHECK = true;
    /**
     * Starts from Debug.isVerbose() and is forced on by main for the "verbose" option before the
     * suite is built, so the constructor's banner also prints.
     */
    private static boolean VERBOSE = Debug.isVerbose();
    /**
     * Filled by Msg.getArgs; main only reads the "verbose" and "nocheck" keys.
     */
    private static Map opts = new HashMap();

    /**
     * The graph and its derived objects are built in the constructor rather than in setUp, so all
     * of them exist as soon as the suite is constructed.
     */
    IDotGraph fGraph;
    VirtualGraph fVGraph;
    Anneal fAnneal;

    /* Cached test class, resolved lazily in main(). */
    static Class testClass;


    /**
     * Constructor for GridFactory_Test01.
     *
     * @param name  name of this test.
     */
    public GridFactory_Test01 (String name)
    {
        // The name picks which test method this instance will run.
        super (name);
        if (VERBOSE) System.err.println (new StringBuffer ("### ").append (name).toString());
        // Nodes 01 and 02 each feed 11 through 14, which all feed 21 and 22. The edges 11->31 and
        // 22->31 make 31 reachable at different depths. Later checks expect 31 on rank 3 and the
        // chain from 11 to 31 to cross rank 2 through a virtual vertex.
        final String testGraph = "digraph testRankCost01"
            + "{01->11; 01->12; 01->13; 01->14; 02->11; 02->12; 02->13; 02->14; "
            + "11->21; 12->21; 13->21; 14->21; "
            + "11->22; 12->22; 13->22; 14->22; "
            + "11->31; 22->31; }";

        // The steps run in a fixed order: parse, build the virtual graph, order the vertices, drop
        // auxiliary elements, assign positions, and only then build the Anneal on the positioned
        // graph. sanityCheck verifies the result before any test runs.
        fGraph = TestUtil.createGraph (testGraph);
        fVGraph = new VirtualGraph (fGraph);
        MinCross.dot (fVGraph, 0, 6, 0);
        fVGraph.removeAux();
        Position.dotPosition (fVGraph);
        fAnneal = new Anneal (fVGraph, 1);
        fVGraph.sanityCheck();
    }


    /**
     * Walks grid points on ranks 0, 2 and 3 through GridIterator(rank, startX, limit) and checks
     * where they fall relative to real, virtual and erased vertices. The erased chain is restored
     * at the end.
     */
    public void testGridIterator ()
    {
        final String PREFIX = "GridFactoryTest_01.testGridIterator(): ";
        if (VERBOSE) System.err.println ("\n### GridFactoryTest_01.testGridIterator(): ");

        VirtualGraph vgraph = fVGraph;
        Anneal anneal = fAnneal;
        GridFactory factory = anneal.getGridFactory();
        // Grid step; it also serves as the offset that pushes the iterator's start past the
        // factory's right bound.
        int espacing = vgraph.getESpacing();

        /* VirtualVertices. */
        VirtualVertex
            v01 = vgraph.getVertex ("01"), v02 = vgraph.getVertex ("02"),
            v11 = vgraph.getVertex ("11"), v31 = vgraph.getVertex ("31");

        /* Get Grid spaces table. */
        int[][] spacetable = factory.getSpaceTable();

        /* Check Grid spaces, shoudl be monotonic. */
        for (int r=0; r<spacetable.length; r++)
        {
            if (VERBOSE) Msg.println (new StringBuffer ("r=").append(r).append(", spaces: ").toString(),
                spacetable[r]);
            // Every rank row of the space table must pass TestUtil.checkMonotonic; the "r=" label
            // names the row that fails.
            if (CHECK) junit.framework.Assert.assertTrue (
                PREFIX + "checkMonotonic() FAILED: ", TestUtil.checkMonotonic (spacetable[r],
                new StringBuffer().append("r=").append(r).toString()));
        }

        if (VERBOSE) System.err.println ("\n# First Grid points.");

        /* Initialize grid. */
        factory.initGrid (v11, v01);

        /* Get first Grid point. */
        GridFactory.GridIterator it = factory.new GridIterator (0, 0, 0.0f);
        // Even with a zero limit, the first call from x 0 on rank 0 must produce a grid.
        Grid grid = it.next();
        if (VERBOSE) System.err.println (new StringBuffer ("grid=").append (grid).toString());
        if (CHECK) junit.framework.Assert.assertTrue (
            PREFIX + "expected first grid!=null", grid!=null);

        /* Just out of bound Grid point. */
        it = factory.new GridIterator (0, factory.fMaxX + espacing, 0.0f);
        // Starting one step beyond fMaxX must yield no grid at all, so the iterator never reports
        // points outside the factory's extent.
        grid = it.next();
        if (VERBOSE) System.err.println (new StringBuffer ("grid=").append (grid).toString());
        if (CHECK) junit.framework.Assert.assertTrue (
            PREFIX + "expected out of bound grid==null", grid==null);

        /* No distance limit. */
        it = factory.new GridIterator (0, 0, Integer.MAX_VALUE);
        // Grid points are expected to share v11's remainder modulo espacing, with the first lying
        // one step above that remainder. For example, v11.x 73 and espacing 10 give 3 + 10 = 13.
        grid = it.next();
        if (CHECK)
        {
            final int expected = v11.x % espacing + espacing;
            junit.framework.Assert.assertTrue (new StringBuffer (PREFIX)
                .append("expected first grid.x=").append(expected).append(", actual=")
                .append(grid.x).toString(), grid.x ==expected);
        }

        /* All Grid points without erased vertex. */
        if (VERBOSE) System.err.println ("\n# Grid points without erased vertex:");
        // Collects the remaining rank 0 points; the first point, already taken above, is left out.
        // binarySearch below relies on the iterator returning x values in ascending order.
        IntList xs = new IntList(10);
        grid = it.next();
        while (grid!=null)
        {
            xs.add(grid.x);
            grid = it.next();
        }
        if (VERBOSE) System.err.println (new StringBuffer ("r=0: grids=\n").append(xs).toString());
        if (CHECK)
        {
            // Integer midpoint between the two sources: with 40 and 85 it is 125 / 2 = 62. index>0
            // is stricter than the >=0 found test used elsewhere, because it also rejects a
            // midpoint that happens to be the first collected x.
            int x = (v01.x+v02.x) / 2;
            int index = xs.binarySearch(x);
            if (VERBOSE) System.err.println (new StringBuffer ("size=").append(xs.size())
                .append(", x=").append(x).append(", index=").append(index).toString());
            junit.framework.Assert.assertTrue (new StringBuffer (PREFIX)
                .append("expected grid at mid point between v01 and v02: x=")
                .append(x).append(", index=").append(index).toString(), index>0);
        }

        if (VERBOSE) System.err.println ("\n# Grid points erased vertex:");
        // The edge out of v11 that leads toward v31; wrapping it in a VirtualChain lets the whole
        // path across ranks be erased at once.
        VirtualEdge e = v11.findOutChain(v31);
        junit.framework.Assert.assertTrue (PREFIX + "e!=null", e!=null);

        /* Erase chain. */
        ErasedPath erased = new ErasedPath(vgraph);
        // The graph stays altered until erased.restore() at the end of the method, so every check
        // between here and there sees the erased state.
        erased.erase (new VirtualChain(e), true);

        /* Reinitialize Grid. */
        factory.initGrid (v11, v31);
        // The grid is rebuilt for the new source and destination before any iterator is created,
        // so the iterators see the erased chain.
        if (VERBOSE) System.err.println (new StringBuffer (PREFIX).append(erased).toString());

        /* All Grids with erased vertex on r=2, out bnd of erased Vertex. */
        xs.clear();
        // The limit is v11.x squared: with v11.x at 60 that gives 3600, enough to reach across the
        // rank.
        it = factory.new GridIterator (2, v11.x, v11.x*v11.x);
        grid = it.next();
        while (grid!=null)
        {
            xs.add(grid.x);
            grid = it.next();
        }
        if (VERBOSE) System.err.println (new StringBuffer ("r=2, grids=\n").append(xs).toString());
        if (CHECK)
        {
            // Stops at the first virtual vertex on rank 2, which stands for the erased chain on
            // that rank.
            VirtualGraph.Rank rank = vgraph.ranks[2];
            VirtualVertex v = null;
            for (int i=0; i<rank.nVts; i++)
            {
                v = rank.vts[i];
                if (v.isVirtual())
                    break;
            }

            boolean found = false;
            // Scans every integer x across the virtual vertex's full width, both ends included.
            // Any grid point inside it shows that the erased vertex's space is offered as free.
            for (int i=v.x-v.leftWidth; i<=v.x+v.rightWidth; i++)
            {
                if (xs.binarySearch(i)>=0)
                {
                    found = true;
                    break;
                }
            }

            // The source's own x must always appear among the grid points.
            junit.framework.Assert.assertTrue (new StringBuffer (PREFIX)
                .append("expected to hit src.x: src.x=").append(v11.x).toString(),
                xs.binarySearch(v11.x)>=0);
            /* expected grid in erased virtual vertex. */
            junit.framework.Assert.assertTrue (PREFIX
                + "expected grid in erased virtual vertex", found);
        }

        /* Find all Grids on r=2, in bnd of erased Vertex. */
        xs.clear();
        // Repeats the same rank 2 iteration; gridlist is kept only so the Grid objects can be
        // printed in verbose mode.
        List gridlist = new ArrayList(32);
        it = factory.new GridIterator (2, v11.x, v11.x*v11.x);
        grid = it.next();
        while (grid!=null)
        {
            xs.add(grid.x);
            gridlist.add(grid);
            grid = it.next();
        }
        if (VERBOSE)
        {
            for (int i=0; i<gridlist.size(); i++)
            {
                grid = (Grid) gridlist.get(i);
                System.err.println (grid.toString());
            }
        }
        if (CHECK)
        {
            boolean found = false;
            VirtualVertex v = null;
            VirtualGraph.Rank rank = vgraph.ranks[2];
            for (int i=0; i<rank.nVts; i++)
            {
                v = rank.vts[i];
                // A grid at the center x of a non-virtual vertex would mean a point placed on a
                // real node. The failure message names the last vertex examined.
                if (!v.isVirtual() && xs.binarySearch(v.x)>=0)
                {
                    found = true;
                    break;
                }
            }

            /* Expected no hit on real vertex, !found. */
            junit.framework.Assert.assertTrue (new StringBuffer (PREFIX)
                .append("expected no hit on real vertex on rank 2: hit=").append(v.getName()).toString(),
                !found);
        }

        /* Find all Grids on r=3, in bnd of erased chain on r=3. */
        xs.clear();
        // Maps each x to its Grid so the vertex links can be looked up by position below.
        IntKeyHashMap grids = new IntKeyHashMap(10);
        it = factory.new GridIterator (3, v11.x, v11.x*v11.x);
        grid = it.next();
        while (grid!=null)
        {
            xs.add(grid.x);
            grids.put(grid.x, grid);
            grid = it.next();
        }
        if (VERBOSE) System.err.println (new StringBuffer ("r=3, grids=\n").append(xs).toString());
        if (CHECK)
        {
            boolean found = false;
            // The width scan here runs from the left edge up to but not including the right edge.
            for (int i=v31.x-v31.leftWidth; i<(v31.x+v31.rightWidth); i++)
            {
                if (xs.binarySearch(i)>=0)
                {
                    found = true;
                    break;
                }
            }

            /* expected grid in erased vertex, found. */
            junit.framework.Assert.assertTrue (PREFIX
                + "expected grid in erased vertex not found", found);
            // On rank 3 both chain endpoints must be grid points: the source x and the
            // destination's own x.
            junit.framework.Assert.assertTrue (new StringBuffer (PREFIX)
                .append("expected to hit src.x: src.x=").append(v11.x).toString(),
                xs.binarySearch(v11.x)>=0);
            junit.framework.Assert.assertTrue (new StringBuffer (PREFIX)
                .append("expected to hit dest.x: dest.x=").append(v31.x).toString(),
                xs.binarySearch(v31.x)>=0);
        }

        /* Get Grids from HashMap for unit test. Check Grid information. */
        grid = (Grid) grids.get(xs.get(0));
        // The leftmost rank 3 grid lies before any vertex, so both its vertex and leftVertex links
        // must be null.
        if (VERBOSE) System.err.println (new StringBuffer ()
            .append("x=").append(xs.get(0)).append(", grid=").append(grid).toString());
        if (CHECK)
        {
            junit.framework.Assert.assertTrue (new StringBuffer (PREFIX)
                .append("expected first grid.vertex==null: actual=").append(grid).toString(),
                grid.vertex==null);
            junit.framework.Assert.assertTrue (new StringBuffer (PREFIX)
                .append("expected first grid.leftVertex==null: actual=").append(grid).toString(),
                grid.leftVertex==null);
        }

        // The grid sitting on v31 reports v31 both as its vertex and as its leftVertex.
        grid = (Grid) grids.get(v31.x);
        if (VERBOSE) System.err.println (new StringBuffer ()
            .append("x=").append(v31.x).append(", grid=").append(grid).toString());
        if (CHECK)
        {
            junit.framework.Assert.assertTrue (new StringBuffer (PREFIX)
                .append("expected grid.vertex==v31: actual=").append(grid).toString(),
                grid.vertex==v31);
            junit.framework.Assert.assertTrue (new StringBuffer (PREFIX)
                .append("expected grid.leftVertex==v31: actual=").append(grid).toString(),
                grid.leftVertex==v31);
        }

        // index-1 assumes v31.x is not the first grid, which holds because the first grid was just
        // shown to have no vertex.
        int index = xs.binarySearch(v31.x);
        int x = xs.get(index-1);
        grid = (Grid) grids.get(x);
        if (VERBOSE) System.err.println (new StringBuffer ()
            .append("x=").append(x).append(", grid=").append(grid).toString());
        if (CHECK)
        {
            junit.framework.Assert.assertTrue (new StringBuffer (PREFIX)
                .append("expected prev grid.vertex==null: actual=").append(grid).toString(),
                grid.vertex==null);
        }

        // The neighbour to the right of v31 has no vertex of its own but still reports v31 as
        // leftVertex.
        index = xs.binarySearch(v31.x);
        x = xs.get(index+1);
        grid = (Grid) grids.get(x);
        if (VERBOSE) System.err.println (new StringBuffer ()
            .append("x=").append(x).append(", grid=").append(grid).toString());
        if (CHECK)
        {
            junit.framework.Assert.assertTrue (new StringBuffer (PREFIX)
                .append("expected next grid.vertex==null: actual=").append(grid).toString(),
                grid.vertex==null);
            junit.framework.Assert.assertTrue (new StringBuffer (PREFIX)
                .append("expected next grid.leftVertex==v31: actual=").append(grid).toString(),
                grid.leftVertex==v31);
        }

        /* Check last Grid. */
        x = xs.get(xs.size()-1);
        // The last grid also reports v31 as leftVertex, so no other vertex appears between v31 and
        // the end of the row.
        grid = (Grid) grids.get(x);
        if (VERBOSE) System.err.println (new StringBuffer ()
            .append("x=").append(x).append(", grid=").append(grid).toString());
        if (CHECK)
        {
            junit.framework.Assert.assertTrue (new StringBuffer (PREFIX)
                .append("expected last grid.vertex==null: actual=").append(grid).toString(),
                grid.vertex==null);
            junit.framework.Assert.assertTrue (new StringBuffer (PREFIX)
                .append("expected last grid.leftVertex==v31, actual=").append(grid).toString(),
                grid.leftVertex==v31);
        }


        /* All Grids with erased vertex on r=3, out bnd of erased Vertex. */
        xs.clear();
        // Temporarily puts the source two units left of the destination and rebuilds the grid so
        // that both lie within a narrow span on rank 3. v11.x is put back once the checks are
        // done.
        final int v11x = v11.x;
        v11.x = v31.x - 2;
        factory.initGrid (v11, v31);
        // Starts at the moved source, with a limit of v31.x squared.
        it = factory.new GridIterator (3, v31.x-2, v31.x*v31.x);
        grid = it.next();
        while (grid!=null)
        {
            xs.add(grid.x);
            grid = it.next();
        }
        if (VERBOSE) System.err.println (new StringBuffer ("r=3, grids=\n").append(xs).toString());
        if (CHECK)
        {
            /* Expected to hit the moved src.x and dest.x. */
            junit.framework.Assert.assertTrue (new StringBuffer (PREFIX)
                .append("expected to hit src.x: src.x=").append(v31.x-2).toString(),
                xs.binarySearch(v31.x-2)>=0);
            junit.framework.Assert.assertTrue (new StringBuffer (PREFIX)
                .append("expected to hit dest.x: dest.x=").append(v31.x).toString(),
                xs.binarySearch(v31.x)>=0);
        }
        // Restores v11's position before the distance-limit checks rebuild the grid around the
        // real endpoints.
        v11.x = v11x;


        /* Grids at r=3, search from v31.x with a distance cost limit. */
        if (VERBOSE) System.err.println ("\n# Distance limit:");
        xs.clear();
        // Rebuilds the grid because the previous one was made while v11 was moved.
        factory.initGrid (v11, v31);

        /* Grids within vEdge close to v31.x. */
        int distcost = 1296 / vgraph.fCELL_DISTFACTOR;
        // Iterates from v31.x but caps how far the points may reach, using a cost scaled by the
        // graph's fCELL_DISTFACTOR.
        it = factory.new GridIterator (3, v31.x, distcost);
        grid = it.next();
        while (grid!=null)
        {
            xs.add(grid.x);
            grid = it.next();
        }
        // Grid.distCostToX turns the cost limit into an x distance, so minx is the leftmost x the
        // limit should allow. Because xs is ascending, checking xs.get(0) covers every point, but
        // it needs at least one grid to be returned.
        int minx = v31.x - Grid.distCostToX(distcost);
        if (VERBOSE) System.err.println (new StringBuffer ("r=3, grids=\n").append(xs)
            .append("\nminx=").append(minx).toString());
        if (CHECK) junit.framework.Assert.assertTrue (new StringBuffer (PREFIX)
            .append("expected no grid.x>=").append(minx).toString(),
            xs.get(0)>=minx);

        /* Grids within vEdge far from v31.x. */
        xs.clear();
        // A larger cost than before, so the allowed span reaches further from v31.x.
        distcost = 1444 / vgraph.fCELL_DISTFACTOR;
        it = factory.new GridIterator (3, v31.x, distcost);
        grid = it.next();
        while (grid!=null)
        {
            xs.add(grid.x);
            grid = it.next();
        }
        minx = v31.x - Grid.distCostToX(distcost);
        if (VERBOSE) System.err.println (new StringBuffer ("r=3, grids=\n")
            .append(xs).append("\nminx=").append(minx).toString());
        if (CHECK) junit.framework.Assert.assertTrue (new StringBuffer (PREFIX)
            .append("expected no grid.x>=").append(minx).toString(),
            xs.get(0)>=minx);

        // Undoes the erase so the graph is back in its positioned state.
        erased.restore();
    }


    /**
     * Drives GridFactory.ValidXIterator directly with hand-made spaces and forced arrays,
     * collecting every x below the last spaces entry. Each case then checks for specific expected
     * positions.
     */
    public void testGridAlign ()
    {
        final String PREFIX = "GridFactoryTest_01.testGridAlign(): ";

        /* ValidXIterator, aligned Grid. */
        int spaces[] = {0, 10, 20, 50, 100, 120, 135, 145, 155, 200};
        int forced[] = {35};
        // The first case uses a third argument of 1; the later cases use -1.
        GridFactory.ValidXIterator it = new GridFactory.ValidXIterator (spaces, forced, 1, 75, 10, 10);
        IntList a = new IntList();
        int x = it.first();
        // The last spaces entry acts as the stop bound: the first x that reaches it ends the loop
        // and is not recorded.
        while (x < spaces[spaces.length-1])
        {
            a.add(x);
            x = it.next();
        }
        if (VERBOSE) System.err.println (new StringBuffer ("GridFactoryTest_01.testGridAlign(): #1:\n")
            .append(a).toString());
        /* Expected grid at 35, 75, 140, 160, 165. */
        if (CHECK) junit.framework.Assert.assertTrue (new StringBuffer
            ("Expected grid at: 35 not found, grids=\n").append(a).toString(), a.binarySearch(35)>=0);
        if (CHECK) junit.framework.Assert.assertTrue (new StringBuffer
            ("Expected grid at: 75 not found, grids=\n").append(a).toString(), a.binarySearch(75)>=0);
        if (CHECK) junit.framework.Assert.assertTrue (new StringBuffer
            ("Expected grid at: 140 not found, grids=\n").append(a).toString(), a.binarySearch(140)>=0);
        if (CHECK) junit.framework.Assert.assertTrue (new StringBuffer
            ("Expected grid at: 160 not found, grids=\n").append(a).toString(), a.binarySearch(160)>=0);
        if (CHECK) junit.framework.Assert.assertTrue (new StringBuffer
            ("Expected grid at: 165 not found, grids=\n").append(a).toString(), a.binarySearch(165)>=0);


        /* ValidXIterator, aligned Grid. */
        spaces = new int[] {0, 10, 62, 100, 105, 120, 135, 145, 154, 200};
        forced = new int[] {35, 82};
        // Same forced values and arguments as the next case; only the spaces entries differ.
        it = new GridFactory.ValidXIterator (spaces, forced, -1, 76, 10, 10);
        a = new IntList();
        x = it.first();
        while (x < spaces[spaces.length-1])
        {
            a.add(x);
            x = it.next();
        }
        if (VERBOSE) System.err.println (new StringBuffer ("GridFactoryTest_01.testGridAlign(): #2:\n")
            .append(a).toString());
        /* Expected grid at 76, 82, 86, 110, 115. */
        if (CHECK) junit.framework.Assert.assertTrue (new StringBuffer
            ("Expected grid at: 76 not found, grids=\n").append(a).toString(), a.binarySearch(76)>=0);
        if (CHECK) junit.framework.Assert.assertTrue (new StringBuffer
            ("Expected grid at: 82 not found, grids=\n").append(a).toString(), a.binarySearch(82)>=0);
        if (CHECK) junit.framework.Assert.assertTrue (new StringBuffer
            ("Expected grid at: 86 not found, grids=\n").append(a).toString(), a.binarySearch(86)>=0);
        if (CHECK) junit.framework.Assert.assertTrue (new StringBuffer
            ("Expected grid at: 110 not found, grids=\n").append(a).toString(), a.binarySearch(110)>=0);
        if (CHECK) junit.framework.Assert.assertTrue (new StringBuffer
            ("Expected grid at: 115 not found, grids=\n").append(a).toString(), a.binarySearch(115)>=0);



        /* ValidXIterator, aligned Grid. */
        spaces = new int[] {0, 10, 62, 101, 105, 125, 135, 145, 154, 200};
        forced = new int[] {35, 82};
        // Compared with the previous case, only two spaces entries change (100 to 101 and 120 to
        // 125), and the expected grids move from 76, 82, 86, 110, 115 to 96 and 116.
        it = new GridFactory.ValidXIterator (spaces, forced, -1, 76, 10, 10);
        a = new IntList();
        x = it.first();
        while (x < spaces[spaces.length-1])
        {
            a.add(x);
            x = it.next();
        }
        if (VERBOSE) System.err.println (new StringBuffer ("GridFactoryTest_01.testGridAlign(): #3:\n")
            .append(a).toString());
        /* Expected grid at 96, 116. */
        if (CHECK)
        {
            junit.framework.Assert.assertTrue (new StringBuffer
                ("Expected grid at: 96 not found, grids=\n").append(a).toString(), a.binarySearch(96)>=0);
            junit.framework.Assert.assertTrue (new StringBuffer
                ("Expected grid at: 116 not found, grids=\n").append(a).toString(), a.binarySearch(116)>=0);
        }


        /* ValidXIterator, aligned Grid. */
        spaces = new int[] {0, 80, 100, 120, 135, 146, 166, 250};
        forced = new int[] {36, 38};
        // Unlike the earlier cases, the fifth argument is 20 instead of 10, and the forced
        // positions lie close together at 36 and 38.
        it = new GridFactory.ValidXIterator (spaces, forced, -1, 75, 20, 10);
        a = new IntList();
        x = it.first();
        while (x < spaces[spaces.length-1])
        {
            a.add(x);
            x = it.next();
        }
        if (VERBOSE) System.err.println (new StringBuffer ("GridFactoryTest_01.testGridAlign(): #4:\n")
            .append(a).toString());
        /* Expected grid at 35, 36, 38, 45, 70. */
        if (CHECK)
        {
            junit.framework.Assert.assertTrue (new StringBuffer
                ("Expected grid at: 35 not found, grids=\n").append(a).toString(), a.binarySearch(35)>=0);
            junit.framework.Assert.assertTrue (new StringBuffer
                ("Expected grid at: 36 not found, grids=\n").append(a).toString(), a.binarySearch(36)>=0);
            junit.framework.Assert.assertTrue (new StringBuffer
                ("Expected grid at: 38 not found, grids=\n").append(a).toString(), a.binarySearch(38)>=0);
            junit.framework.Assert.assertTrue (new StringBuffer
                ("Expected grid at: 45 not found, grids=\n").append(a).toString(), a.binarySearch(45)>=0);
            junit.framework.Assert.assertTrue (new StringBuffer
                ("Expected grid at: 70 not found, grids=\n").append(a).toString(), a.binarySearch(70)>=0);
        }
    }


    /**
     * Command-line entry point: parses the options, sets the static flags, then runs every test
     * method through the text runner.
     */
    public static void main (String args[])
    {
        // The spec string declares the "verbose" (v) and "nocheck" (c) options that are read back
        // from opts below.
        args = Msg.getArgs (opts, NAME, args, "- verbose=v nocheck=c");
        // Turns on both the library's verbose channel and the local flag, so later
        // Debug.isVerbose() calls agree with VERBOSE.
        if (opts.get("verbose")!=null) {Debug.enable("verbose"); VERBOSE = true;}
        if (opts.get("nocheck")!=null) CHECK = false;

        // Resolves the test class once through Class.forName and caches it in testClass. A
        // ClassNotFoundException is rethrown as NoClassDefFoundError.
        Class c = GridFactory_Test01.testClass;
        if (c==null)
        {
            try
            {
                c = Class.forName("sf.jzgraph.dot.impl.GridFactory_Test01");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError (e.getMessage());
            }
            GridFactory_Test01.testClass =  c;
        }
        // TestSuite builds one instance per test method, so the constructor's graph setup runs
        // once per test.
        TestRunner.run (new TestSuite(c));
    }
}

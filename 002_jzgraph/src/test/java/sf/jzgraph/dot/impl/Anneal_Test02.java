/*
 * Tests the annealing router's internal steps on a graph loaded from the dot file named on the
 * command line, after crossing minimisation and positioning have run. One Anneal and its
 * GridFactory are shared by four checks that run in a fixed order: bus routing, point-to-point
 * routing, vertex moves and erase/restore of paths. Each check leaves the shared state consistent
 * for the next one. The routing checks first push a chain's interior vertices away with
 * scrambleChain and rebuild the space table. They then assert that Anneal.route lowers the
 * Grid.pathCost of the chain.
 */
package sf.jzgraph.dot.impl;

import java.io.File;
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
import sf.jzgraph.IDotGraph;

////
// Anneal_Test02: test Anneal routeBus(), routePTP(), moveVertex(), restorePath()
////
public class Anneal_Test02 extends TestCase {
  ////##########################################################################
  //// CONSTANTS
  ////##########################################################################

  private static final String NAME = "AnnealTest_02";
  private static final boolean DEBUG = false;
  private static boolean VERBOSE = false;

  private static boolean CHECK = true;
  private static boolean fSAVE = false;

  /**
   * Set only by main from the first command-line argument, so the test cannot run through a plain
   * JUnit runner that skips main.
   */
  private static String fTestFilename;

  ////##########################################################################
  //// F I E L D S
  ////##########################################################################

  private IDotGraph fGraph;
  private VirtualGraph fVGraph;
  
  ////##########################################################################
  //// UNIT TESTS
  ////##########################################################################

  public Anneal_Test02(String name) { super(name); }

  /** test main functional loop */
  public void testAnneal_02() {

    // Layout pipeline: build the virtual graph, minimise crossings, drop auxiliary nodes, then
    // assign x positions; the checks below start from this laid-out state.
    fGraph = TestUtil.createGraph(new File(fTestFilename));
    fVGraph = new VirtualGraph(fGraph);
    MinCross.dot(fVGraph, 0, 6, 0);
    fVGraph.removeAux();
    Position.dotPosition(fVGraph);

    if (fSAVE) {
      Position.saveResult(fVGraph);
      TestUtil.updateShape(fGraph);
      Route.dot(fVGraph);
      System.err.println(fGraph.toDot());
      TestUtil.saveImage("out/test/testAnneal_02", 1.0f, fGraph);
    }

    //------------------------------------------------------------
    // test internal subroutines

    final Anneal anneal = new Anneal(fVGraph, 1);

    if (VERBOSE) {
      fVGraph.debugPrintRanks();
    }

    // Order matters: every check works on the same anneal and vgraph, and checkMoveVertex restores
    // the rank and resets the space table before checkRestorePath runs.
    checkRouteBus(anneal, fVGraph);
    checkRoutePTP(anneal, fVGraph);
    checkMoveVertex(anneal, fVGraph);
    checkRestorePath(anneal, fVGraph);

  }

  //============================================================
  // checkRouteBus()
  // test Anneal.route(chain, withLowerPath)
  //============================================================
  
  public void checkRouteBus(Anneal anneal, VirtualGraph vgraph) {
    final String PREFIX = NAME + ".checkRouteBus()";
    if (VERBOSE) System.err.println("### " + PREFIX);

    // Clears the shared anneal state so that this check starts without leftovers from earlier
    // work.
    anneal.clear();
    GridFactory factory = anneal.getGridFactory();

    //------------------------------------------------------------
    // case (1): single chain: route successful

    VirtualVertex src = vgraph.getVertex("Banking");
    List chains = new ArrayList();
    // One chain is built from each out-edge of "Banking"; the test data is expected to give
    // exactly one.
    for (int i = 0; i < src.outs.length; i++) {
      VirtualEdge e = src.outs[i];
      VirtualChain chain = new VirtualChain(e);
      chains.add(chain);
    }
    if (CHECK)
      Assert.assertTrue("Expected 1 output chain from Banking: actual="+chains.size(), (chains.size() == 1));

    VirtualChain chain = (VirtualChain) chains.get(0);
    float oldcost = Grid.pathCost(chain);
    if (VERBOSE) {
      System.err.println("oldcost=" + oldcost + "\n" + chain.toDump());
      Msg.println(PREFIX + "r=17, spaces=",  factory.getSpaceTable()[17]);
    }

    scrambleChain(chain, vgraph, factory);
    // scrambleChain moves vertex x values directly, so the factory's space table is rebuilt before
    // sanityCheck and routing use it.
    factory.initSpaceTable();
    factory.sanityCheck();

    float newcost = Grid.pathCost(chain);
    if (VERBOSE) {
      System.err.println("oldcost=" + oldcost + ", newcost=" + newcost + "\n" + chain.toDump());
      Msg.println(PREFIX + "r=17, spaces=",  factory.getSpaceTable()[17]);
    }

    // Asserted even when CHECK is off, because a chain that scrambling did not worsen would make
    // the routing assertion meaningless.
    Assert.assertTrue("Unable for distort path for routing: oldcost=" + oldcost +
		      ", newcost=" + newcost + ", chain=" + chain.toDump(),
		      (newcost > oldcost));

    // Routes with the second argument true, which the check header names withLowerPath, then
    // checks both structures and expects the graph-specific optimal cost of 4.
    anneal.route(chain, true, PREFIX);
    if (VERBOSE) Msg.println(PREFIX + "r=17, spaces=",  factory.getSpaceTable()[17]);

    newcost = Grid.pathCost(chain);
    vgraph.sanityCheck();
    factory.sanityCheck();

    if (CHECK) Assert.assertTrue("Expected route successful and newcost=4: actual="+newcost, 
				 (newcost == 4f));

    //------------------------------------------------------------
    // case (2): multiple chains in->bus: route() only one
    
    chains.clear();
    src = vgraph.getVertex("Mobile Warfare");
    // Keeps only in-edges of "Mobile Warfare" whose chain tail is a bus vertex.
    for (int i = 0; i < src.ins.length; i++) {
      VirtualEdge e = src.ins[i];
      chain = new VirtualChain(e);
      if (chain.fTail.isBus())
	chains.add(chain);
    }
    if (CHECK)
      Assert.assertTrue("Expected only one bus->Mobile Warfare edge: actual="+chains.size(),
		      (chains.size() == 1));
    chain = (VirtualChain) chains.get(0);
    if (VERBOSE) System.err.println("oldcost=" + oldcost + "\n" + chain.toDump());

    oldcost = Grid.pathCost(chain);
    scrambleChain(chain, vgraph, factory);
    factory.initSpaceTable();
    factory.sanityCheck();
    newcost = Grid.pathCost(chain);
    if (VERBOSE) System.err.println("Scramble: oldcost=" + oldcost + ", newcost=" + newcost + "\n" + chain.toDump());
    if (CHECK)
      Assert.assertTrue("Expected newcost>oldcost: oldcost=" + oldcost +
			", newcost=" + newcost,
			(newcost > oldcost));

    // Same scramble-and-route pattern, but with false as the second argument; only a strict cost
    // drop is asserted, with no exact target.
    anneal.route(chain, false, PREFIX);
    vgraph.sanityCheck();
    factory.sanityCheck();
    oldcost = newcost;
    newcost = Grid.pathCost(chain);
    if (VERBOSE) System.err.println("# oldcost=" + oldcost + ", newcost=" + newcost);
    if (CHECK)
      Assert.assertTrue("Expected route successful and cost less: oldcost=" + oldcost + 
			", newcost=" + newcost,
			(newcost < oldcost));

  }
  
  //============================================================
  // checkRoutePTP()
  // test Anneal.route() on a point-to-point chain
  //============================================================
  
  public void checkRoutePTP(Anneal anneal, VirtualGraph vgraph) {
    final String PREFIX = NAME + ".checkRoutePTP()";
    if (VERBOSE) System.err.println("### " + PREFIX);

    anneal.clear();
    GridFactory factory = anneal.getGridFactory();

    //------------------------------------------------------------
    // case (1): single chain Mathematics->University: route successful

    VirtualVertex src = vgraph.getVertex("Mathematics");
    List chains = new ArrayList();
    for (int i = 0; i < src.outs.length; i++) {
      VirtualEdge e = src.outs[i];
      VirtualChain chain = new VirtualChain(e);
      // Only the chain whose head vertex is "University" is kept.
      if (chain.fHead.getName().equals("University")) chains.add(chain);
    }
    if (CHECK)
      Assert.assertTrue("Expected to find single edge Mathematics->University: "+
		      "actual=" + chains.size(), 
		      (chains.size() == 1));

    VirtualChain chain = (VirtualChain) chains.get(0);
    float oldcost = Grid.pathCost(chain);
    if (VERBOSE) System.err.println("oldcost=" + oldcost + "\n" + chain.toDump());
    
    scrambleChain(chain, vgraph, factory);
    factory.initSpaceTable();
    factory.sanityCheck();
    float newcost = Grid.pathCost(chain);
    if (VERBOSE) System.err.println("oldcost=" + oldcost + ", newcost=" + newcost + "\n" + chain.toDump());
    Assert.assertTrue("Unable for distort path for routing: oldcost=" + oldcost +
		      ", newcost=" + newcost + ", chain=" + chain.toDump(),
		      (newcost > oldcost));

    anneal.route(chain, true, PREFIX);
    vgraph.sanityCheck();
    factory.sanityCheck();
    newcost = Grid.pathCost(chain);
    if (VERBOSE) System.err.println("# oldcost=" + oldcost + ", newcost=" + newcost);
    if (CHECK)
      Assert.assertTrue("Expected route successful and cost less: oldcost=" + oldcost + 
			", newcost=" + newcost,
			(newcost < oldcost));

  }
  
  //============================================================
  // checkMoveVertex()
  //============================================================

  public void checkMoveVertex(Anneal anneal, VirtualGraph vgraph) {
    final String PREFIX = NAME + ".checkMoveVertex()";

    GridFactory factory = anneal.getGridFactory();

    // Rank 10 is fixed test data, so the graph must have at least 11 ranks.
    int r = 10;
    int[] spaces = factory.getSpaceTable()[r];
    if (VERBOSE) Msg.println("r="+r+", spaces=", spaces);
    factory.sanityCheck();

    VirtualGraph.Rank rank = vgraph.ranks[r];
    // Takes positions a quarter and three quarters along the rank; with nVts=8 the vertex moves
    // from index 2 to index 6.
    int from = rank.nVts/4;
    int to = 3*rank.nVts/4;
    // The rank and the factory are updated as a pair, so sanityCheck sees both in the same order.
    // After the move the vertex sits at index to.
    rank.moveVertex(from, to);
    factory.moveVertex(rank.vts[to], from, to);

    boolean ok = factory.sanityCheck();
    if (CHECK) Assert.assertTrue(PREFIX+": GridFactory.sanityCheck() FAILED: #1", ok);

    // Undoes the move in the same paired way, so later checks see the original vertex order, and
    // then rebuilds the space table.
    rank.moveVertex(to, from);
    factory.moveVertex(rank.vts[from], to, from);
    ok = factory.sanityCheck();
    if (CHECK) Assert.assertTrue(PREFIX+": GridFactory.sanityCheck() FAILED: #2", ok);
    factory.initSpaceTable();
    
  }

  //============================================================
  // checkRestorePath()
  //============================================================
  
  public void checkRestorePath(Anneal anneal, VirtualGraph vgraph) {
    final String PREFIX = NAME + ".checkRestorePath()";
    final int ITER = 50;

    // Picks 50 random chains, erases each in the current direction and restores it; the list must
    // be non-empty for get to succeed.
    List chainlist = vgraph.getChainList();
    ErasedPath erased = new ErasedPath(vgraph);
    boolean down = true;
    for (int iter = 0; iter < ITER; iter++) {
      int index = (int) (Math.random() * chainlist.size());
      float oldcost = erased.erase((VirtualChain) chainlist.get(index), down);
      if (VERBOSE) System.err.println(PREFIX + ": oldcost=" + oldcost + ", erased=" + erased.toString());
      // A zero cost from erase leads to no restore, and the direction is kept; otherwise the path
      // is restored and the next erase uses the opposite direction.
      if (oldcost != 0f) {
	erased.restore();
	down = !down;
      }
    }

    // After all erase/restore cycles the incremental crossing costs must still match a fresh
    // computation.
    boolean ok = vgraph.checkCrossCosts();
    if (CHECK) Assert.assertTrue(PREFIX+": VirtualGraph.checkCrossCost() FAILED: #1", ok);
    
    vgraph.staticCost();
  }
  
  //============================================================
  // UTILITIES
  //============================================================

  //------------------------------------------------------------
  // scrambleChain()
  // - try to distort the chain path to destroy optimal path
  // - must not swap(l,r)
  //------------------------------------------------------------

  private void scrambleChain(VirtualChain chain, VirtualGraph vgraph, GridFactory factory) {
    // dir alternates between -1 and +1 along the chain, so consecutive interior vertices are
    // pushed toward opposite sides, giving a zigzag path.
    int dir = -1;

    VirtualEdge e = chain.fChainTail;
    // Walks from the chain's tail edge, moving the head of each edge except the last, so the
    // chain's end vertex never moves.
    while ( e.next != null ) {
      VirtualVertex v = e.head;

      VirtualGraph.Rank rank = vgraph.ranks[v.rank];

      // try to distort path between e and e.next
      do {
	int x;
	if (dir < 0 && v.order > 0) {
	  VirtualVertex vv = rank.vts[v.order-1];
	  // Example: left neighbour's right border 40 and leftWidth 10 give x=50; a vertex at x=80
	  // moves left to 50, and if x is not smaller the right side is tried.
	  x = factory.rightBorder(vv) + v.leftWidth; // v.x := leftmost;
	  if (x < v.x) { v.x = x; break; }
	}
	if (v.order < (rank.nVts-1)) { // v.x = rightmost
	  VirtualVertex vv = rank.vts[v.order+1];
	  // Example: right neighbour's left border 200 and rightWidth 10 give x=190, which is used
	  // only if it is to the right of the current x.
	  x = factory.leftBorder(vv) - v.rightWidth;
	  if (x > v.x) { v.x = x; break; }
	}
      } while (false);

      e = e.next;
      dir *= -1;			// try daisy chain dir
    }
  }

  ////##########################################################################
  //// MAIN
  ////##########################################################################

  public static void main(String[] args) {
    Map opts = new HashMap();
    // Parses the verbose, nocheck and save options into opts and returns the remaining arguments;
    // the first remaining argument is the dot file.
    args = Msg.getArgs(opts, NAME, args, "- verbose=v nocheck=c save=s");
    if (args.length == 0)
      usage();

    fTestFilename = args[0];

    if (opts.get("verbose") != null) { Debug.enable("verbose"); VERBOSE = true; }
    if (opts.get("nocheck") != null) CHECK = false;
    if (opts.get("save")    != null) fSAVE = true;

    // The loaded class is cached in testClass, and a missing class becomes a NoClassDefFoundError.
    Class c = testClass;
    if (c == null) {
      try {
	c = Class.forName("sf.jzgraph.dot.impl.Anneal_Test02");
      } catch (ClassNotFoundException e) {
	throw new NoClassDefFoundError(e.getMessage());
      }
      testClass = c;
    }
    TestRunner.run(new TestSuite(c));
  }
  static Class testClass;

  private static void usage() {
    System.err.println("Usage: " + NAME + " <dotfile>");
    // Exits with status 100 when no dot file is given.
    System.exit(100);
  }

}

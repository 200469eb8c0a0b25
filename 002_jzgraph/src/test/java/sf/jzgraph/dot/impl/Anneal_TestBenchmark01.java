/*
 * Times two hot loops of the annealing layout on a graph loaded from a command-line dot file: the
 * per-rank static crossing cost, and GridIterator traversal of candidate grid positions. Each
 * benchmark counts the vertices or grids it processed and divides by elapsed time to get a
 * K-per-second rate. When CHECK is on, it fails if that rate is not above a fixed minimum. The
 * layout pipeline and option handling in main match those of the other annealing test.
 */
package sf.jzgraph.dot.impl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;
import sf.blacksun.util.Sprint;
import sf.blacksun.util.SystemWatch;
import sf.blacksun.util.struct.IntList;
import sf.jzgraph.IDotGraph;

////
// Anneal_TestBenchmark01: benchmark rank cost and GridIterator efficiency
////
public class Anneal_TestBenchmark01 extends TestCase {
  ////##########################################################################
  //// CONSTANTS
  ////##########################################################################

  private static final String NAME = "TestAnnealBenchmark_01";
  private static final boolean DEBUG = false;
  private static boolean VERBOSE = false;

  private static boolean CHECK = true;
  private static boolean fSAVE = false;

  private static String fTestFilename;

  ////##########################################################################
  //// F I E L D S
  ////##########################################################################

  private IDotGraph fGraph;
  private VirtualGraph fVGraph;
  
  ////##########################################################################
  //// UNIT TESTS
  ////##########################################################################

  public Anneal_TestBenchmark01(String name) { super(name); }

  /** test CPU efficiency for rank cost and GridIterator */
  public void testAnnealBenchmark_01() {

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
      TestUtil.saveImage("out/test/testAnnealBenchmark_01", 1.0f, fGraph);
    }

    //------------------------------------------------------------
    // test internal subroutines

    final Anneal anneal = new Anneal(fVGraph, 1);

    // The rank-cost benchmark runs first; the grid benchmark then calls staticCost itself before
    // timing.
    benchmarkRankCost(anneal, fVGraph);
    benchmarkGridIterator(fVGraph);
  }

  //============================================================
  // benchmarkRankCost()
  //============================================================
  
  public void benchmarkRankCost(Anneal anneal, VirtualGraph vgraph) {
    final String PREFIX = NAME + ".benchmarkRankCost(): ";
    if (VERBOSE) System.err.println("\n### " + PREFIX);

    final int ITER = 1000;
    final float MIN = 1000f;	// K vertices/sec

    SystemWatch timer = new SystemWatch().start();
    int n = 0;
    for (int i = 0; i < ITER; i++) {
      // maxRank is excluded, so each pass covers ranks minRank to maxRank-1, and n adds up every
      // vertex whose rank cost was computed.
      for (int r = vgraph.minRank; r < vgraph.maxRank; r++) {
	vgraph.staticRankCost(r);
	n += vgraph.ranks[r].nVts;
      }
    }
    timer.stop();
    // n divided by elapsed time, divided by 1000 to give the K vertices/sec unit noted on MIN;
    // e.g. n=2,000,000 with elapsed 1.0 gives 2000, above the minimum of 1000.
    float benchmark = (n/timer.elapsed())/1000;
    System.err.println(
       Sprint.f("\n* %-24s: %8d iter in %.2f, %d iter/sec, %dK vertex/sec. (required=%dK on P4 2.0G)")
       .a("rankCost() benchmark")
       .a(ITER)
       .a(timer.elapsed())
       .a(ITER/timer.elapsed())
       .a(benchmark)
       .a(MIN)
       .end() );
    if (CHECK) Assert.assertTrue(PREFIX+"benchmark too low:" + 
				 " expected>" + MIN + " iter/sec: actual="+(ITER/timer.elapsed()), 
				 (benchmark > MIN));

  }

  //============================================================
  // benchmarkGridIterator()
  //============================================================

  public void benchmarkGridIterator(VirtualGraph vgraph) {
    final String PREFIX = NAME + ".benchmarkGridIterator(): ";
    if (VERBOSE) System.err.println("\n# GridIterator benchmark:");

    final int ITER = 250;
    final float MIN = 1400f;	// K vertices/sec

    // distcost is not reset between outer iterations; it grows by 250000 per rank and wraps back
    // to 10000 once it passes 4000000, so queries range from narrow to wide searches.
    final int DISTCOST = 10000;
    int distcost = DISTCOST;

    GridFactory factory = new GridFactory(fVGraph, 1);
    IntList xs = new IntList(100);

    vgraph.staticCost();
    if (VERBOSE) {
      int[][] spacetable = factory.getSpaceTable();
      for (int r = vgraph.minRank; r < vgraph.maxRank; r++) {
	int[] spaces = spacetable[r];
	Msg.println("r="+r+", spaces=", spaces);
      }
    }
    
    SystemWatch timer = new SystemWatch().start();
    int n = 0;
    for (int i = 0; i < ITER; i++) {
      // Clearing and re-initialising the grid each iteration, spanning from the first vertex of
      // minRank to the last vertex of maxRank, makes the timed work include grid allocation.
      factory.clear();
      VirtualGraph.Rank rank = vgraph.ranks[vgraph.minRank];
      VirtualGraph.Rank rank1 = vgraph.ranks[vgraph.maxRank];
      factory.initGrid(rank.vts[0], rank1.vts[rank1.nVts-1]);

      for (int r = vgraph.minRank; r < vgraph.maxRank; r++) {
	rank = vgraph.ranks[r];
	rank1 = vgraph.ranks[r+1];
	// The search starts from the vertex a quarter of the way along each rank.
	VirtualVertex src = rank.vts[rank.nVts/4];
	// Example: starting at 10000, after 15 ranks the value is 3,760,000; the next step gives
	// 4,010,000, which exceeds the limit and resets to 10000.
	distcost += 250000;
	if (distcost > 4000000) distcost = DISTCOST;

	xs.clear();
	GridFactory.GridIterator it = factory.new GridIterator(src.rank, src.x, distcost);
	// Collects each grid x the iterator yields, stopping after the first grid whose distance cost
	// exceeds distcost; that grid is still counted in n.
	for (Grid grid = it.next(); grid != null; grid = it.next()) {
	  xs.add(grid.x);
	  if (Grid.distCostOf(src.x - grid.x) > distcost) break;
	}
	if (VERBOSE)
	  System.err.println("r="+r+", allocated grids="+factory.size()+", distcost="+distcost+"\n"+xs);
	n += xs.size();
      }

    }
    timer.stop();
    float benchmark = (n/timer.elapsed())/1000;
    System.err.println(
       Sprint.f("* %-24s: %8d iter in %.2f, %d iter/sec, %dK vertices/sec. (required=%dK on P4 2.0G)")
       .a("GridIterator benchmark")
       .a(ITER)
       .a(timer.elapsed())
       .a(ITER/timer.elapsed())
       .a(benchmark)
       .a(MIN)
       .end() );
    // The pass condition uses benchmark, the K grids/sec rate, while the message prints ITER
    // divided by elapsed time.
    if (CHECK) Assert.assertTrue(PREFIX+"benchmark too low:" + 
				 " expected>" + MIN + " iter/sec: actual="+(ITER/timer.elapsed()), 
				 (benchmark > MIN));
  }

  ////##########################################################################
  //// MAIN
  ////##########################################################################

  public static void main(String[] args) {
    Map opts = new HashMap();
    args = Msg.getArgs(opts, NAME, args, "- verbose=v nocheck=c save=s");
    if (args.length == 0)
      usage();

    fTestFilename = args[0];

    if (opts.get("verbose") != null) { Debug.enable("verbose"); VERBOSE = true; }
    if (opts.get("nocheck") != null) CHECK = false;
    if (opts.get("save")    != null) fSAVE = true;

    // The loaded class is cached in testClass, and a missing class becomes a NoClassDefFoundError
    // before the JUnit text runner starts.
    Class c = testClass;
    if (c == null) {
      try {
	c = Class.forName("sf.jzgraph.dot.impl.Anneal_TestBenchmark01");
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
    System.exit(100);
  }

}

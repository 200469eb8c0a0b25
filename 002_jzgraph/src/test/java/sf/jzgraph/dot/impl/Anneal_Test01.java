/*
 * Lays out a small directed graph and checks the crossing costs that VirtualGraph and Anneal
 * compute for it. The constructor builds the graph, runs crossing minimisation and positioning,
 * and creates the Anneal that the tests share. testRankCost01 removes one edge and checks per-rank
 * costs, per-vertex costs and crossAfter results against hand-computed multiples of the crossing
 * penalty. testErasedPath erases two edge chains and checks their cost. main reads the verbose and
 * nocheck options into static flags before the suite runs.
 */
package sf.jzgraph.dot.impl;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;
import sf.blacksun.util.struct.IntValueHashMap;
import sf.jzgraph.IDotGraph;

/** test VirtualGraph costs.
 */
public class Anneal_Test01 extends TestCase {
	private static final String NAME = "AnnealTest_01";
	private static final boolean DEBUG = false;

	/** run assertion checks -- nocheck option turns this off. */
	private static boolean CHECK = true;
	/** verbose messages: reset via .opts['verbose']=='v'. */
	private static boolean VERBOSE = Debug.isVerbose();
	/**
	 * Filled by Msg.getArgs in main; only the "verbose" and "nocheck" keys are read.
	 */
	private static Map opts = new HashMap();

	/**
	 * Built in the constructor; JUnit 3's TestSuite makes one instance per test method, so each
	 * test gets its own graph and may change it.
	 */
	IDotGraph fGraph;
	VirtualGraph fVGraph;
	Anneal	fAnneal;

	public Anneal_Test01(String name) {
		super(name);
		if(VERBOSE) System.err.println("### testRankCost01()");
		///	setup:
		String testGraph = "digraph testRankCost01{" +
			"01->11; 01->12; 01->13; 01->14; 02->11; 02->12; 02->13; 02->14; " +
			"11->21; 12->21; 13->21; 14->21; 11->22; 12->22; 13->22; 14->22; " +
			"11->31; 22->31; }";

		// 01 and 02 each point to all of 11-14, and those all point to 21 and 22; 11->31 skips a
		// rank, so it becomes a chain, and 22->31 is a plain edge.
		fGraph = TestUtil.createGraph(testGraph);
		fVGraph = new VirtualGraph(fGraph);

		// Crossing minimisation must finish and auxiliary parts must be removed before positions
		// are assigned; sanityCheck runs before Anneal is built on the result.
		MinCross.dot(fVGraph, 0, 6, 0);
		fVGraph.removeAux();
		Position.dotPosition(fVGraph);
		fVGraph.sanityCheck();

		fAnneal = new Anneal(fVGraph, 1);
	}

	public void testRankCost01() {
		final String PREFIX = NAME + ".checkRankCost(): ";
		if(VERBOSE) System.err.println("\n### " + PREFIX);
		Anneal anneal = fAnneal;
		VirtualGraph vgraph = fVGraph;
		int cost;
		int xpenalty = vgraph.fXPENALTY_DEFAULT;
		final int xpenalty2 = xpenalty * xpenalty;
		// Both rank pairs are complete bipartite sets: 2 tails by 4 heads gives 1 tail pair times
		// 6 head pairs, which is 6 crossings, each weighted by xpenalty squared.
		int expected = 6 * xpenalty2;
		int r = vgraph.minRank;
		VirtualGraph.Rank rank = vgraph.ranks[r];
		VirtualGraph.Rank rank1 = vgraph.ranks[r+1];
		VirtualVertex v01 = vgraph.getVertex("01");
		VirtualVertex v02 = vgraph.getVertex("02");
		int expects[];

		if(CHECK) {
			cost = vgraph.ranks[r].crossCost;
			Assert.assertTrue("expected="+expected+", actual="+cost, cost == expected);
			cost = vgraph.ranks[r+1].crossCost;
			Assert.assertTrue("expected="+expected+", actual="+cost, cost == expected);
		}

		VirtualEdge ee;
		if(v01.order == 0)			// remove edge closest to v02
			ee = v01.findOutChain(rank1.vts[rank1.nVts-1]);
		else
			ee = v01.findOutChain(rank1.vts[0]);

		// The saved value is what restoreCrossCost puts back at the end, undoing
		// rankCostRemoveEdge before checkCrossCosts runs.
		vgraph.ranks[r].saveCrossCost();
		vgraph.rankCostRemoveEdge(ee);
		if(VERBOSE) {
			printCrossCost(v01);
			printCrossCost(v02);
		}
		if(CHECK) {
			// The rank total is still expected to equal 6*xpenalty2 after the edge is removed.
			cost = vgraph.ranks[r].crossCost;
			Assert.assertTrue("expected="+expected+", actual="+cost, cost == expected);
		}
		// v01's per-slot costs rise by one xpenalty per slot, and v02's fall to zero; the expects
		// array has four entries, so crossCost must be no longer than that.
		expects = new int[]{0, xpenalty, 2*xpenalty, 3*xpenalty};
		for(int i=0; i < v01.crossCost.length; ++i) {
			cost = v01.crossCost[i];
			if(CHECK) {
				expected = expects[i];
				Assert.assertTrue("i="+i+", expected="+expected+", actual="+cost, cost == expected);
			}
		}
		expects = new int[]{2*xpenalty, xpenalty, 0, 0};
		for(int i=0; i < v02.crossCost.length; ++i) {
			cost =	v02.crossCost[i];
			expected = expects[i];
			if(CHECK)
				Assert.assertTrue("i="+i+", expected="+expected+", actual="+cost, cost == expected);
		}

		if(VERBOSE) System.err.println("# tail->head");
		expects = new int[]{0, xpenalty2, 2*xpenalty2, 3*xpenalty2,	///< tn==0
							2*xpenalty2, xpenalty2, 0, 0};			///< tn==1
		// n runs across both tails, so the eight expected values are four for tn==0 followed by
		// four for tn==1; rank must hold two vertices and rank1 four.
		for(int tn=0, n=0; tn < rank.nVts; ++tn) {
			VirtualVertex tail = rank.vts[tn];
			VirtualVertex beforetail = tail;
			for(int hn=0; hn < rank1.nVts; ++hn) {
				VirtualVertex head = rank1.vts[hn];
				VirtualVertex beforehead = head;
				VirtualEdge e = tail.findOutChain(head);
				Grid parent = Grid.newVertexGrid(tail);
				Grid child = Grid.newVertexGrid(head);
				cost = anneal.crossAfter(parent, child, beforetail, beforehead, e);
				if(CHECK) {
					expected = expects[n++];
					Assert.assertTrue("expected="+expected+", cost="+cost, cost == expected);
				}
				if(VERBOSE) {
					System.err.println("tn="+tn+", hn="+hn
						+", tail="+tail.getName()+", head="+head.getName()
						+", cost="+cost);
				}
			}
		}

		if(VERBOSE) System.err.println("# tail->space before head");
		expects = new int[]{0, xpenalty2, 2*xpenalty2, 3*xpenalty2,	///< tn==0
							3*xpenalty2, 2*xpenalty2, xpenalty2, 0};///< tn==1
		for(int tn=0, n=0; tn < rank.nVts; ++tn) {
			VirtualVertex tail = rank.vts[tn];
			VirtualVertex beforetail = tail;
			// beforehead is null for the first head and then trails one head behind, so the child
			// is the space just before each head.
			VirtualVertex beforehead = null;
			for(int hn=0; hn < rank1.nVts; ++hn) {
				VirtualVertex head = rank1.vts[hn];
				VirtualEdge e = tail.findOutChain(head);
				Grid parent = Grid.newVertexGrid(tail);
				Grid child = Grid.newSpaceGrid(head.rank, head.x, 0,0);
				cost = anneal.crossAfter(parent, child, beforetail, beforehead, e);
				if(CHECK) {
					expected = expects[n++];
					Assert.assertTrue("expected="+expected+", cost="+cost, cost == expected);
				}
				if(VERBOSE) {
					System.err.println("tn="+tn+", hn="+hn
						+", tail="+tail.getName()+", head="+head.getName()
						+", cost="+cost);
				}
				beforehead = head;
			}
		}

		if(VERBOSE) System.err.println("# tail->space after head");
		expects = new int[]{xpenalty2, 2*xpenalty2, 3*xpenalty2, 4*xpenalty2,	///< tn==0
							2*xpenalty2, xpenalty2, 0, 0};				///< tn==1
		for(int tn=0, n=0; tn < rank.nVts; ++tn) {
			VirtualVertex tail = rank.vts[tn];
			VirtualVertex beforetail = tail;
			for(int hn=0; hn < rank1.nVts; ++hn) {
				VirtualVertex head = rank1.vts[hn];
				// Passing the head itself as beforehead puts the child in the space after it; for
				// tn==0 each cost is one xpenalty2 above the before-head case.
				VirtualVertex beforehead = head;
				VirtualEdge e = tail.findOutChain(head);
				Grid parent = Grid.newVertexGrid(tail);
				Grid child = Grid.newSpaceGrid(head.rank, head.x, 0,0);
				cost = anneal.crossAfter(parent, child, beforetail, beforehead, e);
				expected = expects[n++];
				Assert.assertTrue("expected="+expected+", cost="+cost, cost == expected);
				if(VERBOSE) {
					System.err.println("tn="+tn+", hn="+hn
						+", tail="+tail.getName()+", head="+head.getName()
						+", cost="+cost);
				}
			}
		}

		// The restore must come before checkCrossCosts, or the cost changes from the edge removal
		// would be reported as mismatches.
		rank.restoreCrossCost();
		boolean ok = vgraph.checkCrossCosts();
		if(CHECK) Assert.assertTrue("checkCrossCosts FAILED", ok);

		// Removing ee again without saving first makes the stored costs differ from a fresh count,
		// so the check is expected to fail.
		vgraph.rankCostRemoveEdge(ee);	///< introduce some errors
		if(CHECK) System.err.println("# Expected 3 mismatches:");
		ok = vgraph.checkCrossCosts();
		if(CHECK) Assert.assertTrue("Expected 3 mismatches", !ok);
		
	}

	public void testErasedPath() {
		String PREFIX = NAME + ".checkErasedPath(): 1: ";
		if(VERBOSE) System.err.println("\n### " + PREFIX);

		VirtualGraph vgraph = fVGraph;
		int xpenalty;
		xpenalty = vgraph.fXPENALTY_DEFAULT;
		int r = vgraph.minRank;
		VirtualGraph.Rank rank1 = vgraph.ranks[r+1];
		// Static costs are computed before ErasedPath is built on the graph.
		vgraph.staticCost();
		ErasedPath erased = new ErasedPath(vgraph);
		VirtualVertex v11 = vgraph.getVertex("11");
		VirtualVertex v31 = vgraph.getVertex("31");
		VirtualEdge e = v11.findOutChain(v31);
		Assert.assertTrue(PREFIX + "e!=null", e != null);
		IntValueHashMap savedx = new IntValueHashMap(5);
		// The chain's vertex x coordinates are zeroed for the erase and put back from savedx
		// afterwards.
		clearVertexX(e, savedx);
		// The chain 11->31 spans two ranks; erasing it with the flag true is expected to cost 0.
		float cost = erased.erase(new VirtualChain(e), true);
		if(VERBOSE) System.err.println("erased="+erased);
		if(CHECK)
			Assert.assertTrue(PREFIX + "expected=0, cost=" + cost, cost == 0);
		restoreVertexX(e, savedx);
		vgraph.sanityCheck();
		vgraph.checkCrossCosts();

		PREFIX = NAME + ".checkErasedPath(): 2: ";
		VirtualVertex v01 = vgraph.getVertex("01");
		if(v01.order == 0)			// remove edge closest to v02
			e = v01.findOutChain(rank1.vts[rank1.nVts-1]);
		else
			e = v01.findOutChain(rank1.vts[0]);
		Assert.assertTrue(PREFIX + "e!=null", e != null);
		savedx = new IntValueHashMap(5);
		clearVertexX(e, savedx);
		cost = erased.erase(new VirtualChain(e), false);
		if(VERBOSE) System.err.println("# checkErasedPath: cost="+cost);
		if(CHECK) {
			// Three crossings at xpenalty squared each, plus fCELL_BASICFACTOR.
			float expected = 3*xpenalty*xpenalty + vgraph.fCELL_BASICFACTOR;
			Assert.assertTrue(PREFIX + "expected="+expected+", cost="+cost, cost == expected);
		}

		// The erased path is restored before x coordinates are reset and the graph is rechecked.
		erased.restore();
		restoreVertexX(e, savedx);
		vgraph.sanityCheck();
		vgraph.checkCrossCosts();
	}


	/** -- CrossCost debug. */
	private void printCrossCost(VirtualVertex v) {
		StringBuffer buf = new StringBuffer(v.getName() + ": ");
		for(int i=0; i < v.crossCost.length; ++i)
			buf.append(v.crossCost[i] + " ");
		System.err.println(buf.toString());
	}
	
	/** clear x coords from (v)-e-(h) -- restore via restoreVertexX() */
	private void clearVertexX(VirtualEdge chaintail, IntValueHashMap savedx) {
		if(savedx == null)
			savedx = new IntValueHashMap(5);
		// Walks the chain through next; a middle vertex is the head of one link and the tail of
		// the next, so it is saved twice with the same x.
		for(VirtualEdge e=chaintail; e != null; e = e.next) {
			savedx.put(e.tail, e.tail.x);
			savedx.put(e.head, e.head.x);
			e.tail.x = 0;
			e.head.x = 0;
		}
	}
	
	/** restore x coords from (v)-e-(h) */
	private void restoreVertexX(VirtualEdge chaintail, IntValueHashMap savedx) {
		for(VirtualEdge e=chaintail; e != null; e = e.next) {
			// Reads back the values stored by clearVertexX, keyed by the same vertex objects.
			e.tail.x = savedx.getInt(e.tail);
			e.head.x = savedx.getInt(e.head);
		}
	}
	

	
	//	junit stuff:
	//
	static Class testClass;
	public static void main(String[] args) {
		// Flags are set before the suite is built, because the constructor reads VERBOSE when each
		// test instance is made.
		args = Msg.getArgs(opts, NAME, args, "- verbose=v nocheck=c");
		if(opts.get("verbose") != null) {
			Debug.enable("verbose");
			VERBOSE = true;
		}
		if(opts.get("nocheck") != null) 
			CHECK = false;
		// testClass caches the loaded class; a failed lookup is rethrown as NoClassDefFoundError.
		Class c = testClass;
		if(c == null) {
			try {
				c = Class.forName("sf.jzgraph.dot.impl.Anneal_Test01");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			testClass = c;
		}
		TestRunner.run(new TestSuite(c));
	}
}

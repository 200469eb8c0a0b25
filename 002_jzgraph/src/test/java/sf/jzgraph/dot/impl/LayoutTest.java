/*
 * Tests ranking, crossing reduction and positioning. layout repeats the internal steps of
 * Dot.layout on a VirtualGraph so a test can choose the seed and the annealing variant. The other
 * tests run Dot.dot and read the resulting "-rank", "pos" and "-bounds" attributes. The checks
 * cover fixed ranks, repeatability for a seed, no overlap within a rank, the gap across flat
 * edges, containment in "bb" and edge crossings.
 */
package sf.jzgraph.dot.impl;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import junit.framework.TestCase;

import sf.jzgraph.IDotGraph;
import sf.jzgraph.IEdge;
import sf.jzgraph.IVertex;
import sf.jzgraph.llk.parser.DotParser;

/**
 * Ranking, ordering and positioning, through the steps of Dot.layout.
 */
public class LayoutTest extends TestCase
{
	private static int rank(IDotGraph g, String name) {
		// Returns -1 when the vertex has no rank attribute.
		return g.findVertex(name).getAttrInt("-rank", -1);
	}
	
	/** Ranks, orders and positions the graph as Dot.layout does, up to Position.saveResult. */
	static IDotGraph layout(String text, int seed, boolean cell) {
		IDotGraph g = TestUtil.createGraph(text);
		VirtualGraph vgraph = new VirtualGraph(g);
		MinCross.dot(vgraph, 0, 6, seed);
		vgraph.removeAux();
		MinCross.dot(vgraph, 2, 6, seed);
		Position.dotPosition(vgraph);
		// A positive seed selects AnnealWithCell, otherwise Anneal. Positions are computed again
		// afterwards, before saveResult.
		if (cell) AnnealWithCell.dot(vgraph, 5);
		else Anneal.dot(vgraph, 2, 5);
		Position.dotPosition(vgraph);
		Position.saveResult(vgraph);
		return g;
	}
	
	/** Name to "rank:x,y" of every vertex. */
	private static Map positions(IDotGraph g) {
		// A TreeMap keeps names sorted, so two maps of matching layouts compare equal and print in
		// the same order.
		Map ret = new TreeMap();
		for (Iterator it = g.allVertices().iterator(); it.hasNext();) {
			IVertex v = (IVertex) it.next();
			Point2D p = (Point2D) v.getAttr("pos");
			ret.put(v.getName(), v.getAttrInt("-rank", -1) + ":" + p.getX() + "," + p.getY());
		}
		return ret;
	}
	
	public void testLayout() {
		String text = "digraph G { a -> b; b -> c; a -> c; a -> d; d -> c; e -> c; a -> f; }";
		// Runs seed 0 with Anneal and seed 3 with AnnealWithCell.
		for (int seed = 0; seed <= 3; seed += 3) {
			IDotGraph g = layout(text, seed, seed > 0);
			assertEquals(0, rank(g, "a"));
			assertEquals(1, rank(g, "b"));
			assertEquals(2, rank(g, "c"));
			Map pos = positions(g);
			// Laying out again with the same seed must give the same ranks and coordinates.
			assertEquals(pos, positions(layout(text, seed, seed > 0)));
			// Vertices of one rank don't overlap.
			Object[] v = g.allVertices().toArray();
			for (int i = 0; i < v.length; i++) {
				for (int k = i + 1; k < v.length; k++) {
					IVertex p = (IVertex) v[i], q = (IVertex) v[k];
					if (p.getAttrInt("-rank", 0) != q.getAttrInt("-rank", 0)) continue;
					double dx = Math.abs(((Point2D) p.getAttr("pos")).getX() - ((Point2D) q.getAttr("pos")).getX());
					double w = (((Rectangle2D) p.getAttr("-bounds")).getWidth() + ((Rectangle2D) q.getAttr("-bounds")).getWidth()) / 2;
					// Centres must be at least half the summed widths apart: widths 40 and 60 need
					// a dx of 50 or more.
					assertTrue(pos.toString(), dx >= w);
				}
			}
		}
	}
	
	/** A flat edge's tail lies left of its head, at least the vertex spacing (24) between them. */
	public void testFlatEdges() {
		String[] texts = {
			"digraph c1 {a->b->c->d; a->m->u; u->c; {rank=same; c u}}",
			"digraph c2 {a->b; a->c; c->b; {rank=same; b c}}",
			"digraph s2 {v1 -> v2; v0 -> v2; v1 -> v0; {rank=same; v0 v1 v2}}",
			"digraph s3 {v0 -> v1; v3 -> v2; v3 -> v0; {rank=same; v0 v2 v3} {rank=same; v1}}",
			"digraph s5 {v3 -> v1; v4 -> v2; v1 -> v2; v0 -> v1; v5 -> v4; v2 -> v5; v0 -> v5; {rank=same; v2 v4} {rank=same; v0 v3}}",
		};
		int[] seeds = {0, 5, -4};
		for (int k = 0; k < seeds.length; k++) {
			for (int i = 0; i < texts.length; i++) {
				IDotGraph g = DotParser.newInstance(texts[i]).parse();
				Dot.dot(g, seeds[k], 2);
				int flat = 0;
				for (Iterator it = g.allEdges().iterator(); it.hasNext();) {
					IEdge e = (IEdge) it.next();
					Point2D t = (Point2D) e.getTail().getAttr("pos"), h = (Point2D) e.getHead().getAttr("pos");
					// Only edges whose ends share a y are checked, and each text must contain at
					// least one such edge.
					if (t.getY() != h.getY()) continue;
					flat++;
					double w = (((Rectangle2D) e.getTail().getAttr("-bounds")).getWidth() + ((Rectangle2D) e.getHead().getAttr("-bounds")).getWidth()) / 2;
					// With widths 54 and 54, w is 54, so the head's x must exceed the tail's by at
					// least 78.
					assertTrue(texts[i] + " seed " + seeds[k] + ": " + e, h.getX() - t.getX() >= w + 24);
				}
				assertTrue(texts[i], flat > 0);
			}
		}
	}
	
	/** Vertices of a rank=same group with only flat edges, or none, lie inside "bb". */
	public void testBoundsHoldFlatVertices() {
		String[] texts = {
			"digraph t1 { a -> b; a -> c; {rank=same; b c x y} c -> x; x -> y }",
			"digraph t2 { a -> b; {rank=same; b z} }",
		};
		for (int i = 0; i < texts.length; i++) {
			IDotGraph g = DotParser.newInstance(texts[i]).parse();
			Dot.dot(g, 0, 2);
			Rectangle2D bb = (Rectangle2D) g.getAttr("bb");
			for (Iterator it = g.allVertices().iterator(); it.hasNext();) {
				IVertex v = (IVertex) it.next();
				// Requires the whole bounds of the vertex inside bb, not just its centre.
				assertTrue(texts[i] + ": " + v, bb.contains((Rectangle2D) v.getAttr("-bounds")));
			}
		}
	}
	
	/** The sweeps reorder the last rank too, so no two edges between the same ranks cross here. */
	public void testLastRankReordered() {
		IDotGraph g = Dot.dot(DotParser.newInstance("digraph { r0_3 -> r1_2; r1_0 -> r2_0; r1_0 -> r2_2;"
			+ " r1_1 -> r2_1; r1_1 -> r2_2; r1_2 -> r2_2; r1_3 -> r2_2; }").parse());
		Object[] es = g.allEdges().toArray();
		for (int i = 0; i < es.length; i++) {
			for (int j = i + 1; j < es.length; j++) {
				Point2D t1 = (Point2D) ((IEdge) es[i]).getTail().getAttr("pos"), h1 = (Point2D) ((IEdge) es[i]).getHead().getAttr("pos");
				Point2D t2 = (Point2D) ((IEdge) es[j]).getTail().getAttr("pos"), h2 = (Point2D) ((IEdge) es[j]).getHead().getAttr("pos");
				// Two edges whose tails share a y cross when tails and heads are ordered
				// oppositely: tails at x 0 and 10 with heads at 20 and 5 give (-10)(15) < 0.
				assertFalse(es[i] + " crosses " + es[j], t1.getY() == t2.getY() && (t1.getX() - t2.getX()) * (h1.getX() - h2.getX()) < 0);
			}
		}
	}
	
	public void testRanking() {
		IDotGraph g = TestUtil.createGraph("digraph { a -> b -> c -> a; }");
		// The three-cycle must span three ranks: with a min of 0 and a max of 2, 2 - 0 + 1 = 3.
		assertEquals(3, g.getAttrInt("-maxrank") - g.getAttrInt("-minrank") + 1);
		assertTrue(rank(g, "a") != rank(g, "b") && rank(g, "b") != rank(g, "c") && rank(g, "a") != rank(g, "c"));
		g = TestUtil.createGraph("digraph { a -> b; c; }");
		assertTrue(rank(g, "b") == rank(g, "a") + 1);
		// The isolated c must get a smaller rank number than a.
		assertTrue(rank(g, "c") < rank(g, "a"));
		g = TestUtil.createGraph("digraph { a -> b -> c; a -> d; d -> e; {rank=same; c e} }");
		assertEquals(rank(g, "c"), rank(g, "e"));
		assertEquals(rank(g, "d") + 1, rank(g, "e"));
		g = TestUtil.createGraph("digraph { a -> b [label=x]; c -> b; }");
		// A labelled edge spans two ranks, while an unlabelled one spans a single rank.
		assertEquals(2, rank(g, "b") - rank(g, "a"));
		g = TestUtil.createGraph("digraph { a -> b; c -> b; }");
		assertEquals(1, rank(g, "b") - rank(g, "a"));
		// Every in-edge of a rank=min vertex turns around.
		g = TestUtil.createGraph("digraph { {rank=min; a} b -> a; c -> a; d -> a; }");
		assertTrue(rank(g, "a") < rank(g, "b") && rank(g, "a") < rank(g, "c") && rank(g, "a") < rank(g, "d"));
	}
	
	/** A critical edge beside a chain between the same ends, and an edge into a cluster, lay out. */
	public void testEdgeChains() {
		IDotGraph g = DotParser.newInstance("digraph { a -> b -> c; a -> c; a -> c [critical=true]; }").parse();
		Dot.dot(g, 0, 2);
		IVertex a = g.findVertex("a");
		// Every one of a's three out-edges, including both parallel a -> c edges, must be routed.
		for (int i = 0; i < a.outSize(); i++) assertNotNull(a.getOut(i).getAttr("pos"));
		g = DotParser.newInstance("digraph { subgraph cluster_a { x; } w -> x; w -> v; }").parse();
		Dot.dot(g, 0, 2);
		// The edge into the cluster must not keep w's other head, v, from being placed.
		assertNotNull(g.findVertex("v").getAttr("pos"));
	}
}

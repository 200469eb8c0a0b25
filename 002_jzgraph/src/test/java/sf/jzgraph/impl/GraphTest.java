/*
 * Exercises the graph core, checking arrow sizes and drawing, building and editing through the
 * shared diamond() fixture, marker and counter tokens, DOT attribute defaults, walker visit order
 * and DOT output. Edges get names in creation order, such as "a->b#1", and both the edit and walk
 * tests depend on that.
 */
package sf.jzgraph.impl;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.geom.Rectangle2D;
import java.util.List;

import junit.framework.TestCase;

import sf.jzgraph.GraphError;
import sf.jzgraph.IArrow;
import sf.jzgraph.ICounterToken;
import sf.jzgraph.IEdge;
import sf.jzgraph.IGraph;
import sf.jzgraph.IMarkerToken;
import sf.jzgraph.IVertex;
import sf.jzgraph.algorithm.impl.BFEdgeWalker;
import sf.jzgraph.algorithm.impl.BFVertexWalker;
import sf.jzgraph.algorithm.impl.DFVertexWalker;
import sf.jzgraph.dot.impl.DotGraph;

/**
 * Building, editing, walking and writing a graph.
 */
public class GraphTest extends TestCase
{
	/** An arrow is as long along the edge and as wide across it as its spec says, and points at the head. */
	public void testArrows() {
		IArrow a = ArrowFactory.create("diamond,24,12,0").cloneInstance();
		assertEquals(24, a.getLength(), 0.01);
		// The width asserted here is 6, from a spec whose third field is 12, while the length
		// matches the second field, 24.
		assertEquals(6, a.getWidth(), 0.01);
		a = ArrowFactory.create("dot,24,12,0").cloneInstance();
		assertEquals(24, a.getLength(), 0.01);
		assertEquals(6, a.getWidth(), 0.01);
		// Paints a white 40x40 image, draws a size-12 triangle from (20,5) to (20,30), and then
		// expects pixel (20,12) on that line to have all-zero RGB bits, with alpha masked off.
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, 40, 40);
		ArrowFactory.create("triangle,12").render(g2d, 20, 5, 20, 30);
		assertEquals(0, image.getRGB(20, 12) & 0xffffff);
	}
	
	/**
	 * Joins the list items with single spaces and trims the trailing one, so an empty list gives
	 * an empty string.
	 */
	private static String names(List l) {
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < l.size(); ++i) ret.append(l.get(i)).append(' ');
		return ret.toString().trim();
	}
	
	/** a->b, a->c, b->d, c->d, d->a */
	private static IGraph diamond() {
		IGraph g = new DirectedGraph("g");
		String[] v = { "a", "b", "c", "d" };
		for (int i = 0; i < v.length; ++i) g.newVertex(v[i], null);
		String[] e = { "a", "b", "a", "c", "b", "d", "c", "d", "d", "a" };
		// Takes the tail and head names in pairs. The final d->a closes a cycle, so each walker
		// must stop at vertices it has already reached.
		for (int i = 0; i < e.length; i += 2) g.newEdge(g.getVertex(e[i]), g.getVertex(e[i + 1]));
		return g;
	}
	
	public void testBuildAndEdit() {
		IGraph g = diamond();
		IVertex a = g.getVertex("a"), b = g.getVertex("b"), d = g.getVertex("d");
		assertEquals(2, a.outSize());
		assertEquals("a->b#1", a.getOut(0).getName());
		assertSame(a, d.getOut(0).getHead());
		// A second vertex named "a" must throw GraphError.
		try {
			g.newVertex("a", null);
			fail("duplicated vertex");
		} catch (GraphError e) {
		}
		b.setAttr("mark", "x");
		a.getOut(1).setAttr("mark", "y");
		assertEquals(1, g.findVerticesWithAttr("mark").size());
		assertEquals(1, g.findEdgesWithAttr("mark").size());
		// The marker and counter are taken from the graph and handed back after use. Both are
		// indexed by vertex index, not by vertex.
		IMarkerToken marker = g.getMarker();
		assertTrue(marker.mark(b.getVertexIndex()));
		assertTrue(marker.isMarked(b.getVertexIndex()));
		assertFalse(marker.isMarked(a.getVertexIndex()));
		g.releaseMarker(marker);
		ICounterToken counter = g.getCounter();
		counter.increment(d.getVertexIndex());
		counter.increment(d.getVertexIndex());
		// Index 10 is past the four vertex indices, yet the counter still stores and returns 7
		// there.
		counter.set(10, 7);
		assertEquals(2, counter.get(d.getVertexIndex()));
		assertEquals(7, counter.get(10));
		g.releaseCounter(counter);
		// Detaching b drops a->b and b->d, which leaves 3 of the 5 edges, one out-edge on a and
		// one in-edge on d. It also sets b's index to -1.
		g.detach(b);
		assertNull(g.getVertex("b"));
		assertEquals(-1, b.getVertexIndex());
		assertEquals(1, a.outSize());
		assertEquals(1, d.inSize());
		assertEquals(3, g.getEdgeSet().size());
		assertSame(d, g.removeVertex("d"));
		assertEquals(2, g.getVertexSet().size());
	}
	
	public void testDotGraphDefaults() {
		// The table default makes a's color read as red even though hasAttr reports no color
		// stored on a itself. An edge with no color reads black.
		DotGraph g = new DotGraph(1, "g");
		g.getVertexAttrTable().setAttrFromString("color", "red");
		IVertex a = g.newVertex("a", null), b = g.newVertex("b", null);
		IEdge e = g.newEdge(a, b);
		assertEquals(Color.RED, a.getAttr("color"));
		assertEquals(Color.BLACK, e.getAttr("color"));
		assertNotNull(e.getHeadArrow());
		assertFalse(a.hasAttr("color"));
	}
	
	public void testWalks() {
		IVertex a = diamond().getVertex("a");
		assertEquals("a b c d", names(BFVertexWalker.walks(a)));
		// Depth-first gives "d b c a" on the same cycle where breadth-first gives "a b c d".
		assertEquals("d b c a", names(DFVertexWalker.walks(a)));
		assertEquals("a->b#1 a->c#2 b->d#3 c->d#4 d->a#5", names(BFEdgeWalker.walks(a)));
	}
	
	public void testToDot() {
		DirectedGraph g = new DirectedGraph("g");
		// Port p1 turns z into a record label, "{z|{<p1> p1}}", and the edge is written as
		// "x"->"z":"p1".
		VertexPort port = new VertexPort();
		port.setLocation("p1", null);
		IVertex x = g.newVertex("x", null), z = g.newVertex("z", port, null);
		x.setAttr("label", "say \"hi\"");
		g.newEdge(x, null, z, port);
		g.setAttr("bb", new Rectangle2D.Double(0, 0, 100, 50));
		String dot = g.toDot();
		assertTrue(dot, dot.startsWith("digraph g {\n"));
		assertTrue(dot, dot.contains("\"x\" [ label=\"say \\\"hi\\\"\" "));
		assertTrue(dot, dot.contains("\"z\" [ label=\"{z|{<p1> p1}}\" "));
		assertTrue(dot, dot.contains("\"x\"->\"z\":\"p1\" ["));
		DotGraph dg = new DotGraph(1, "dg");
		dg.newEdge(dg.newVertex("x", null), dg.newVertex("z", null)).setAttrFromString("color", "red");
		dg.getVertex("x").setAttr("label", "say \"hi\"");
		dg.setAttrFromString("bb", "0,0,100,50");
		// sprint quotes attribute names, prints bb with two decimals and writes the label quotes
		// unescaped.
		String sprint = ToDotVisitor.sprint(dg, "");
		assertTrue(sprint, sprint.contains("\"bb\"=\"0.00,0.00,100.00,50.00\";"));
		assertTrue(sprint, sprint.contains("\"x\" [ \"label\"=\"say \"hi\"\" ];"));
		assertTrue(sprint, sprint.contains("\"x\"->\"z\" [ \"color\"=\"red\" ];"));
	}
}

/*
 * Tests the JJTree parser path. build parses text with DotParser.Unit and lets GenGraphVisitor
 * turn the tree into an IGraph. The tests then check names, defaults, chains, ports and what the
 * visitor leaves out.
 */
package sf.jzgraph.dot.parser;

import java.awt.Color;
import java.io.StringReader;

import junit.framework.TestCase;

import sf.jzgraph.IGraph;
import sf.jzgraph.IVertex;

/**
 * Graphs built by GenGraphVisitor from the tree of the JJTree parser.
 */
public class GenGraphVisitorTest extends TestCase
{
	private static IGraph build(String text) throws ParseException {
		DotParser parser = new DotParser(new StringReader(text));
		// The visitor starts with null data and returns the graph.
		return (IGraph) parser.Unit().jjtAccept(new GenGraphVisitor(parser), null);
	}
	
	public void testBuild() throws Exception {
		IGraph g = build("digraph G { rankdir=LR; node [shape=box, color=red] edge [color=blue];\n"
			+ " a -> b -> c [label=\"x y\"]; d:p1 [fillcolor=green]; \"q r\" -> 1.5 }");
		assertEquals("G", g.getName());
		assertEquals("LR", g.getAttrString("rankdir"));
		// There are six vertices (a, b, c, d, q r and 1.5) and three edges (a -> b, b -> c and q r
		// -> 1.5).
		assertEquals(6, g.getVertexSet().size());
		assertEquals(3, g.getEdgeSet().size());
		IVertex a = g.getVertex("a"), d = g.getVertex("d");
		assertEquals("b", a.getOut(0).getHead().getName());
		assertEquals("c", g.getVertex("b").getOut(0).getHead().getName());
		// The label of the chain a -> b -> c goes to both of its edges.
		assertEquals("x y", g.getVertex("b").getOut(0).getAttrString("label"));
		assertEquals("x y", a.getOut(0).getAttrString("label"));
		assertEquals(Color.RED, a.getAttr("color"));
		assertEquals("box", a.getAttrAsString("shape"));
		assertEquals(Color.BLUE, a.getOut(0).getAttr("color"));
		assertEquals(Color.GREEN, d.getAttr("fillcolor"));
		assertNull(d.getData());
		assertEquals("p1", d.getPorts()[0].getName());
		assertEquals("1.5", g.getVertex("q r").getOut(0).getHead().getName());
	}
	
	public void testUnsupported() throws Exception {
		// An undirected graph yields null. Inside a digraph, the -- edge and the subgraph are
		// dropped, leaving only a -> b.
		assertNull(build("graph H { a -- b }"));
		IGraph g = build("digraph { a -> b; c -- d; subgraph s { e -> f } }");
		assertNull(g.getVertex("d"));
		assertNull(g.getVertex("e"));
		assertEquals(1, g.getEdgeSet().size());
		try {
			build("digraph {\n a -> ; }");
			fail("syntax error");
		} catch (ParseException e) {
			// The failing token comes after the newline, so it is on the second line.
			assertEquals(2, e.currentToken.next.beginLine);
		}
	}
}

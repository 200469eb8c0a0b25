package sf.jzgraph.llk.parser;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import junit.framework.TestCase;

import sf.jzgraph.IDotGraph;
import sf.jzgraph.IEdge;
import sf.jzgraph.IVertex;

/**
 * DOT text read into a DotGraph, written back, and bad input.
 */
public class DotParserTest extends TestCase
{
	private static final String TEXT = "digraph G {\n"
		+ "  rankdir=LR; node [shape=box]; edge [color=red];\n"
		+ "  a -> b -> c [label=\"x\\l\"];\n"
		+ "  a -> {d e}; {f g} -> h;\n"
		+ "  x:p1 -> y; i -- j;\n"
		+ "  subgraph cluster_1 { k [color=blue]; l }\n"
		+ "  {rank=same; a b}\n"
		+ "  z [label=\"C:\\\\\"];\n"
		+ "}\n";
	
	/**
	 * TreeSet sorts the "tail->head" strings and folds duplicates together.
	 */
	private static Set edges(IDotGraph g) {
		Set ret = new TreeSet();
		for (Iterator it = g.allEdges().iterator(); it.hasNext();) {
			IEdge e = (IEdge) it.next();
			ret.add(e.getTail().getName() + "->" + e.getHead().getName());
		}
		return ret;
	}
	
	private static Set vertices(IDotGraph g) {
		Set ret = new TreeSet();
		for (Iterator it = g.allVertices().iterator(); it.hasNext();) ret.add(((IVertex) it.next()).getName());
		return ret;
	}
	
	public void testParse() {
		IDotGraph g = DotParser.newInstance(TEXT).parse();
		assertEquals("[a, b, c, d, e, f, g, h, i, j, k, l, x, y, z]", vertices(g).toString());
		// The chain a -> b -> c gives two edges, and {f g} -> h gives one edge per group member.
		// The undirected i -- j appears as both i->j and j->i.
		assertEquals("[a->b, a->d, a->e, b->c, f->h, g->h, i->j, j->i, x->y]", edges(g).toString());
		assertEquals("LR", g.getAttrString("rankdir"));
		IVertex a = g.findVertex("a"), k = g.findVertex("k"), x = g.findVertex("x");
		assertEquals("box", a.getAttrAsString("shape"));
		assertEquals(Color.BLUE, k.getAttr("color"));
		assertEquals(Color.RED, a.getOut(0).getAttr("color"));
		assertEquals("x\\l", a.getOut(0).getAttrString("label"));
		assertNull(x.getData());
		assertEquals("p1", x.getPorts()[0].getName());
		assertTrue(g.findSubGraph("cluster_1").isCluster());
		// Index 3 is the anonymous rank=same group. Its vertices are a and b, and the root's
		// getVertex no longer returns a, although findVertex still finds it.
		IDotGraph same = (IDotGraph) g.getSubGraphs().get(3);
		assertEquals("same", same.getAttrString("rank"));
		assertEquals("[a, b]", vertices(same).toString());
		assertNull(g.getVertex("a"));
	}
	
	/** A vertex of a plain grouping moves into a later rank=same group; one of a cluster stays. */
	public void testRankSameTakesGroupedVertex() {
		IDotGraph g = DotParser.newInstance("digraph { top -> {left right}; left -> low;"
			+ " subgraph cluster_1 { c } {rank=same; right low c} }").parse();
		IDotGraph same = (IDotGraph) g.getSubGraphs().get(2);
		assertEquals("same", same.getAttrString("rank"));
		assertEquals("[low, right]", vertices(same).toString());
		assertEquals("[left]", vertices((IDotGraph) g.getSubGraphs().get(0)).toString());
		assertEquals("[c]", vertices(g.findSubGraph("cluster_1")).toString());
	}
	
	/** A numeric escape is octal, and a subgraph body may be empty. */
	public void testOctalEscapeAndEmptyBody() {
		// The escapes \101 and \61 are read as octal and give "A1". Both empty bodies still parse,
		// so b is found.
		IDotGraph g = DotParser.newInstance("digraph { a [label=\"\\101\\61\"]; subgraph s { } {} b; }").parse();
		assertEquals("A1", g.findVertex("a").getAttrString("label"));
		assertNotNull(g.findVertex("b"));
	}
	
	public void testRoundTrip() throws Exception {
		IDotGraph g = DotParser.newInstance(TEXT).parse();
		// Parses the written form back again. Its port gives x the record label "{x|{<p1> p1}}".
		IDotGraph g2 = DotParser.newInstance(new StringReader(g.toDot()), "g.dot").parse();
		assertEquals(vertices(g), vertices(g2));
		assertEquals(edges(g), edges(g2));
		assertEquals("LR", g2.getAttrString("rankdir"));
		assertEquals("box", g2.findVertex("a").getAttrAsString("shape"));
		assertEquals(Color.BLUE, g2.findVertex("k").getAttr("color"));
		assertEquals("{x|{<p1> p1}}", g2.findVertex("x").getAttrString("label"));
		assertEquals("C:\\", g2.findVertex("z").getAttrString("label"));
	}
	
	public void testErrors() throws Exception {
		String[] bad = {
			"digraph G {\n a -> ; }",
			"digraph G {\n a -> b; $ }",
			"digraph G {\n a [label=\"abc]; }",
			"digraph G {\n a /* b }",
			"graph {\n a = ; }",
		};
		// Each bad input runs while System.err is sent to a buffer. The finally block puts it back
		// even if an assertion fails.
		PrintStream err = System.err;
		for (int i = 0; i < bad.length; ++i) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			System.setErr(new PrintStream(out, true));
			DotParser parser;
			try {
				parser = DotParser.newInstance(new StringReader(bad[i]), "bad.dot");
				assertNull(bad[i], parser.parse());
			} finally {
				System.setErr(err);
			}
			assertNull(parser.getGraph());
			assertTrue(out.toString(), out.toString().contains("bad.dot(2,"));
		}
	}
}

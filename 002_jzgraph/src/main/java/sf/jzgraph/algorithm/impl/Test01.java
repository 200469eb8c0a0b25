/*
 * Builds a small directed graph from arrays of names and prints to standard error what each
 * breadth-first and depth-first walker yields from vertex "A", first as returned lists and then
 * through visitors that print names. main parses options, times the whole run and exits.
 */
package sf.jzgraph.algorithm.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sf.blacksun.util.Msg;
import sf.blacksun.util.SystemWatch;
import sf.jzgraph.IEdge;
import sf.jzgraph.IEdgeVisitor;
import sf.jzgraph.IGraph;
import sf.jzgraph.IVertex;
import sf.jzgraph.IVertexVisitor;
import sf.jzgraph.impl.DirectedGraph;

public
class Test01 {
	private static final String NAME__ = Test01.class.getSimpleName();
	private static final String PACKAGENAME__ = Test01.class.getPackage().getName();
	private static final String CLASSNAME__ = Test01.class.getName();
	private static final int VERSION__ = 1;
	private static final String VERSIONNAME__ = "v0."+VERSION__;

	private static final String USAGE__ =
		"\nUsage: java " + CLASSNAME__ + " [-options] <dotfile>\n" +
		"\nOptions:\n" +
		"  -h  help\n\n";

	private static boolean DEBUG__ = false;

	public static
	void main(String[] args) {
		final Map opt = new HashMap();
		if (args.length == 0) Msg.usage(USAGE__);
		Msg.getArgs(opt, NAME__, args, " help=h debug dump");
		if (opt.get("help") != null) Msg.usage(USAGE__);
		if (opt.get("debug") != null) DEBUG__ = true;

		// The timer covers building the graph and every walk.
		SystemWatch timer1 = new SystemWatch().start();
		testWalker01();

		System.err.println(" * Total: " + timer1.stop().toString());

		System.exit(0);
	}

	private static IGraph newGraph01() {
		final IGraph g = new DirectedGraph("test01");
		try {
			// Each name becomes one vertex with null data; the edges below look vertices up by
			// these names.
			final String[] v = {"A", "B", "a", "C", "abc", "b", "c", "d", "123", "dfsd", "124", "e", "f", "g"};
			for (int i = 0, max = v.length; i < max; i++) {
				g.newVertex(v[i], null);
			}

			// Read as consecutive tail, head pairs, so the length must stay even; "dfsd" and "f"
			// appear in no pair and so are never reached from "A".
			final String[] e = {"A", "B", "A", "C", "C", "B", "B", "abc", "abc", "124", "124", "123", "B", "e", 
							"B", "A", "B", "a", "124", "a", "a", "b", "b", "c", "c", "g", "C", "d"};

			int i = 0;
			// i advances twice per pass, once for the tail and once for the head.
			for (int max = e.length; i < max;) {
				final IVertex tail = g.getVertex(e[i++]);
				final IVertex head = g.getVertex(e[i++]);
				g.newEdge(tail, head);
			}
		} catch (Exception e) {
			Msg.err(e);
		}

		return g;
	}

	private static void testWalker01() {
		System.err.println("### testWalker01():");
		final IGraph g = newGraph01();

		System.err.println("\n### Vertices:");
		for (Iterator it = g.vertexIterator(); it.hasNext();) {
			System.err.println(it.next().toString());
		}

		System.err.println("\n### Depth first vertex walk:");
		// The depth-first list is in post-order, so "A" is printed last.
		List l = DFVertexWalker.walks(g.getVertex("A"));
		for (int i = 0, max = l.size(); i < max; i++) {
			System.err.print(((IVertex)l.get(i)).getName() + " ");
		}

		System.err.println("\n\n### Breadth first vertex walk:");
		// The breadth-first vertex list begins with "A" itself, while the edge walk starts with
		// the out-edges of "A".
		l = BFVertexWalker.walks(g.getVertex("A"));
		for (int i = 0, max = l.size(); i < max; i++) {
			System.err.print(((IVertex)l.get(i)).getName() + " ");
		}

		System.err.println("\n\n### Breadth first edge walk:");
		l = BFEdgeWalker.walks(g.getVertex("A"));
		for (int i = 0, max = l.size(); i < max; i++) {
			System.err.print(((IEdge)l.get(i)).getName() + " ");
		}

		// Both visitors always return true, so none of the visitor walks stops early; data is
		// passed as null and the visitors ignore it.
		IVertexVisitor vv = new IVertexVisitor() {
			public boolean visit(IVertex v, Object data) {
				System.err.print(v.getName() + " ");
				return true;
			}
		};

		IEdgeVisitor ev = new IEdgeVisitor() {
			public boolean visit(IEdge e, Object data) {
				System.err.print(e.getName() + " ");
				return true;
			}
		};

		System.err.println("\n\n### Depth first vertex visitor walk:");
		DFVertexWalker.walks(g.getVertex("A"), vv, null);

		System.err.println("\n\n### Breadth first vertex visitor walk:");
		BFVertexWalker.walks(g.getVertex("A"), vv, null);

		System.err.println("\n\n### Breadth first edge visitor walk:");
		BFEdgeWalker.walks(g.getVertex("A"), ev, null);

		System.err.println("\n");
	}
 }

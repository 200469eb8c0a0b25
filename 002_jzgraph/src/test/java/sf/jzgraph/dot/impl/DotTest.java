/*
 * Tests the layout program three ways: from the command line, from code, and through drawing.
 * Graphs come from the LLK DotParser and are laid out by Dot. assertLaidOut then checks the "pos"
 * and "bb" attributes the layout writes. testDraw renders with GraphPanel and inspects pixels.
 */
package sf.jzgraph.dot.impl;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;

import junit.framework.TestCase;

import sf.jzgraph.IDotGraph;
import sf.jzgraph.IEdge;
import sf.jzgraph.IVertex;
import sf.jzgraph.impl.GraphPanel;
import sf.jzgraph.llk.parser.DotParser;

/**
 * The program from end to end, layout with routes from code, and drawing.
 */
public class DotTest extends TestCase
{
	/**
	 * Covers a chain, a parallel edge, a self-loop, a cycle, a labelled edge, a rank=same group
	 * and an isolated vertex x.
	 */
	private static final String TEXT = "digraph G { a -> b -> c; a -> c; b -> b; c -> d -> a; a -> e [label=x]; "
		+ "e -> f; e -> g; f -> g; {rank=same; f g} x; }";
	
	/** Every vertex has a "pos" point, every edge a route with both arrow points, the graph a "bb". */
	private static void assertLaidOut(IDotGraph g) {
		Rectangle bb = (Rectangle) g.getAttr("bb");
		for (Iterator it = g.allVertices().iterator(); it.hasNext();) {
			Point2D p = (Point2D) ((IVertex) it.next()).getAttr("pos");
			assertTrue(p + " in " + bb, bb.contains(p));
		}
		for (Iterator it = g.allEdges().iterator(); it.hasNext();) {
			IEdge e = (IEdge) it.next();
			DotRoute route = (DotRoute) e.getAttr("pos");
			assertNotNull(e.getName(), route.getHeadTransform());
			assertNotNull(e.getName(), route.getTailTransform());
			// DotSpline.getBounds() may cut off less than a unit.
			Rectangle2D path = route.getPath().getBounds2D();
			// Widens bb by one unit on every side to absorb that rounding: bb (0,0,100,50) becomes
			// (-1,-1,102,52).
			Rectangle grown = new Rectangle(bb.x - 1, bb.y - 1, bb.width + 2, bb.height + 2);
			assertTrue(e.getName(), grown.contains(path.getMinX(), path.getMinY()) && grown.contains(path.getMaxX(), path.getMaxY()));
		}
	}
	
	public void testProgram() throws Exception {
		File out = File.createTempFile("dot", "");
		File bad = File.createTempFile("bad", ".dot");
		java.io.FileWriter w = new java.io.FileWriter(bad);
		w.write("digraph { a -> ; }");
		w.close();
		// A missing file, a file with a syntax error and a .txt name come before the sample. The
		// run must still get past them and write an image to the save path plus ".png".
		Dot.main(new String[] { "-save", out.getPath(), "missing.dot", bad.getPath(), "x.txt", "../examples/sample.dot" });
		BufferedImage image = ImageIO.read(new File(out.getPath() + ".png"));
		Dot.main(new String[] { "-scale", "2", "-save", out.getPath(), "../examples/sample.dot" });
		BufferedImage image2 = ImageIO.read(new File(out.getPath() + ".png"));
		assertTrue(image.getWidth() > 100 && image.getHeight() > 100);
		// With -scale 2, each side must be twice the first within 2 pixels: a width of 300 needs
		// 598 to 602.
		assertEquals(image.getWidth() * 2, image2.getWidth(), 2);
		assertEquals(image.getHeight() * 2, image2.getHeight(), 2);
		new File(out.getPath() + ".png").delete();
		out.delete();
		bad.delete();
	}
	
	public void testLayoutFromCode() throws Exception {
		// Each pair is passed as the two int arguments of Dot.layout, including negative and zero
		// values, and every run must give a full layout.
		int[][] runs = { { 0, 2 }, { 3, 2 }, { -2, 0 }, { 0, -2 } };
		for (int i = 0; i < runs.length; i++) {
			IDotGraph g = DotParser.newInstance(TEXT).parse();
			new Dot().layout(g, runs[i][0], runs[i][1]);
			assertLaidOut(g);
			// a's out-edges follow the order of TEXT: a -> b, a -> c, a -> e. Index 2 is therefore
			// the labelled edge, which must get a label position "lp".
			assertNotNull(g.findVertex("a").getOut(2).getAttr("lp"));
		}
		IDotGraph g = Dot.dot(DotParser.newInstance(TEXT).parse());
		assertLaidOut(g);
		// Writes the laid-out graph as DOT text and parses it back. bb, d's position and the end
		// of c -> d must survive the round trip, the end point within 0.1.
		IDotGraph g2 = DotParser.newInstance(g.toDot()).parse();
		assertEquals(g.getAttr("bb"), g2.getAttr("bb"));
		assertEquals(g.findVertex("d").getAttr("pos"), g2.findVertex("d").getAttr("pos"));
		DotRoute route = (DotRoute) g.findVertex("c").getOut(0).getAttr("pos");
		DotRoute route2 = (DotRoute) g2.findVertex("c").getOut(0).getAttr("pos");
		assertEquals(route.getEndPt().getX(), route2.getEndPt().getX(), 0.1);
		assertEquals(route.getEndPt().getY(), route2.getEndPt().getY(), 0.1);
	}
	
	public void testBuses() {
		IDotGraph g = Dot.dot(DotParser.newInstance("digraph { node [inthreshold=2, outthreshold=2]; "
			+ "a -> b; a -> c; a -> d; b -> e; c -> e; d -> e; e -> a; e -> b; e -> c; }").parse());
		assertLaidOut(g);
		// e has three in-edges (from b, c, d) and three out-edges (to a, b, c) and must get all
		// four bus attributes. b, with in-edges from a and e only, must get no inbus.
		IVertex e = g.findVertex("e");
		String[] buses = { "inbus", "outbus", "frombus", "tobus" };
		for (int i = 0; i < buses.length; i++) assertNotNull(buses[i], e.getAttr(buses[i]));
		assertNull(g.findVertex("b").getAttr("inbus"));
		// The out-bus of a vertex on the last rank.
		g = Dot.dot(DotParser.newInstance("digraph { node [outthreshold=2]; a -> b; b -> b; b -> b; b -> b; }").parse());
		assertLaidOut(g);
		// b's three self-loops give it three out-edges, above the outthreshold of 2.
		assertNotNull(g.findVertex("b").getAttr("outbus"));
		// A bus chain rerouted upwards from the first rank.
		assertLaidOut(Dot.dot(DotParser.newInstance("digraph { node [inthreshold=2, outthreshold=2];"
			+ " v2 -> v3; v1 -> v1; v3 -> v1; v1 -> v2; v4 -> v1; v1 -> v4; }").parse()));
	}
	
	public void testDraw() {
		IDotGraph g = Dot.dot(DotParser.newInstance(TEXT).parse());
		BufferedImage image = new GraphPanel(g, 1.0f).getImage();
		Rectangle2D bb = (Rectangle2D) g.getAttr("bb");
		// The image is one pixel wider than bb: a bb width of 200.0 gives 201 pixels.
		assertEquals((int) bb.getWidth() + 1, image.getWidth());
		// The border of the shape of a vertex is drawn.
		Point2D p = (Point2D) g.findVertex("a").getAttr("pos");
		Rectangle2D bounds = (Rectangle2D) g.findVertex("a").getAttr("-bounds");
		// The top border of a lies half its height above its centre.
		int x = (int) p.getX(), y = (int) (p.getY() - bounds.getHeight() / 2);
		boolean dark = false;
		// Tests the blue byte of the pixel on the border row and one row either side, so an
		// off-by-one from rounding still passes; a value below 128 counts as dark.
		for (int dy = -1; dy <= 1; dy++) dark |= (image.getRGB(x, y + dy) & 0xff) < 128;
		assertTrue(dark);
		// A shape name with no stock outline is drawn as a box.
		g = Dot.dot(DotParser.newInstance("digraph { a [shape=diamond]; a -> b; }").parse());
		assertNotNull(new GraphPanel(g, 1.0f).getImage());
	}
}

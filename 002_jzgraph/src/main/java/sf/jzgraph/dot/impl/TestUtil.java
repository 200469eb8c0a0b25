package sf.jzgraph.dot.impl;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;
import sf.blacksun.util.Sprint;
import sf.jzgraph.IDotGraph;
import sf.jzgraph.IGraphRenderer;
import sf.jzgraph.impl.GraphPanel;
import sf.jzgraph.llk.parser.DotParser;

/** A utility class to help with common Dot tasks.
  */
public class TestUtil {
private static final String NAME		= "TestUtil";

/** Verbose mode for debugging. */
private static boolean VERBOSE			= Debug.isVerbose();


/** Parses the text and creates an IDotGraph using
  * a SpanGraph, to do vertex placement etc. dot graph structure.
  * Ranks the graph. Note that the SpanGraph's saved values must be
  * rank-shifted.
  **/
static public IDotGraph createGraph(String text) {
	DotParser parser = DotParser.newInstance(text);
	IDotGraph graph = parser.parse();
	// A text that fails to parse is reported by the parser and gives no graph.
	if (graph == null) return null;
	SpanGraph dotgraph = new SpanGraph(graph);
	// nslimit defaults to 1.0 when the graph lacks it. saveRanks must follow the ranking, and
	// shapes are sized only after the ranks are saved back to the graph.
	NetworkSimplex.dotRank(dotgraph,
		graph.getAttrDouble("nslimit", 1.0), /* rankShift */ true);
	dotgraph.saveRanks();
	updateShape(graph);
	return graph;
}

/** Loads a dot file. */
static public IDotGraph createGraph(File file) {
	DotParser parser = null;
	try {
		// Any parse or I/O failure is reported, and null is returned instead of a graph.
		parser = DotParser.newInstance(new FileReader(file),
			file.getCanonicalPath());
		parser.parse();
	}
	catch (Exception ex) { Msg.err(NAME + ".createGraph(File)", ex); return null; }
	IDotGraph graph = parser.getGraph();
	if (graph == null) return null;
	SpanGraph dotgraph = new SpanGraph(graph);
	NetworkSimplex.dotRank(dotgraph,
		graph.getAttrDouble("nslimit", 1.0), /* rankShift */ true);
	dotgraph.saveRanks();
	updateShape(graph);
	return graph;
}

static public void updateShape(IDotGraph graph) {
	// The 10x10 image only supplies a Graphics2D for the renderer. The image itself is not kept.
	BufferedImage bimg = new BufferedImage(10, 10, BufferedImage.TYPE_BYTE_GRAY);
	Graphics2D g2d = (Graphics2D)bimg.getGraphics();
	IGraphRenderer renderer = new DotGraphRenderer(graph, g2d);
	renderer.updateShape();
}

/** Draws a graph onto a buffer and saves it. */
static public void saveImage(String fname, float scale, IDotGraph graph) {
	GraphPanel gpanel = new GraphPanel(graph, scale);
	BufferedImage buf = gpanel.getImage();
	saveImage(buf, fname);
}

/** Autoappends .png extension to filename. */
static public void saveImage(BufferedImage buf, String fname) {
final String EXT = "png";
final String SUFFIX = "." + EXT;

	// check file extension
	if (!fname.endsWith(SUFFIX)) fname = fname + SUFFIX;
	try {
		File ifile = Msg.createFile(fname);
		// If no PNG writer exists, next() throws, and the catch below reports it as a failure to
		// open the file.
		ImageWriter writer = ImageIO.getImageWritersByFormatName(EXT).next();
		FileImageOutputStream of = new FileImageOutputStream(ifile);
		writer.setOutput(of);
		writer.write(buf);
		of.close();
		writer.dispose();
		if (VERBOSE) System.err.println(NAME + ".saveImage(): " + fname + " saved.");
	}
	catch (Exception e) {
		Msg.err(NAME + ".saveImage(): Can't open output file: " + fname, e);
	}
}

/*------------------------------------------------------------------------*/

/** Checks that the array is monotonically increasing. Corrects faulty entries.*/
static public boolean checkMonotonic(int[] spaces, String message) {
	boolean ok = true;
	// Starting at -1 lets a zero or positive first entry pass, while a negative first entry is
	// raised to -1. Equal neighbours are allowed. Example: {0,5,3,7} becomes {0,5,5,7} and false
	// is returned.
	int prev = -1;
	for (int i = 0; i < spaces.length; i++) {
		if (spaces[i] < prev) {
			Msg.err("spaces not monotonic increasing: " + message +
				", i=" + i + ", prev=" + prev +
				", spaces[i]=" + spaces[i] +
				", spaces[]=" + Sprint.array("", "%6d ", spaces));
			// correct
			spaces[i] = prev;
			ok = false;
		}
		prev = spaces[i];
	}
	return ok;
}


}

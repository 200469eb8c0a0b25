/*
 * Represents one node of the layered layout graph: either a real vertex wrapping an IVertex, or a
 * virtual node standing for an edge segment, an edge label, a bus/port or an auxiliary node.
 * Constructors and factories fix the type, the rank and the half-extents (leftWidth, rightWidth,
 * top, bottom), taken from the original's "-bounds" or from the parent VirtualGraph's defaults.
 * Edges are attached through addIn, addOut and addSelfEdge, which keep ranked and flat edges in
 * separate arrays and update degree and fan counts; removeIn and removeOut undo the array and
 * degree changes. Layout passes read and write the package-visible fields (rank, order, x, y,
 * median, crossCost) directly and sort vertices with the nested comparators.
 */
package sf.jzgraph.dot.impl;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;
import sf.jzgraph.IEdge;
import sf.jzgraph.IGraphShape;
import sf.jzgraph.IVertex;

/**
 * A vertex in a graph, either real or virtual (or auxiliary).
 */
public class VirtualVertex {

	///////////////// Attributes

	private static final String NAME = "VirtualVertex";
	private static final String PACKAGENAME = "sf.jzgraph.dot.impl";
	private static final String CLASSNAME = PACKAGENAME + "." + NAME;
	private static final int VERSION = 1;
	private static final String VERSIONNAME = "v0." + VERSION;

	private static final boolean DEBUG = false;
	private static final boolean CHECK = true;

	/**
	 * Shared counter appended to every generated name so that virtual vertices created from the
	 * same source still get distinct names; it only ever increases.
	 */
	static private int anonymousCount;

	static {
		// Registers this class's name with Debug once, when the class is loaded.
		Debug.add(CLASSNAME);
	}

	////// internal vertex types

	private static final int NONE = 0;
	private static final int VERTEX = 0; // a real vertex
	private static final int GRAPH = 1; // a subgraph
	private static final int EDGELABEL = 2; // an edge's label (considered
	// virtual)
	private static final int EDGE = 3; // a virtual edge
	private static final int BUS = 4; // a virtual bus/port
	private static final int AUX = 5; // an auxiliary virtual node
	/**
	 * Set by each constructor or factory; the is*() predicates below classify the vertex only from
	 * this value.
	 */
	private int type = NONE;

	String name;
	Object original;
	VirtualGraph parent;
	IGraphShape shape;
	/**
	 * Ranked edges go in ins/outs and count toward degree; edges whose isFlat() is true go in
	 * flatIns/flatOuts and do not. The arrays start empty rather than null, so loops over them
	 * need no null check.
	 */
	VirtualEdge[] ins = new VirtualEdge[0];
	VirtualEdge[] outs = new VirtualEdge[0];
	VirtualEdge[] selves = new VirtualEdge[0]; // self edges
	VirtualEdge[] flatIns = new VirtualEdge[0];
	VirtualEdge[] flatOuts = new VirtualEdge[0];
	int[] adjacencyList = new int[0];
	VirtualVertex inBus; // in-bus proxy
	VirtualVertex outBus; // out-bus proxy
	boolean hasPort; // whether there are actual edges to/from this
	// vertex's ports

	boolean hasIO, hasFlat; // whether there are I/O or flat edges
	int rank;
	int flatIndex;
	int median;
	/**
	 * Half-extents measured from the vertex centre, so the full width is leftWidth + rightWidth.
	 */
	int leftWidth, rightWidth, top, bottom;
	int inthreshold, outthreshold;
	int padding;
	int x, y;

	int fanIn, fanOut, degree;

	int order;

	int savedOrder, savex;

	/**
	 * Per-vertex crossing-cost table; savedCrossCost holds a snapshot so that one ordering trial
	 * can be rolled back.
	 */
	int[] crossCost;
	int[] savedCrossCost;
	boolean isErased;

	///////////////// Bus Vertex

	/** Constructs a new bus/port VirtualVertex. */

	static public VirtualVertex newBusVertex(IVertex v, int rank,
			VirtualGraph parent) {
		VirtualVertex ret = new VirtualVertex();
		ret.type = BUS;
		ret.original = v;
		ret.rank = rank;
		ret.parent = parent;
		// Bus names take the form "#" + original name + "." + counter, for example "#a.7" for
		// vertex a when the counter is 7.
		ret.name = new StringBuffer("#").append(v.getName()).append(".")
				.append(anonymousCount++).toString();
		ret.initBounds(parent);
		return ret;
	}

	/**
	 * Constructs a new auxiliary VirtualVertex.
	 */

	static public VirtualVertex newAuxVertex(String name, int rank,
			VirtualGraph parent) {
		VirtualVertex ret = new VirtualVertex();
		ret.type = AUX;
		ret.original = null;
		ret.rank = rank;
		ret.parent = parent;
		// Auxiliary names use the "!" prefix, which keeps them apart from the "#", "$" and "$$"
		// names and from the real vertices' own names.
		ret.name = new StringBuffer("!").append(name).append(".")
				.append(anonymousCount++).toString();
		ret.initBounds(parent);
		return ret;
	}

	private VirtualVertex() {
	}

	////// Constructor
	// Constructs a real vertex of type VERTEX.

	public VirtualVertex(IVertex v, VirtualGraph parent) {
		type = VERTEX;
		original = v;
		this.parent = parent;
		name = v.getName();
		// A vertex without a "-rank" attribute is placed on rank 0.
		rank = v.getAttrInt("-rank", 0);
		// The bounds must already be stored under "-bounds" before this constructor runs, because
		// initBounds reads their width and height.
		initBounds((Rectangle2D) v.getAttr("-bounds"));
		shape = (IGraphShape) v.getAttr("-shape");
		inthreshold = v.getAttrInt("inthreshold");
		outthreshold = v.getAttrInt("outthreshold");
	}

	////// Constructor
	// Constructs a vertex of type EDGELABEL.

	public VirtualVertex(int rank, String label, IEdge e, VirtualGraph parent) {
		type = EDGELABEL;
		// Label names include the rank as well as the counter, for example "$$lbl.3.12" for label
		// lbl on rank 3 with counter 12.
		name = new StringBuffer("$$").append(label).append(".").append(rank)
				.append(".").append(anonymousCount++).toString();
		this.rank = rank;
		this.parent = parent;
		original = e;
		// Only an edge that really has a label takes its size from the edge's own "-bounds";
		// otherwise the node gets the parent's default virtual size.
		if (e.getAttrString("label") != null) {
			initBounds((Rectangle2D) e.getAttr("-bounds"));
		} else {
			initBounds(parent);
		}
	}

	////// Constructor
	// Constructs a vertex of type EDGE.

	public VirtualVertex(int rank, IEdge e, VirtualGraph parent) {
		type = EDGE;
		name = new StringBuffer("$").append(rank).append(".")
				.append(anonymousCount++).toString();
		this.rank = rank;
		this.parent = parent;
		original = e;
		initBounds(parent);
	}

	private void initBounds(Rectangle2D bounds) {
		// Each half is rounded down and then padded by one, so a 30 by 21 box gives leftWidth =
		// rightWidth = 16 and top = bottom = 11; this keeps every half at least 1 even for a
		// zero-size box.
		leftWidth = rightWidth = (int) (bounds.getWidth() / 2.0) + 1;
		top = bottom = (int) (bounds.getHeight() / 2.0) + 1;
	}

	private void initBounds(VirtualGraph parent) {
		// Virtual nodes get a narrow default width from integer division, for example a default
		// half width of 40 with fXDIV_EDGES of 4 gives 40 / 4 / 2 = 5 on each side.
		leftWidth = rightWidth = parent.getDefaultHalfWidth()
				/ parent.fXDIV_EDGES / 2;
		top = bottom = parent.fHALFHEIGHT_VIRTUALVERTEX;
	}

	private void checkInit() {
		// check for zero value
		if (leftWidth == 0 || rightWidth == 0 || top == 0 || bottom == 0) {
			Msg.err("VirtualVertex(): invalid dimension:"
					+ " leftWidth=" + leftWidth + ": rightWidth=" + rightWidth
					+ ": top=" + top + ": bottom=" + bottom);

		}

		// check for rank out of bounds
		// if parent is set
		if (parent != null) {
			int minrank = parent.getOriginal().getAttrInt("-minrank");
			int maxrank = parent.getOriginal().getAttrInt("-maxrank");
			if (minrank > rank || rank > maxrank) {
				Msg.err("VirtualVertex(): rank out of bound:"
						+ " minrank=" + minrank + ": maxrank=" + maxrank
						+ ": rank=" + rank);
			}
		}
	}

	///////////////// Access Methods

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public VirtualEdge[] getIns() {
		return ins;
	}

	public VirtualEdge[] getOuts() {
		return outs;
	}

	/**
	 * Counts the original IVertex's edges, not the virtual ins and outs, so virtual chains added
	 * during layout do not change the answer; non-real types always return false.
	 */
	public boolean isUnconnected() {
		if (type != VERTEX) {
			return false;
		}
		IVertex v = (IVertex) original;
		if (v.inSize() + v.outSize() == 0) {
			return true;
		}
		return false;
	}

	public boolean isSingleConnected() {
		if (type != VERTEX) {
			return false;
		}
		IVertex v = (IVertex) original;
		if (v.inSize() + v.outSize() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * GRAPH counts as real together with VERTEX, so isVirtual and isReal always give opposite
	 * answers.
	 */
	public boolean isVirtual() {
		if (type != VERTEX && type != GRAPH) {
			return true;
		}
		return false;
	}

	public boolean isReal() {
		if (type == VERTEX || type == GRAPH) {
			return true;
		}
		return false;
	}

	public boolean isEdge() {
		// Both plain edge segments and edge-label nodes lie on the path of an edge, so both count
		// as edges here.
		if (type == EDGE || type == EDGELABEL) {
			return true;
		}
		return false;
	}

	public boolean isLabel() {
		if (type == EDGELABEL) {
			return true;
		}
		return false;
	}

	public boolean isBus() {
		if (type == BUS) {
			return true;
		}
		return false;
	}

	public boolean isAux() {
		if (type == AUX) {
			return true;
		}
		return false;
	}

	public boolean hasFlat() {
		return hasFlat;
	}

	public boolean hasSelf() {
		if (selves.length > 0) {
			return true;
		}
		return false;
	}

	public Object getOriginal() {
		return original;
	}

	public int getRank() {
		return rank;
	}

	public int getLeftWidth() {
		return leftWidth;
	}

	public int getRightWidth() {
		return rightWidth;
	}

	public int getTop() {
		return top;
	}

	public int getBottom() {
		return bottom;
	}

	///////////////// Utility Methods

	public String toString() {
		// A vertex with no name prints as "null" instead of throwing.
		return name + "   (r=" + rank + ",x=" + x + ",order=" + order + ",t=" + type + ")";
	}

	public String dump() {
		StringBuffer ret = new StringBuffer(toString());
		ret.append(new StringBuffer(": #i=").append(ins.length).append(",#o=")
				.append(outs.length).append(",#FlatIns=").append(flatIns.length)
				.append(",#FlatOuts=").append(flatOuts.length).append(
						",#selves=").append(selves.length).toString());
		ret.append("\n\tI: ");
		for (int i = 0; i < ins.length; i++) {
			ret.append(ins[i].toString() + "  ");
		}
		ret.append("\n\tO: ");
		for (int i = 0; i < outs.length; i++) {
			ret.append(outs[i].toString() + "  ");
		}
		ret.append("\n");
		return ret.toString();
	}

	/**
	 * Places the label of type EDGELABEL based on the bounds of the current
	 * VirtualVertex.
	 */

	public void placeLabel() {
		IEdge e = (IEdge) getOriginal();
		if (parent == null || parent.isLeftToRight != true) {
			// The label point is written as the "x,y" string x + leftWidth, y + bottom, the node's
			// lower-right corner when (x, y) is its top-left; in a left-to-right layout a warning
			// is logged and the edge is left unchanged.
			e.setAttr("lp", (x + leftWidth) + "," + (y + bottom));
		} else {
			Msg.warn("VirtualVertex.placeLabel(): FIXME: isLeftToRight.");
		}
	}

	/**
	 * Removes an incoming edge to the current VirtualVertex.
	 * 
	 * @return number of edges removed
	 */

	public int removeIn(VirtualEdge e) {
		// The edge must end at this vertex; otherwise nothing is removed and 0 is returned.
		if (!equals(e.getHead())) {
			Msg
					.err("VirtualVertex.removeIn(): invalid edge: v=" + this
							+ "\te=" + e);
			return 0;
		}

		int ret = 0;
		// Looks only in the array that matches the edge's flatness, so a flat edge is never
		// searched for among ranked edges.
		VirtualEdge[] a = e.isFlat() ? flatIns : ins;
		for (int i = 0, max = a.length; i < max; i++) {
			// Only the first matching entry is removed, so the result is 0 or 1 even if the same
			// edge was added twice.
			if (a[i].equals(e)) {
				ret++;
				if (e.isFlat()) {
					flatIns = shrink(flatIns, i);
				} else {
					ins = shrink(ins, i);
					// Only ranked edges change degree, matching addIn; fanIn is left unchanged
					// here.
					degree--;
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * Removes an outgoing edge from the current VirtualVertex.
	 * 
	 * @return number of edges removed
	 */

	public int removeOut(VirtualEdge e) {
		if (!e.getTail().equals(this)) {
			Msg.err("VirtualVertex.removeOut(): invalid edge: v=" + this
					+ "\te=" + e);
			return 0;
		}

		int ret = 0;
		// Mirrors removeIn for the outgoing side: flat edges are removed from flatOuts and ranked
		// edges from outs.
		VirtualEdge[] a = e.isFlat() ? flatOuts : outs;
		for (int i = 0, max = a.length; i < max; i++) {
			if (a[i].equals(e)) {
				ret++;
				if (e.isFlat()) {
					flatOuts = shrink(flatOuts, i);
				} else {
					outs = shrink(outs, i);
					degree--;
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * Adds a self edge to the current VirtualVertex.
	 */

	public void addSelfEdge(VirtualEdge e) {
		// A self edge must have this vertex as both head and tail; it is stored only in selves and
		// does not touch degree or the fan counts.
		if (equals(e.getHead()) && equals(e.getTail())) {
			selves = grow(selves, e);
		} else {
			Msg.err("VirtualVertex.addSelfEdge(): invalid edge: v=" + this
					+ "\te=" + e);
		}
	}

	/**
	 * Adds an incoming edge to the current VirtualVertex.
	 */

	public void addIn(VirtualEdge e) {
		if (!equals(e.getHead())) {
			Msg.err("VirtualVertex.addIn(): invalid edge: v=" + this + "\te="
					+ e);
			return;
		}
		// update fanIn
		IEdge[] originals = e.getOriginals();
		if (originals != null) {
			fanIn += originals.length;
		}
		if (e.isFlat()) {
			flatIns = grow(flatIns, e);
		} else {
			ins = grow(ins, e);
			degree++;
		}
	}

	/**
	 * Adds an outgoing edge to the current VirtualVertex.
	 */

	public void addOut(VirtualEdge e) {
		if (!equals(e.getTail())) {
			Msg.err("VirtualVertex.addOut(): invalid edge: v=" + this + "\te="
					+ e);
			return;
		}
		// update fanOut
		IEdge[] originals = e.getOriginals();
		if (originals != null) {
			fanOut += originals.length;
		}
		if (e.isFlat()) {
			flatOuts = grow(flatOuts, e);
		} else {
			outs = grow(outs, e);
			degree++;
		}
	}

	/**
	 * Returns the first non-auxiliary outgoing edge whose chain ends at the
	 * specified virtual vertex and whose original edge has no label; if none
	 * exists, return null.
	 */

	public VirtualEdge findOutChain(VirtualVertex head) {
		for (int i = 0; i < outs.length; i++) {
			VirtualEdge e = outs[i];
			// Auxiliary edges are skipped, and the match is on the chain's far end rather than the
			// edge's immediate head, so a run of virtual segments is traced back to the real
			// target.
			if (!e.isAux() && head.equals(e.getChainHead())) {
				IEdge[] a = e.getOriginals();
				if (a == null) {
					continue;
				}
				// rule out edges with label
				String vlabel = a[0].getAttrString("label");
				if (vlabel == null) {
					return e;
				}
			}
		}
		return null;
	}

	private VirtualEdge[] grow(VirtualEdge[] a, VirtualEdge e) {
		VirtualEdge[] ret = new VirtualEdge[a.length + 1];
		System.arraycopy(a, 0, ret, 0, a.length);
		ret[a.length] = e;
		return ret;
	}

	private VirtualEdge[] shrink(VirtualEdge[] a, int i) {
		int len = a.length - 1;
		// Removes in constant time by moving the last element into slot i, so element order is not
		// kept; for example removing index 0 from [a, b, c] gives [c, b]. The input array itself
		// is changed as well.
		a[i] = a[len];
		VirtualEdge[] ret = new VirtualEdge[len];
		System.arraycopy(a, 0, ret, 0, len);
		return ret;
	}

	////// Erasure--internal use only

	public void erase() {
		isErased = true;
	}

	public void restore() {
		isErased = false;
	}

	public boolean isErased() {
		return isErased;
	}

	////// Saving and restoring cross costs

	public void saveCrossCost() {
		// The snapshot buffer is reused when it is large enough and is reallocated only when the
		// cost table has grown.
		if (savedCrossCost == null || savedCrossCost.length < crossCost.length) {
			savedCrossCost = new int[crossCost.length];
		}
		System.arraycopy(crossCost, 0, savedCrossCost, 0, crossCost.length);
	}

	public void restoreCrossCost() {
		System.arraycopy(savedCrossCost, 0, crossCost, 0, crossCost.length);
		// Clearing the snapshot means saveCrossCost must be called again before the next restore
		// or check.
		savedCrossCost = null;
	}

	public boolean checkSavedCrossCost() {
		boolean ok = true;
		// Must run between saveCrossCost and restoreCrossCost, since it reads savedCrossCost;
		// every mismatch is reported, not just the first.
		for (int i = 0; i < crossCost.length; i++) {
			if (savedCrossCost[i] != crossCost[i]) {
				Msg.err("VirtualVertex.checkSavedCrossCost(): : mismatch: "
						+ "vertex=" + getName() + ", i=" + i + ", saved="
						+ savedCrossCost[i] + ", current=" + crossCost[i]);
				ok = false;
			}
		}
		return ok;
	}

	///////////////// Comparators

	static class NameComparator implements Comparator {
		public int compare(Object a, Object b) {
			return ((VirtualVertex) a).getName().compareTo(
					((VirtualVertex) b).getName());
		}

	}

	static class OrderComparator implements Comparator {
		/**
		 * Sorts in ascending order; using comparisons instead of subtraction avoids int overflow
		 * for extreme values.
		 */
		public int compare(Object a, Object b) {
			int oa = ((VirtualVertex) a).order;
			int ob = ((VirtualVertex) b).order;
			if (oa > ob) {
				return 1;
			} else if (oa < ob) {
				return -1;
			} else {
				return 0;
			}
		}

	}

	static class MedianComparator implements Comparator {
		public int compare(Object a, Object b) {
			int oa = ((VirtualVertex) a).median;
			int ob = ((VirtualVertex) b).median;
			if (oa > ob) {
				return 1;
			} else if (oa < ob) {
				return -1;
			} else {
				return 0;
			}
		}

	}

}

package sf.jzgraph.dot.impl;

import java.util.Comparator;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;
import sf.jzgraph.IGraph;
import sf.jzgraph.IVertex;

/** This is the internal representation of a vertex. Uses Radix DFS to optimize
  * time to find decendents in a balanced manner ("bushy" graph).
  **/
public class SpanVertex {
private static final String NAME		= "DotVertex";
private static final String PACKAGENAME = "sf.jzgraph.dot.impl";
private static final String CLASSNAME	= "sf.jzgraph.dot.impl.DotVertex";
private static final int VERSION		= 1;
private static final String VERSIONNAME	= "v0.1";
private static final boolean DEBUG 		= false;
/** Run-time checks of algorithms. */
private static final boolean CHECK = true;

// statics
static {
	Debug.add(CLASSNAME);
}

/** For anonymous graphs. */
private static int anonymousCount	= 0;

/** Vertex or Graph (vertex=default).
  * The low bits give the type (vertex or graph), the next bits give the
  * forced rank: top, same, min, max.
  */
public static final int NONE		= 0x0000;
/**
 * The low nibble holds the type and the next nibble the forced rank. Each rank test compares the
 * whole masked nibble for equality, so it only recognises a vertex that has exactly one rank flag
 * set.
 */
public static final int TYPEMASK	= 0x000F;
public static final int VERTEX		= 0x0000;
public static final int GRAPH		= 0x0001;
public static final int RANKMASK	= 0x00F0;
public static final int TOPRANK		= 0x0010;
public static final int SAMERANK	= 0x0020;
public static final int MINRANK		= 0x0040;
public static final int MAXRANK		= 0x0080;
int type;

// identity attributes
String name;
Object original;

// outbound routing info
SpanEdge[] ins = new SpanEdge[2];
SpanEdge[] outs = new SpanEdge[2];
private int inSize = 0;
private int outSize = 0;

/** The vertex rank. */
int rank;

/** The edge directly connecting to parent, for Radix DFS optimization. */
SpanEdge treeParent;
/** Treee's edges. (bidirectional). */
SpanEdge[] treeIos;
/** Number of tree I/O edges. */
int nTreeIos = 0;
/** Lower bounding range of self (highest).
  * Upper bounding range of self.
  * Counter used in traversals, saved incase algorithms are nested.
  */
int lower = 0;
int upper = 0;
int counter = 0;

public SpanVertex(int t) {
	type = t;
	name = "$" + anonymousCount++;
}


public SpanVertex(String n, int t) {
	type = t;
	name = n;
}

/**
 * Type starts as VERTEX (zero) and gains at most one rank flag. A vertex accepts top, min or max
 * but not same. Any other value is reported and leaves the type unranked.
 */
public SpanVertex(IVertex v) {
	original = v;
	name = v.getName();
	// set true flags if true
	String rtype = v.getAttrString("rank");
	if (rtype != null) {
		if (rtype.equalsIgnoreCase("top"))		type |= TOPRANK;
		else if (rtype.equalsIgnoreCase("min"))	type |= MINRANK;
		else if (rtype.equalsIgnoreCase("max"))	type |= MAXRANK;
		else Msg.err("DotVertex(IGraph): "
			+ "invalid rank type: " + rtype);
	}
}

/** constructs a grouping vertex. */
public SpanVertex(IGraph g) {
	// A grouping vertex accepts same, min or max but not top.
	type = GRAPH; 
	original = g;
	name = "$" + anonymousCount++;
	// set true flags if true
	String rtype = g.getAttrString("rank");
	if (rtype != null) {
		if (rtype.equalsIgnoreCase("same"))		type |= SAMERANK;
		else if (rtype.equalsIgnoreCase("min"))	type |= MINRANK;
		else if (rtype.equalsIgnoreCase("max"))	type |= MAXRANK;
		else Msg.err("DotVertex(IGraph): "
			+ "invalid rank type: " + rtype);
	}
}

public int getType() { return type; }
public boolean isGraph() {
	if ((type & TYPEMASK) == GRAPH) return true;
	return false;
}

public boolean isVertex() {
	if ((type & TYPEMASK) == VERTEX) return true;
	return false;
}

public boolean isForceTopRank() {
	if ((type & RANKMASK) == TOPRANK) return true;
	return false;
}

public boolean isForceSameRank() {
	if ((type & RANKMASK) == SAMERANK) return true;
	return false;
}

public boolean isForceMinRank() {
	if ((type & RANKMASK) == MINRANK) return true;
	return false;
}

public boolean isForceMaxRank() {
	if ((type & RANKMASK) == MAXRANK) return true;
	return false;
}


public String getName() { return name; }
public SpanEdge[] getIns() { return ins; }
public SpanEdge[] getOuts() { return outs; }
public int inSize() { return inSize; }
public int outSize() { return outSize; }

/** Returns true if this is a decendent (including self) of
  * v in the walk tree. The walk tree is a unidirectional tree from
  * an arbitrary root.
  */
public boolean isDescendent(SpanVertex v) {
	// Only this vertex's upper is tested, because initRange gives every vertex a distinct upper.
	// Example: numbering from 0, a root with two leaf children gets [0,2] and the leaves get [0,0]
	// and [1,1]. The first leaf's upper 0 lies in [0,2], so it descends from the root. This is
	// valid only after initRange has run on the current tree.
	if (v.lower <= upper && upper <= v.upper) return true;
	return false;
}

public Object getOriginal() { return original; }
public int getRank() { return rank; }
public void setType(int t) { type = t; }
public void setOriginal(Object original) { this.original = original; }

public String toString() {
	StringBuffer ret = new StringBuffer(
		"DotVertex: " + name + " (r=" + rank + ",n=" + nTreeIos + ",l="
		+ lower + ",u=" + upper + ",p=" + treeParent + ")");
	ret.append("\n\tI: ");
	for (int i = 0; i < inSize; i++) ret.append(ins[i].toString() + "  ");
	ret.append("\n\tO: ");
	for (int i = 0; i < outSize; i++) ret.append(outs[i].toString() + "  ");
	ret.append("\n");
	return ret.toString();
}

/**
 * Returns 1 if the edge was removed, and 0 if it was not found or its head is not this vertex.
 * Only the first matching entry is removed. The last entry fills the hole, so order is not kept.
 */
public int removeIn(SpanEdge e) {
	if (!e.getHead().equals(this)) {
		Msg.err("DotVertex.removeIn(): invalid edge: v=" + this + "\te=" + e);
		return 0;
	}
	// linear search
	for (int i = 0; i < inSize; i++) {
		if (ins[i].equals(e)) {
			// maintain dense
			inSize--;
			ins[i] = ins[inSize];
			ins[inSize] = null;
			return 1;
		}
	}
	return 0;
}

public int removeOut(SpanEdge e) {
	if (!e.getTail().equals(this)) {
		Msg.err("DotVertex.removeOut(): invalid edge: v=" + this + "\te=" + e);
		return 0;
	}
	for (int i = 0; i < outSize; i++) {
		if (outs[i].equals(e)) {
			outSize--;
			outs[i] = outs[outSize];
			outs[outSize] = null;
			return 1;
		}
	}
	return 0;
}

public void addIn(SpanEdge e) {
	if (!e.getHead().equals(this)) {
		Msg.err("DotVertex.addIn(): invalid edge: v=" + this + "\te=" + e);
		return;
	}
	// maintain dense
	if (inSize >= ins.length) ins = grow(ins);
	ins[inSize] = e;
	inSize++;
}

public void addOut(SpanEdge e) {
	if (!e.getTail().equals(this)) {
		Msg.err("DotVertex.addOut(): invalid edge: v=" + this + "\te=" + e);
		return;
	}
	// maintain dense
	if (outSize >= outs.length) outs =grow(outs);
	outs[outSize] = e;
	outSize++;
}

private SpanEdge[] grow(SpanEdge[] array) {
	// Capacity grows to length*1.5+1, giving 2, 4, 7, 11 and so on. The +1 lets an empty array
	// grow.
	SpanEdge[] ret = new SpanEdge[array.length + (array.length >> 1) + 1];
	System.arraycopy(array, 0, ret, 0, array.length);
	return ret;
}

/** Removes a tree edge (usually connected to leaf) in radix DFS,
  * and patches the hole. The order of edges is not maintained.
  */
public void removeTreeEdge(SpanEdge e) {
	int max = --nTreeIos;
	// The bound includes the old last index so the last entry can match itself. That slot is left
	// as it is but lies past the new count.
	for (int i = 0; i <= max; i++) {
		if (treeIos[i] == e) {
			// maintain dense
			treeIos[i] = treeIos[max];
			break;
		}
	}
}

/** Assumes enough space in array. */
public void addTreeEdge(SpanEdge e) {
	// This class never allocates treeIos, so the caller must size it for all tree edges first.
	treeIos[nTreeIos++] = e;
}


/** Populates lower/upper bounds using depth-first optimization for fast
  * range lookups. Returns upper usable bound, so a tree can be linked.
  */
public int initRange(SpanEdge p, int low) {
	treeParent = p;
	lower = low;
	for (int i = 0; i < nTreeIos; i++) {
		SpanEdge e = treeIos[i];
		// Skipping the parent edge stops the walk from turning back up the bidirectional tree. The
		// tree must be acyclic, or the recursion never ends.
		if (e != treeParent) low = e.getOpposite(this).initRange(e, low);
	}
	// Children use numbers from lower upward. The vertex then takes the next free number as upper
	// and returns the one after it for its next sibling.
	upper = low;
	return upper + 1;
}

/*------------------------------------------------------------------------*/

/** Vertex comparison by name. */
static public class NameComparator implements Comparator {
	public int compare(Object first, Object second) {
		return ((SpanVertex)first).getName().compareTo(((SpanVertex)second).getName());
	}
	/**
	 * This two-argument equals overloads rather than overrides Comparator.equals, so sorting never
	 * calls it.
	 */
	public boolean equals(Object first, Object second) {
		return ((SpanVertex)first).getName().equals(((SpanVertex)second).getName());
	}
}

/** Decending order(reverse) by rank. */
static public class RankComparator implements Comparator {
	public int compare(Object first, Object second) {
		SpanVertex va = (SpanVertex)first;
		SpanVertex vb = (SpanVertex)second;
		int ranka = va.getRank();
		int rankb = vb.getRank();
		// Higher rank sorts first, and equal ranks compare as 0.
		if (ranka > rankb) return -1;
		else if (ranka < rankb) return 1;
		else return 0;
	}
	public boolean equals(Object first, Object second) {
		SpanVertex va = (SpanVertex)first;
		SpanVertex vb = (SpanVertex)second;
		if (va.getRank() == vb.getRank()) return true;
		else return false;
	}
}


}

package sf.jzgraph.dot.impl;

import java.util.Comparator;

import sf.blacksun.util.Sprint;

/** A Virtual chain is a unique chain of virtual edges.
  */
public class VirtualChain {
private static final String NAME	= "VirtualChain";

/** Debug flag. */
private static final boolean DEBUG 	= false;

/** First and last vertices, and the first edge of the chain. All
  * edges are traversed by VirtualEdge.next.
  */
public VirtualVertex fTail;
public VirtualVertex fHead;
public VirtualEdge fChainTail;

/** Number of edges in the chain. */
private int fSize;
/** The pseudotree length, and physical slack. */
private float fLength;
private float fSlack;

/**
 * Any edge of the chain may be passed in, because the walk back finds the first edge. fSize counts
 * edges. Length and slack stay 0 until updateLength runs.
 */
VirtualChain(VirtualEdge e) {
	// traverse back to tail
	while (e.prev != null) e = e.prev;
	fChainTail = e;
	fTail = e.getTail();
	fSize = 1;
	while (e.next != null) {
		e = e.next;
		fSize++;
	}
	fHead = e.getHead();
}

public int size() { return fSize; }
public float getLength() { return fLength; }
public float getSlack() { return fSlack; }

/** Recomputes length and slack, and returns the length. */
public float updateLength() {
	// This recomputes from the vertices' current x and y, so call it again after they move.
	initLength();
	return fLength;
}

public String toString() {
	return NAME + ": "
		+ Sprint.f("length=%.4f, slack=%.4f").a(fLength).a(fSlack).end()
		+ "\n\ttail=" + fTail + "\n\thead=" + fHead;
}

/** For detailed debugging. */
public String toDump() {
	StringBuffer buf = new StringBuffer(toString());
	buf.append("\n\t" + fTail);
	for (VirtualEdge e = fChainTail; e != null; e = e.next)
		buf.append("\n\t" + e.head);
	return buf.toString();
}


/** Initializes length and slack. Returns the last head vertex. */
private VirtualVertex initLength() {
	VirtualEdge e = fChainTail;
	VirtualVertex tTail = e.getTail();
	fLength = 0;
	VirtualVertex tHead;

	do {
		tHead = e.getHead();
		// distance
		int xcost, ycost;
		xcost = tHead.x - tTail.x;
		ycost = tHead.y - tTail.y;
		fLength += Math.sqrt(xcost * xcost + ycost * ycost);
		// copy to tail
		tTail = tHead;
		e = e.next;
	}
	while (e != null);

	// slack (use euclidean distance strategy)
	int xcost, ycost;
	xcost = tHead.x - fTail.x;
	ycost = tHead.y - fTail.y;
	// Slack is the path length divided by the straight tail-to-head distance, so it is at least 1.
	// Example: (0,0) to (3,4) to (6,0) gives length 10 over 6, a slack of about 1.67. When the
	// ends coincide the result is Infinity, or NaN if the length is also zero.
	fSlack = (float)(fLength / Math.sqrt(xcost * xcost + ycost * ycost));

	return tHead;
}

/** Smaller slack goes first (tighter packing). */
static final public class PTPSlackComparator implements Comparator {
	public int compare(Object first, Object second) {
		VirtualChain ea = (VirtualChain)first;
		VirtualChain eb = (VirtualChain)second;
		// A NaN slack compares as equal to every other slack.
		if (ea.getSlack() > eb.getSlack()) return 1;
		if (ea.getSlack() < eb.getSlack()) return -1;
		return 0;
	}
}

/** Comparer by edge type dominates closest pair comparison. This
  * puts certain types of edges first, so that placement works in case
  * there is a collision in spans.
  */
static final public class ChainTypeComparator implements Comparator {
	public int compare(Object first, Object second) {
		VirtualChain ca = (VirtualChain)first;
		VirtualChain cb = (VirtualChain)second;
		VirtualEdge ea = ca.fChainTail;
		VirtualEdge eb = cb.fChainTail;

		// in order of precedence types
		int typea = ea.getType();
		int typeb = eb.getType();
		// Larger type values sort first. Ties put the chain with the shorter squared tail-to-head
		// distance first.
		if (typea != typeb) return typeb - typea;
		// compare closest pairs
		int dx = ca.fHead.x - ca.fTail.x;
		int dy = ca.fHead.y - ca.fTail.y;
		int dist0 = dx*dx + dy*dy; 
		dx = cb.fHead.x - cb.fTail.x;
		dy = cb.fHead.y - cb.fTail.y;
		int dist1 = dx*dx + dy*dy; 
		return dist0 - dist1;
	}
}

}

package sf.jzgraph.dot.impl;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;
import sf.jzgraph.IEdge;

public class SpanEdge
{
    // for Debug
    private static final String NAME = "DotEdge";
    private static final String PACKAGENAME = "sf.jzgraph.dot.impl";
    private static final String CLASSNAME = PACKAGENAME + "." + NAME;
    private static final int VERSION = 1;
    private static final String VERSIONNAME = "0.1";
    private static final boolean DEBUG = false;

    /**
     * Hook to initialize CLASSNAME for debugging.
     */
    static {
        Debug.add(CLASSNAME);
    }

    // link to neighbor nodes
    protected SpanVertex head = null;   // head node
    protected SpanVertex tail = null;   // tail node

    /**
     * A labelled edge requires a rank difference of at least 2.
     */
    int	minLength = 1;					// desired difference in final ranks
    int weight = 1;						// weight of edge
    IEdge original = null;				// original edge

    SpanEdge next = null;				// used in doing edge merging

    // for spanning tree
    int cutValue = 0;					// cut value
    int treeIndex = -1;					// index in tree edge order
    
    boolean reversed = false;			// by cycle removing

    boolean fIsCritical = false;
    boolean fNoReverse = false;

    public SpanEdge(SpanVertex head, SpanVertex tail, int len, int weight) {
        this.head = head;
        this.tail = tail;
        minLength = len;
        this.weight = weight;
    } 

	public SpanEdge(SpanVertex head, SpanVertex tail, IEdge e) {
		if (head == null || tail == null || e == null) {
			Msg.err(NAME + ": head=" + (head == null ? "null" : head.getName())
						 + ", tail=" + (tail == null ? "null" : tail.getName())
						 + ", e=" + e);
		}

		this.head = head;
		this.tail = tail;
        if (e.getAttrString("label") != null) {
			minLength = 2;
		} else {
			minLength = 1;
		}
		// A missing or negative weight falls back to weight_critical or weight_default, depending
		// on the critical flag.
		weight = e.getAttrInt("weight",-1);
		if (weight < 0) {
			if (e.getAttrBool("critical")) {
				weight = e.getAttrInt("weight_critical");
			} else {
				weight = e.getAttrInt("weight_default");
			}
		}
		original = e;
	}

	/**
	 * This is the first step in setting cut values for all the edges in the
	 *  tree. This initializes an edge's cut value by summing the values of the
	 *  edges at its lower end vertex.
	 */
	public void initCutValue() {
		SpanVertex v;
		boolean tailside;

		// v is the endpoint below this edge in the tree. The cut value sums the contributions of
		// all edges at v, including this one.
		if (tail.treeParent == this) {
			v = tail;
			tailside = true;
		} else {
			v = head;
			tailside = false;
		}

		cutValue = 0;

		int max = v.outSize();
		for (int i = 0; i < max; i++) {
			cutValue += v.outs[i].xValue(v, tailside);
		}

		max = v.inSize();
		for (int i = 0; i < max; i++) {
			cutValue += v.ins[i].xValue(v, tailside);
		}
	}
	private int xValue(SpanVertex v, boolean tailside) {
		SpanVertex other;
		boolean ishead;
		if (v == tail) {
			other = head;
			ishead = true;
		} else {
			other = tail;
			ishead = false;
		}
		boolean ischild;
		int rv;
		// A tree edge into the subtree reuses its own cutValue, so child edges must be initialized
		// before their parents. The sign flips by the parity of side, direction and child.
		if (other.isDescendent(v)) {
			ischild = true;
			if (treeIndex >= 0) {
				rv = cutValue - weight;
			} else {
				rv = -weight;
			}
		} else {
			ischild = false;
			rv = weight;
		}
		if (tailside ^ ishead ^ ischild) {
			rv = -rv;
		}
		return rv;
	}

	/** returns length of this edge */
	public int length() {
		return head.rank - tail.rank;
	}
	/** get slack of this edge */
	public int slack() {
		// A negative value means the edge is shorter than minLength. For example, ranks 5 and 2
		// with minLength 1 give slack 2.
		return head.rank - tail.rank - minLength;
	}

	public boolean isReversed() {
		return reversed;
	}

	public void reverse() {
		// The edge is detached from its old ends before head and tail swap. Reversing twice
		// restores the edge and the flag.
		head.removeIn(this);
		tail.removeOut(this);
		SpanVertex v = tail;
		tail = head;
		head = v;
		head.addIn(this);
		tail.addOut(this);
		reversed = !reversed;
	}

	/**
	 * add e's weight to this edge and delete e
	 */
	public void merge(SpanEdge e) {
		// e is kept in the next chain but leaves its vertices' lists. For example, minLength 1 and
		// 2 with weights 1 and 3 give minLength 2 and weight 4.
		SpanEdge lst = this;
		while (lst.next != null)
			lst = lst.next;

		lst.next = e;

		if (e.minLength > minLength) {
			minLength = e.minLength;
		}

		weight += e.weight;

		e.head.removeIn(e);
		e.tail.removeOut(e);
	}

	public String getName() {
		return tail.getName() + "->" + head.getName();
	}

	public SpanVertex getHead() {
		return head;
	}

	public SpanVertex getTail() {
		return tail;
	}

	public SpanVertex getOpposite(SpanVertex v) {
		if (v.equals(head)) {
			return tail;
		} else if (v.equals(tail)) {
			return head;
		} else {
			Msg.err(NAME + ".getOpposite(): vertex not edge end point: v=" + v);
			return null;		
		}
	}

	public boolean isCritical() {
		return fIsCritical;
	}

	public void setCritical(boolean b) {
		fIsCritical = b;
	}

	public boolean isNoReverse() {
		return fNoReverse;
	}

	public void setNoReverse(boolean b) {
		fNoReverse = b;
	}

	/**
	 * Returns an out-edge of head that points back to tail, or null if there is none.
	 */
	public SpanEdge findReverseEdge() {
		for (int i = 0; i < head.outSize(); i++) {
			SpanEdge e = head.outs[i];
			if (e.getHead().equals(tail)) {
				return e;
			}
		}
		return null;
	}

	public String toString() {
		return getName() + "(i=" + treeIndex + ",s=" + slack() + ",c=" + cutValue + ")";
	}
}

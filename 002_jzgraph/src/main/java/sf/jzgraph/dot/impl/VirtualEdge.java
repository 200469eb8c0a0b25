package sf.jzgraph.dot.impl;

import sf.jzgraph.IEdge;

/**
 * An edge of the VirtualGraph between adjacent ranks: one segment of the chain that stands for
 * original edges, or a flat, self, stub (vertex to its bus) or auxiliary edge.
 *
 * The factories take the head first. They register the edge with its ends (but a self edge,
 * which the caller adds), link it after prev in its chain, set the vertex flags hasIO, hasFlat
 * and hasPort, and take the crossing penalty and the weight of its kind from the VirtualGraph.
 */
public class VirtualEdge {
    private static final String NAME = "VirtualEdge";

    // Kinds; VirtualChain.ChainTypeComparator routes chains of larger kinds first.
    private static final int AUX = 0;
    private static final int EDGE = 1;
    private static final int FLAT = 2;
    private static final int SELF = 3;
    private static final int CRITICAL = 4;
    private static final int BUS = 5;
    private static final int STUB = 6;
    private int type;

    VirtualVertex head, tail;
    /** The previous and next segments of the chain, null at its ends. */
    VirtualEdge prev, next;
    int weight;
    int xPenalty;
    /** Never null; a port without offset when the original edge gives none. */
    VirtualPort headPort = new VirtualPort();
    VirtualPort tailPort = new VirtualPort();
    /** The original edges, null for stub and aux edges. */
    private IEdge[] originals;

    private VirtualEdge(int type, VirtualVertex head, VirtualVertex tail, IEdge e, int xPenalty, int weight) {
        this.type = type;
        this.head = head;
        this.tail = tail;
        this.weight = weight;
        this.xPenalty = xPenalty;
        if (e != null) {
            originals = new IEdge[] { e };
            // The edge attribute "xpenalty" multiplies the penalty of the kind.
            this.xPenalty *= e.getAttrInt("xpenalty", 1);
        }
    }

    /** A segment of an edge chain; critical edges get the critical penalty and weight. */
    static public VirtualEdge newEdge(VirtualVertex head, VirtualVertex tail, IEdge e, VirtualEdge prev, VirtualGraph g) {
        return newDefault(EDGE, head, tail, e, g).link(prev, e);
    }

    /** A segment of an edge chain that starts or ends at a bus vertex. */
    static public VirtualEdge newBusEdge(VirtualVertex head, VirtualVertex tail, IEdge e, VirtualEdge prev, VirtualGraph g) {
        return new VirtualEdge(BUS, head, tail, e, g.fXPENALTY_BUS, g.fWEIGHT_BUS).link(prev, e);
    }

    /** An edge between two vertices of one rank. */
    static public VirtualEdge newFlatEdge(VirtualVertex head, VirtualVertex tail, IEdge e, VirtualGraph g) {
        return newDefault(FLAT, head, tail, e, g).link(null, e);
    }

    /**
     * An edge of the kind with the default penalty and weight, or the critical ones for a
     * critical edge; a critical chain segment is of kind CRITICAL.
     */
    private static VirtualEdge newDefault(int kind, VirtualVertex head, VirtualVertex tail, IEdge e, VirtualGraph g) {
        boolean critical = e.getAttrBool("critical");
        return new VirtualEdge((critical && kind == EDGE) ? CRITICAL : kind, head, tail, e,
            critical ? g.fXPENALTY_CRITICAL : g.fXPENALTY_DEFAULT,
            critical ? g.fWEIGHT_CRITICAL : g.fWEIGHT_DEFAULT);
    }

    /** A loop on v; the caller adds it with v.addSelfEdge(). */
    static public VirtualEdge newSelfEdge(VirtualVertex v, IEdge e, VirtualEdge prev, VirtualGraph g) {
        VirtualEdge ret = new VirtualEdge(SELF, v, v, e, g.fXPENALTY_DEFAULT, g.fWEIGHT_DEFAULT);
        ret.prev = prev;
        return ret;
    }

    /** A segment of the chain between a vertex and its bus. */
    static public VirtualEdge newStubEdge(VirtualVertex head, VirtualVertex tail, VirtualEdge prev, VirtualGraph g) {
        return new VirtualEdge(STUB, head, tail, null, g.fXPENALTY_STUB, g.fWEIGHT_STUB).link(prev, null);
    }

    /** A segment of an auxiliary chain, removed after the first ordering. */
    static public VirtualEdge newAuxEdge(VirtualVertex head, VirtualVertex tail, VirtualEdge prev, VirtualGraph g) {
        return new VirtualEdge(AUX, head, tail, null, g.fXPENALTY_AUX, g.fWEIGHT_DEFAULT).link(prev, null);
    }

    private VirtualEdge link(VirtualEdge prev, IEdge e) {
        this.prev = prev;
        if (prev != null) prev.next = this;
        tail.addOut(this);
        head.addIn(this);
        if (isFlat()) {
            head.hasFlat = tail.hasFlat = true;
        } else {
            head.hasIO = tail.hasIO = true;
        }
        if (e != null) {
            // A port of the original edge sits at the segment end on its real vertex; chains of
            // up-edges run from the edge's head, so either end may be the edge's tail.
            head.hasPort |= hasPort(head, e);
            tail.hasPort |= hasPort(tail, e);
        }
        return this;
    }

    private static boolean hasPort(VirtualVertex v, IEdge e) {
        if (v.getOriginal() == e.getHead()) return e.getHeadPort() != null;
        return v.getOriginal() == e.getTail() && e.getTailPort() != null;
    }

    ///////////////// Access Methods

    public VirtualVertex getHead() { return head; }
    public VirtualVertex getTail() { return tail; }
    public IEdge[] getOriginals() { return originals; }
    public int getType() { return type; }
    public boolean isAux() { return type == AUX; }
    public boolean isFlat() { return type == FLAT; }
    public int getHeadPortDx() { return headPort == null ? 0 : headPort.dx; }
    public int getTailPortDx() { return tailPort == null ? 0 : tailPort.dx; }

    /** The head of the last segment of the chain. */
    public VirtualVertex getChainHead() {
        VirtualEdge e = this;
        while (e.next != null) e = e.next;
        return e.head;
    }

    /** The names of the originals, or tail->head for an edge without originals. */
    public String getOriginalName() {
        if (originals == null) return tail.getName() + "->" + head.getName();
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < originals.length; i++) {
            if (i > 0) ret.append(',');
            ret.append(originals[i].getName());
        }
        return ret.toString();
    }

    ///////////////// Operations

    /** Fold the flat edge e into this one, its reverse, and take e out of its ends. */
    public void merge(VirtualEdge e) {
        for (int i = 0; i < e.originals.length; i++) originals = append(originals, e.originals[i]);
        weight += e.weight;
        xPenalty += e.xPenalty;
        e.tail.removeOut(e);
        e.head.removeIn(e);
    }

    /** Turn the edge around; its originals keep their direction. */
    public void reverse() {
        tail.removeOut(this);
        head.removeIn(this);
        VirtualVertex v = head;
        head = tail;
        tail = v;
        VirtualPort p = headPort;
        headPort = tailPort;
        tailPort = p;
        tail.addOut(this);
        head.addIn(this);
    }

    /** A flat edge from the head back to the tail, else null. */
    public VirtualEdge findReverseFlatEdge() {
        for (int i = 0; i < head.flatOuts.length; i++) {
            if (head.flatOuts[i].head == tail) return head.flatOuts[i];
        }
        return null;
    }

    /**
     * Add the parallel edge e to every segment of the chain from this one: each segment weighs
     * one more share, and its crossings count once more.
     */
    public void mergeChain(IEdge e) {
        for (VirtualEdge s = this; s != null; s = s.next) {
            int n = s.originals.length;
            s.weight += s.weight / n;
            s.xPenalty += s.xPenalty / n;
            s.originals = append(s.originals, e);
        }
    }

    private static IEdge[] append(IEdge[] a, IEdge e) {
        IEdge[] ret = new IEdge[a.length + 1];
        System.arraycopy(a, 0, ret, 0, a.length);
        ret[a.length] = e;
        return ret;
    }

    public String toString() {
        return NAME + ": " + tail.getName() + "->" + head.getName();
    }
}

package sf.jzgraph.dot.impl;

import sf.blacksun.util.Msg;

/**
 * A child class of DotBoxList, this maintains a list of
 * a virtual edge's component boxes.
 *
 */
public class DotPath
    extends DotBoxList
{
    private final static String NAME = "DotPath";
    private final static int DEFAULT_CAPACITY = 100;

    private VirtualEdge fOriginal;

    VirtualPort     fStart = new VirtualPort();
    VirtualPort     fEnd = new VirtualPort();


    public DotPath()
    {
        this(DEFAULT_CAPACITY);
    }

    public DotPath(int n)
    {
        super(n);
    }


    /**
     * New ports are allocated rather than cleared, so ports read earlier keep their values.
     */
    public void reset()
    {
        fSize = 0;
        fOriginal = null;
        fStart = new VirtualPort();
        fEnd = new VirtualPort();
    }

    public VirtualEdge getOriginal()
    {
        return fOriginal;
    }

    public void addInterRank(DotBox box)
    {
        add(box);
    }

    /**
     * resets the path and sets its start port from the tail
     * of given virtual edge.
     *
     */
    public DotPath beginPath(VirtualEdge e)
    {
        reset();
        fOriginal = e;

      // Start is the tail position, offset by the tail port when one is set.
      VirtualVertex v = e.tail;
        fStart.x = v.x;
        fStart.y = v.y;
        if (e.tailPort != null) {
            fStart.x += e.tailPort.dx;
            fStart.y += e.tailPort.dy;
        }
        // An edge-vertex tail takes the average in/out slope; otherwise a constrained port's
        // theta; otherwise the start is left unconstrained.
        if (e.tail.isEdge()) {
            fStart.theta = averageSlope(e.tail);
            fStart.constrained = true;
        } else if (e.tailPort != null && e.tailPort.constrained) {
            fStart.theta = e.tailPort.theta;
            fStart.constrained = true;
        } else {
            fStart.constrained = false;
        }

        return this;
    }

    public DotPath endPath(VirtualEdge e)
    {
        VirtualVertex v = e.head;
        fEnd.x = v.x;
        fEnd.y = v.y;
        if (e.headPort != null) {
            fEnd.x += e.headPort.dx;
            fEnd.y += e.headPort.dy;
        }
        if (v.isEdge()) {
            // Adding PI turns the end direction back along the path. A result at or above 2*PI is
            // only reported, not reduced.
            fEnd.theta = averageSlope(v) + Math.PI;
            if (fEnd.theta >= 2*Math.PI) {
                Msg.err(NAME + ".endPath(): end.theta>=2*PI");
            }
            fEnd.constrained = true;

        } else if (e.headPort != null && e.headPort.constrained) {
            fEnd.theta = e.headPort.theta;
            fEnd.constrained = true;

        } else {
            fEnd.constrained = false;
        }
        return this;
    }

    public String toString()
    {
        StringBuffer       ret = new StringBuffer(NAME + ":\n");
        for (int i = 0; i < fSize; i++) {
            // Four boxes per output line.
            if (i % 4 == 3) {
                ret.append(fBoxes[i].toString() + "\n");
            } else {
                ret.append(fBoxes[i].toString() + "  ");
            }
        }
        ret.append("\n");
        return ret.toString();
    }

    public String toGeneralPath()
    {
        StringBuffer       ret = new StringBuffer("// DotPath:\n<path>\n");
        for (int i = 0; i < fSize; i++) {
            ret.append(fBoxes[i].toGeneralPath());
        }
        ret.append("</path>\n");
        return ret.toString();
    }


    //----------------------------
    // private helper
    //----------------------------

    private double averageSlope(VirtualVertex v)
    {
        int n;
        VirtualEdge e;
        double sum;

        //inslope
        sum = 0;
        for (n = 0; n < v.ins.length; n++) {
            e = v.ins[n];
            sum += e.tail.x;
        }
        double x, y;
        x = v.x - sum/n;
        y = v.y - v.ins[0].tail.y;
      double inslope = Math.atan2(y, x);

        //outslope
        sum = 0;
        for (n = 0; n < v.outs.length; n++) {
            e = v.outs[n];
            sum += e.head.x;
        }
        x = sum/n - v.x;
        y = v.outs[0].head.y - v.y;
        double  outslope = Math.atan2(y, x);

        //return avg of slopes
        return (inslope + outslope)/2.0;
    }

    /**
     * Adds the corridor of the chain from firste.tail to laste.head: a box around each vertex of
     * the chain, between its neighbours in the rank, and a box across the graph between each two
     * ranks. Each box touches the next exactly, as BoxToBound needs.
     */
    public void completeRegularPath(VirtualEdge firste, VirtualEdge laste)
    {
        for (VirtualEdge e = firste; e != null; e = e.next) {
            add(rankBox(e.tail));
            VirtualGraph g = e.tail.parent;
            int top = e.tail.y + g.ranks[e.tail.rank].bottom;
            int bottom = e.head.y - g.ranks[e.head.rank].top;
            // Ranks that touch need no box between them.
            if (bottom > top) {
                addInterRank(new DotBox(g.getBounds().x, bottom, g.getBounds().x + g.getBounds().width, top));
            }
            if (e == laste) break;
        }
        add(rankBox(laste.head));
    }

    /**
     * The box of v over the height of its rank, between its left and right neighbours, or the
     * graph bounds where it has none.
     */
    private DotBox rankBox(VirtualVertex v)
    {
        VirtualGraph g = v.parent;
        VirtualGraph.Rank rank = g.ranks[v.rank];
        int llx = g.getBounds().x;
        int urx = llx + g.getBounds().width;
        if (v.order > 0) {
            VirtualVertex left = rank.vts[v.order - 1];
            llx = Math.min(left.x + left.rightWidth, v.x - 1);
        }
        if (v.order < rank.nVts - 1) {
            VirtualVertex right = rank.vts[v.order + 1];
            urx = Math.max(right.x - right.leftWidth, v.x + 1);
        }
        return new DotBox(llx, v.y + rank.bottom, urx, v.y - rank.top);
    }

}

/*
 * Keeps an ordered list of points in an array of preallocated DotPoint slots, which are
 * overwritten rather than replaced, so a polyline can be reset and refilled without allocating.
 * add copies coordinates into the next slot, grow and growTo extend the array with fresh slots,
 * and the two text methods write the points out four per row.
 */
package sf.jzgraph.dot.impl;

/**
 * A growable list of reusable DotPoints.
 *
 */
public class DotPolyline
{
    private final static String     NAME = "DotPolyline";
  
    /**
     * Slots at index size and above hold blank or stale points that add will overwrite.
     */
    public DotPoint[] pts = new DotPoint[0];     //mostly pts are reused: dont delete until finished
    public int         size = 0;              //how far into pts array to look
    public boolean   isClosed = false;

    public DotPolyline()
    {
        grow(5);
    }

    public DotPolyline(int n)
    {
        grow(n);
    }

    public void add(DotPoint pt)
    {
        if (size >= pts.length) {
            // The array grows by a quarter plus three slots: 5 slots become 9, and 9 become 14.
            grow(pts.length/4 + 3);
        }
        // The coordinates are copied, so the caller may reuse pt; get(i) hands out the slot
        // itself, which a later reset followed by add overwrites.
        pts[size].x = pt.x;
        pts[size].y = pt.y;
        size++;
    }

    public void add(double x, double y)
    {
        if (size >= pts.length) {
            grow(pts.length/4 + 3);
        }
        pts[size].x = x;
        pts[size].y = y;
        size++;
    }

    public DotPoint get(int i)
    {
        return pts[i];
    }

    public int size()
    {
        return size;
    }

    public DotPolyline reset()
    {
        // Only the count is cleared; the point objects stay in place for reuse.
        this.size = 0;
        return this;
    }

    public void close()
    {
        if (! this.isClosed) {
            // Closing appends a copy of the first point only once; repeated calls add nothing
            // while isClosed stays true.
            add(pts[0]);
            this.isClosed = true;
        }
    }

    public boolean isClosed()
    {
        return isClosed;
    }

    public String toString()
    {
      StringBuffer ret = new StringBuffer(NAME + "\n");
        for (int i = 0; i < size; i++) {
            ret.append(pts[i].toString() + "  ");
            if (i % 4 == 3) ret.append("\n");
        }
        return ret.toString();
    }

    public String toGeneralPath()
    {
        return toGeneralPath(1);
    }

    public String toGeneralPath(int lwidth)
    {
        StringBuffer ret = new StringBuffer("<path lwidth=\"" +lwidth+ "\">\n");
        if (isClosed) {
            ret.append("<l closed=\"true\">\n");
        } else {
            ret.append("<l>\n");
        }

        int i;
        for (i = 0; i < size; i++) {
            if (i % 4 == 0) {
                ret.append("  " + pts[i].toString() );
            } else {
                ret.append(" " + pts[i].toString() );
            }
            if (i % 4 == 3) ret.append("\n");
        }
        // A partial last row is ended with a newline; with 6 points the loop stops at i=6, and one
        // newline is added.
        if (i % 4 != 0) ret.append("\n");
        ret.append("</l>\n</path>\n");
        return ret.toString();
    }

    /**
     * called by external clients and by add(). adds n slots to pts[]
     * without affecting size.
     *
     */
    public void grow(int n)
    {
        final int             max = pts.length + n;
      final DotPoint[] newPts = new DotPoint[max];
        System.arraycopy(pts, 0, newPts, 0, pts.length);
        for (int i = pts.length; i < max; i++) {
          newPts[i] = new DotPoint();
        }
        pts = newPts;
    }

    /**
     * grows pts[] to at least max slots without affecting size.
     *
     */
    public void growTo(int max)
    {
        // Does nothing when the array already has max slots.
        if (max <= pts.length) return;

      final DotPoint[] newPts = new DotPoint[max];
        System.arraycopy(pts, 0, newPts, 0, pts.length);
        for (int i = pts.length; i < max; i++) {
          newPts[i] = new DotPoint();
        }
        pts = newPts;
    }
}

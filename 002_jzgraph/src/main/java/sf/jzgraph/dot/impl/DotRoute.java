/*
 * Holds an edge's drawn path together with two points at each end, which are used to place
 * arrowheads. When the path was built in the reverse direction, the constructor swaps the end
 * pairs so that head and tail match the edge. Even so, getStartPt always returns s1 and getEndPt
 * always returns e1.
 */
package sf.jzgraph.dot.impl;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * A simple object to hold waypoint info about a split spline.
 *
 */
public class DotRoute
{
    private final static String NAME = "DotRoute";

    private final static boolean VERBOSE = true;
    private final static boolean DEBUG = false;

    GeneralPath         path;
    DotPoint             tail0, tail1;
    DotPoint             head0, head1;
    boolean         isReversed;

    public DotRoute(GeneralPath p, DotPoint s0, DotPoint s1,
                    DotPoint e0, DotPoint e1, boolean isReversed) {
        this.path = p;
        this.isReversed = isReversed;
        if (isReversed) {
            this.tail0 = e0;
            this.tail1 = e1;
            this.head0 = s0;
            this.head1 = s1;
        } else {
            this.tail0 = s0;
            this.tail1 = s1;
            this.head0 = e0;
            this.head1 = e1;
        }
    }

    public GeneralPath getPath()           { return path; }
    public DotPoint getStartPt()     { return (isReversed)? head1: tail1; }
    public DotPoint getEndPt()       { return (isReversed)? tail1: head1; }
    public boolean isReversed()    { return isReversed; }

    /**
     * Puts the origin at head0 with the x axis pointing toward head1; for example, head0 (10,0)
     * and head1 (10,5) give a rotation of PI/2.
     */
    public AffineTransform getHeadTransform() {
        AffineTransform tx = AffineTransform.getTranslateInstance(head0.x, head0.y);
        tx.rotate(Math.atan2(head1.y-head0.y, head1.x-head0.x));
        return tx;
    }

    public AffineTransform getTailTransform() {
        AffineTransform tx = AffineTransform.getTranslateInstance(tail0.x, tail0.y);
        tx.rotate(Math.atan2(tail1.y-tail0.y, tail1.x-tail0.x));
        return tx;
    }


}

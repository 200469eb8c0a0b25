/*
 * Holds the two end points of a line segment as package-visible doubles, built empty, from
 * coordinates or from another line.
 */
package sf.jzgraph.dot.impl;

/**
 * Simply holds 4 x,y coords defining a line.
 *
 */
public class DotLine
{
    double x1, y1;
    double x2, y2;

    public DotLine() {}

    public DotLine(DotLine line)
    {
        x1 = line.x1; y1 = line.y1;
        x2 = line.x2; y2 = line.y2;
    }

    public DotLine(double x1, double y1, double x2, double y2)
    {
        this.x1 = x1; this.y1 = y1;
        this.x2 = x2; this.y2 = y2;
    }

    /**
     * Copies the coordinates, so later changes to a or b do not move the line.
     */
    public void set(DotPoint a, DotPoint b)
    {
        this.x1 = a.x; this.y1 = a.y;
        this.x2 = b.x; this.y2 = b.y;
    }

}

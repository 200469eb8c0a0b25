/*
 * A mutable double-precision point whose own x and y fields back the Point2D accessors, so
 * Point2D's inherited distance and equality methods work on it.
 */
package sf.jzgraph.dot.impl;

import java.awt.geom.Point2D;

import sf.blacksun.util.Sprint;

/**
 * Just a 2-D point with double coordinates.
 *
 */
public class DotPoint
    extends Point2D
{
    double x, y;

    public DotPoint() {}

    public DotPoint(double x, double y)
    {
        this.x = x; this.y = y;
    }

    public DotPoint(IntPoint p)
    {
        this.x = p.x; this.y = p.y;
    }

    public DotPoint(DotPoint p)
    {
        this.x = p.x; this.y = p.y;
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public void setLocation(double x, double y)
    {
        this.x = x; this.y = y;
    }

    public String toString()
    {
        return Sprint.f("%.1ff,%.1ff").a(x).a(y).end();
    }

    /**
     * The format receives x first and y second, so it needs two numeric conversions.
     */
    public String toString(String format)
    {
        return Sprint.f(format).a(x).a(y).end();
    }

}

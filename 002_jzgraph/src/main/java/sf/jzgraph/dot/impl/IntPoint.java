/*
 * Plain holder for an x,y pair of ints, copied from another IntPoint, from a DotPoint or from two
 * ints.
 */
package sf.jzgraph.dot.impl;

/** 
 * Point with integer coordinates.
 */
public class IntPoint
{
    int x, y;

    public IntPoint() { }
    public IntPoint(IntPoint p) { this.x=p.x; this.y=p.y; }
    public IntPoint(DotPoint p) { this.x=(int)p.x; this.y=(int)p.y; }
    public IntPoint(int x, int y) { this.x=x; this.y=y; }
    
    public String toString() { return x+","+y; }
}

package sf.jzgraph.dot.impl;

/**
 * A port of a virtual edge end: its offset (dx, dy) from the vertex centre, the tangent theta
 * when constrained, and its order among the ports of the vertex. DotPath also uses it for the
 * absolute end points (x, y) of a route.
 */
public class VirtualPort {
    int x, y;
    int dx, dy;
    double theta;
    boolean constrained;
    int order;

    public VirtualPort() {
    }
}

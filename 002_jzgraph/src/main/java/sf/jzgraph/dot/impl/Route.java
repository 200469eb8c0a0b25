package sf.jzgraph.dot.impl;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.Iterator;
import java.util.List;

import sf.jzgraph.IArrow;
import sf.jzgraph.IEdge;
import sf.jzgraph.IVertex;

/**
 * Routes the edges of a positioned VirtualGraph: each chain follows the shortest path inside its
 * corridor of boxes, held as a spline of straight cubic pieces and clipped at the node shapes.
 *
 * Every original edge gets "pos", a DotRoute with both arrow points set; flat edges get an arc
 * above their rank, self loops a loop at the right of their vertex. Vertices with buses get the
 * bus lines "inbus" and "outbus" and the stubs "frombus" and "tobus"; label vertices place their
 * labels; the graph gets "bb", the bounds of all that is drawn.
 */
public class Route {
    private static final String NAME = "Route";

    private final VirtualGraph g;
    private final DotPath path = new DotPath();
    private final DotPolyline polygon = new DotPolyline();

    private Route(VirtualGraph g) {
        this.g = g;
    }

    public static void dot(VirtualGraph g) {
        new Route(g).route();
    }

    private void route() {
        for (Iterator it = g.getChainList().iterator(); it.hasNext();) {
            routeChain((VirtualChain) it.next());
        }
        VirtualVertex[] vts = g.getVertices();
        for (int i = 0; i < vts.length; i++) {
            VirtualVertex v = vts[i];
            for (int k = 0; k < v.flatOuts.length; k++) {
                routeFlat(v.flatOuts[k]);
            }
            for (int k = 0; k < v.selves.length; k++) {
                routeSelf(v, k, v.selves[k].getOriginals()[0]);
            }
            if (v.isLabel()) v.placeLabel();
            if (v.isReal() && v.inBus != null) busLine(v, v.inBus, "inbus");
            if (v.isReal() && v.outBus != null) busLine(v, v.outBus, "outbus");
        }
        g.getOriginal().setAttr("bb", new Rectangle(g.getBounds()));
    }

    /**
     * The route of a chain, one per original edge, offset by fMERGE_OFFSET from each other. A
     * stub chain between a vertex and its bus is the vertex's "frombus" or "tobus".
     */
    private void routeChain(VirtualChain chain) {
        VirtualEdge first = chain.fChainTail;
        VirtualEdge last = first;
        while (last.next != null) last = last.next;
        DotPolyline line = corridorPath(first, last);
        IEdge[] originals = first.getOriginals();
        if (originals == null) {
            if (chain.fHead.isReal() && chain.fTail.isBus()) {
                ((IVertex) chain.fHead.getOriginal()).setAttr("frombus", toRoute(line, null, chain.fTail, chain.fHead));
            } else if (chain.fTail.isReal() && chain.fHead.isBus()) {
                ((IVertex) chain.fTail.getOriginal()).setAttr("tobus", toRoute(line, null, chain.fTail, chain.fHead));
            }
            return;
        }
        for (int i = 0; i < originals.length; i++) {
            DotPolyline offset = new DotPolyline(line.size);
            double dx = (i - (originals.length - 1) / 2.0) * g.fMERGE_OFFSET;
            for (int k = 0; k < line.size; k++) {
                boolean end = (k == 0 || k == line.size - 1);
                offset.add(line.pts[k].x + (end ? 0 : dx), line.pts[k].y);
            }
            originals[i].setAttr("pos", toRoute(offset, originals[i], chain.fTail, chain.fHead));
        }
    }

    /**
     * The shortest path from the tail of first to the head of last inside the corridor; the line
     * through the vertices of the chain when the corridor gives none.
     */
    private DotPolyline corridorPath(VirtualEdge first, VirtualEdge last) {
        path.beginPath(first);
        path.completeRegularPath(first, last);
        path.endPath(last);
        DotPoint[] ends = { new DotPoint(path.fStart.x, path.fStart.y), new DotPoint(path.fEnd.x, path.fEnd.y) };
        BoxToBound.antiClockwise(path, polygon.reset());
        removeCollinear(polygon);
        DotPolyline found = new DotPolyline();
        DotPolyline ret = new DotPolyline();
        if (polygon.size >= 3 && ShortestPath.find(polygon, ends, found) == 0) {
            // find() hands back the polygon's own points: copy them.
            for (int i = 0; i < found.size; i++) ret.add(found.pts[i]);
        } else {
            ret.add(ends[0]);
            for (VirtualEdge e = first; e != last; e = e.next) ret.add(e.head.x, e.head.y);
            ret.add(ends[1]);
        }
        return ret;
    }

    /** Drops the corners that lie on the line between their neighbours, and repeated points. */
    private static void removeCollinear(DotPolyline p) {
        for (int i = 0; i < p.size && p.size >= 3; i++) {
            DotPoint a = p.pts[(i + p.size - 1) % p.size], b = p.pts[i], c = p.pts[(i + 1) % p.size];
            if ((b.x - a.x) * (c.y - b.y) == (b.y - a.y) * (c.x - b.x)) {
                DotPoint removed = p.pts[i];
                System.arraycopy(p.pts, i + 1, p.pts, i, p.size - i - 1);
                p.pts[--p.size] = removed;
                i = Math.max(-1, i - 2);
            }
        }
    }

    /** An arc above the rank from the tail to the head of a flat edge; straight for neighbours. */
    private void routeFlat(VirtualEdge e) {
        VirtualVertex tail = e.tail, head = e.head;
        DotPolyline line = new DotPolyline();
        line.add(tail.x, tail.y);
        if (Math.abs(tail.order - head.order) > 1) {
            int y = Math.max(0, tail.y - g.ranks[tail.rank].top - g.vertexSpacing / 2);
            line.add(tail.x, y);
            line.add(head.x, y);
        }
        line.add(head.x, head.y);
        IEdge[] originals = e.getOriginals();
        for (int i = 0; i < originals.length; i++) {
            originals[i].setAttr("pos", toRoute(line, originals[i], tail, head));
        }
    }

    /** The k-th loop at the right of v, in the room Position reserved for it. */
    private void routeSelf(VirtualVertex v, int k, IEdge e) {
        int x = v.x + v.rightWidth;
        int size = g.selfEdgeSize * (k + 1) / v.selves.length;
        DotPolyline line = new DotPolyline();
        line.add(x, v.y - v.top / 2);
        line.add(x + size, v.y - v.top);
        line.add(x + size, v.y + v.bottom);
        line.add(x, v.y + v.bottom / 2);
        e.setAttr("pos", toRoute(line, e, null, null));
    }

    /** The line through the bus vertices of v at the rank of bus. */
    private void busLine(VirtualVertex v, VirtualVertex bus, String name) {
        VirtualGraph.Rank rank = g.ranks[bus.rank];
        int minx = bus.x, maxx = bus.x;
        for (int i = 0; i < rank.nVts; i++) {
            VirtualVertex b = rank.vts[i];
            if (b.isBus() && b.getOriginal() == v.getOriginal()) {
                minx = Math.min(minx, b.x);
                maxx = Math.max(maxx, b.x);
            }
        }
        DotPolyline line = new DotPolyline();
        line.add(minx, bus.y);
        line.add(maxx, bus.y);
        ((IVertex) v.getOriginal()).setAttr(name, toRoute(line, null, null, null));
    }

    /**
     * The DotRoute of the line from tail to head, for the original edge e (null for a bus line):
     * clipped at the shapes of real end vertices, unless "tailclip" or "headclip" is false, and
     * shortened for the arrows. It is reversed when the line runs from the edge's head.
     */
    private DotRoute toRoute(DotPolyline line, IEdge e, VirtualVertex tail, VirtualVertex head) {
        boolean reversed = e != null && tail != null && tail.getOriginal() != e.getTail();
        if (tail != null && tail.isReal() && clip(e, reversed ? "headclip" : "tailclip")) {
            clip(line, 0, tail.shape);
        }
        if (head != null && head.isReal() && clip(e, reversed ? "tailclip" : "headclip")) {
            clip(line, line.size - 2, head.shape);
        }
        DotPoint s1 = new DotPoint(line.pts[0]);
        DotPoint e1 = new DotPoint(line.pts[line.size - 1]);
        if (e != null) {
            shorten(line, 0, 1, arrowLength(e, reversed ? "headarrow" : "tailarrow"));
            shorten(line, line.size - 1, line.size - 2, arrowLength(e, reversed ? "tailarrow" : "headarrow"));
        }
        DotSpline spline = new DotSpline();
        spline.add(line.pts[0]);
        for (int i = 1; i < line.size; i++) addStraight(spline, line.pts[i - 1], line.pts[i]);
        spline.sp = s1;
        spline.ep = e1;
        spline.isReversed = reversed;
        g.updateBoundBox(spline.getBounds());
        GeneralPath p = new GeneralPath();
        p.moveTo((float) spline.pts[0].x, (float) spline.pts[0].y);
        for (int i = 1; i + 2 < spline.size; i += 3) {
            p.curveTo((float) spline.pts[i].x, (float) spline.pts[i].y, (float) spline.pts[i + 1].x,
                (float) spline.pts[i + 1].y, (float) spline.pts[i + 2].x, (float) spline.pts[i + 2].y);
        }
        return new DotRoute(p, new DotPoint(spline.pts[0]), s1, new DotPoint(spline.pts[spline.size - 1]), e1, reversed);
    }

    /** Adds the cubic piece from a, the last point of the spline, straight to b. */
    private static void addStraight(DotSpline spline, DotPoint a, DotPoint b) {
        spline.add(a.x + (b.x - a.x) / 3, a.y + (b.y - a.y) / 3);
        spline.add(a.x + (b.x - a.x) * 2 / 3, a.y + (b.y - a.y) * 2 / 3);
        spline.add(b);
    }

    private static boolean clip(IEdge e, String name) {
        return e == null || e.getAttrBool(name);
    }

    /** Moves the end of the piece from index to index+1 that lies inside shape onto its boundary. */
    private static void clip(DotPolyline line, int index, Shape shape) {
        if (shape == null) return;
        DotPoint a = line.pts[index], b = line.pts[index + 1];
        DotSpline piece = new DotSpline();
        piece.add(a);
        addStraight(piece, a, b);
        DotPoint cut = new DotPoint();
        if (piece.intersection(cut, shape, 0)) {
            (shape.contains(a) ? a : b).setLocation(cut.x, cut.y);
        }
    }

    /** Moves the end point at index by length towards the point at other, at most halfway. */
    private static void shorten(DotPolyline line, int index, int other, double length) {
        DotPoint a = line.pts[index], b = line.pts[other];
        double d = a.distance(b);
        if (d == 0 || length <= 0) return;
        double t = Math.min(length, d / 2) / d;
        a.setLocation(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
    }

    private static double arrowLength(IEdge e, String name) {
        IArrow arrow = (IArrow) e.getAttr(name);
        return (arrow == null) ? 0 : arrow.getLength();
    }
}

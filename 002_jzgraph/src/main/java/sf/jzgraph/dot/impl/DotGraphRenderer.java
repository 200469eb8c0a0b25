/*
 * Draws a laid-out dot graph onto one Graphics2D, reading layout results and style settings from
 * the attribute tables of the graph, its vertices and its edges. Before drawing, it builds derived
 * attributes whose names start with "-": "-shape", "-bounds", "-font" and "-style". Shapes and
 * strokes are cached there, so later calls reuse them. render() drives a full pass: it refreshes
 * vertex shapes, clears and outlines the bounding box, applies the optional scale, then draws bus
 * routes, then edges, and last vertices, so vertices cover edge ends. render(IVertex) and
 * render(IEdge) read those derived attributes, so updateShape must run first when they are called
 * on their own.
 */
package sf.jzgraph.dot.impl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;
import sf.blacksun.util.Sprint;
import sf.blacksun.util.StopWatch;
import sf.blacksun.util.attr.FontFactory;
import sf.blacksun.util.attr.IAttrTable;
import sf.jzgraph.IArrow;
import sf.jzgraph.IDotGraph;
import sf.jzgraph.IEdge;
import sf.jzgraph.IGraphRenderer;
import sf.jzgraph.IGraphShape;
import sf.jzgraph.IGraphStroke;
import sf.jzgraph.IVertex;
import sf.jzgraph.impl.GraphStroke;
import sf.jzgraph.impl.StrokeFactory;

/**
 * Renders a dot-layed graph using java.awt.Graphics2D.
 */
public class DotGraphRenderer 
    implements IGraphRenderer
{
    private final static String NAME = "DotGraphRenderer";
    private final static boolean DEBUG = false;
    private final static boolean VERBOSE = Debug.isVerbose();
    private static final boolean SCALE_EDGESTROKE = false;

    /**
     * Both are fixed at construction; every method draws on, and measures text with, this same
     * context.
     */
    private IDotGraph      fGraph;
    private Graphics2D    fGraphics;

    /**
     * While true, renderBus recomputes each vertex's shape and the label bounds of its incoming
     * edges before drawing its buses.
     */
    private boolean            fDirty = true;
    /**
     * Factor applied to the Graphics2D transform for the bus, edge and vertex drawing in render();
     * 1.0 means no scaling.
     */
    private double             fScale = 1.0;
    private String           fScaleStr = "";


    public DotGraphRenderer(IDotGraph graph, Graphics2D g2d)
    {
        fGraph = graph;
        fGraphics = g2d;
    }

    /**
     * Refreshes shape, bounds and out-edge styles for every vertex, so afterwards render(IVertex)
     * and render(IEdge) find their derived attributes.
     */
    public void updateShape()
    {
        Iterator iterator;
        IVertex v;

        iterator = fGraph.allVertices().iterator();
        while (iterator.hasNext()) {
            v = (IVertex)iterator.next();
            updateShape(v);
        }
    }

    /** sets the "-shape" attr of given vertex. */
    public Shape updateShape(IVertex v)
    {
        String           label = v.getAttrString("label");
        // A vertex with no "label" is drawn with its name, as DirectedGraph.toDot writes it.
        if (label == null) label = v.getName();
        // The font is rebuilt from the vertex attributes on each call and is also stored as
        // "-font".
        Font               font = updateFont(v);
        int             minwidth = v.getAttrInt("minwidth");
        int            minheight = v.getAttrInt("minheight");
        int              exclude = v.getAttrInt("exclude", 0);
        Point2D              pos = (Point2D)v.getAttr("pos");
        // A vertex with no layout position is placed at the origin instead of failing.
        if (pos == null) pos = new Point2D.Double(0, 0);

        IGraphShape      gshape;
        Rectangle2D      bounds;

        Color      fontcolor = (Color)v.getAttr("fontcolor");
        Color    bordercolor = (Color)v.getAttr("color");
        Color      fillcolor = (Color)v.getAttr("fillcolor");
        IGraphStroke         stroke = updateStroke(v, "style", false);

        // The shape object is created once from the "shape" attribute string and then reused;
        // later calls only update its geometry and colors.
        gshape = (IGraphShape)v.getAttr("-shape");
        if (gshape == null) {
            gshape = (IGraphShape)
                v.setAttrFromString("-shape", v.getAttrAsString("shape"));
        }
        gshape.update(fGraphics, label, pos, minwidth, minheight, font, stroke,
                      fontcolor, bordercolor, fillcolor, exclude);

        // "-bounds" is taken after the update, so it follows any change of label, font or
        // position.
        bounds = gshape.getBounds2D();
        v.setAttr("-bounds", bounds);

        int max;
        IEdge e;
        // Each outgoing edge gets its "-style" stroke and label bounds here, so updating every
        // vertex prepares every edge that has a tail in the graph.
        max = v.outSize();
        for (int i = 0; i < max; i++) {
            e = v.getOut(i);
            updateStroke(e, "style", false);
            updateLabelBounds(e);
        }
        return gshape;
    }

    /** sets the points-to-user-units scale factor. */
    public void setScale(double s)
    {
        fScale = s;
        if (fScale != 1.0) {
            // Stores the reciprocal with two decimals after a comma; a scale of 2.0 gives ",0.50"
            // and a scale of 0.5 gives ",2.00".
            fScaleStr = Sprint.f(",%.2f").a(1.0/fScale).end();

        } else {
            fScaleStr = "";
        }
    }

    /** renders given vertex using current graphics context. */
    public void render(IVertex v)
    {
        IGraphShape gshape;
        // Relies on updateShape having set "-shape"; the shape draws itself with whatever paint
        // and stroke it sets.
        gshape = (IGraphShape)v.getAttr("-shape");
        gshape.render(fGraphics);
    }

    /** renders given edge using current graphics context. */
    public void render(IEdge e)
    {
        DotRoute route = (DotRoute)e.getAttr("pos");
        // An edge with no computed route is skipped, as is one whose stroke is missing or holds no
        // Stroke.
        if (route == null) {
            return;
        }
        GraphStroke graphstroke = (GraphStroke)e.getAttr("-style");
        if (graphstroke == null || graphstroke.getStroke() == null) {
            return;
        }
        Color linecolor = (Color)e.getAttr("color");
        // Black is the fallback when no edge color is set.
        if (linecolor == null) linecolor = Color.black;

        fGraphics.setPaint(linecolor);
        fGraphics.setStroke(graphstroke.getStroke());

        GeneralPath path = route.getPath();
        fGraphics.draw(path);

        // Each arrow is drawn in a frame that DotRoute builds: its origin is the route's end
        // point, and its x axis points toward the neighbouring point on the route.
        IArrow         arrow = (IArrow)e.getAttr("headarrow");
        AffineTransform tmat = null;
        if (arrow != null) {
            tmat = route.getHeadTransform();
            arrow.render(fGraphics, tmat);
        }
        arrow = (IArrow)e.getAttr("tailarrow");
        if (arrow != null) {
            tmat = route.getTailTransform();
            arrow.render(fGraphics, tmat);
        }
    }

    /** renders graph using current graphics context. */
    public void render()
    {
        StopWatch   timer = null;
        StopWatch lapTimer = null;
        if (VERBOSE) timer = new StopWatch().start();
        if (VERBOSE) lapTimer = new StopWatch().start();

        //update vertex shapes
        updateShape();
        if (VERBOSE) {
            System.err.println("DotGraphRenderer.render(): update shape" + lapTimer.stop());
            lapTimer.restart();
        }

        //clear canvas
        Rectangle2D        bounds = (Rectangle2D)fGraph.getAttr("bb");
        Color               color = (Color)fGraph.getAttr("bgcolor");

        fGraphics.setBackground(color);
        // The +1 on width and height covers the fraction lost when the int casts truncate; for
        // example, x=0.0 with width 99.6 clears 100 pixels.
        fGraphics.clearRect((int)bounds.getX(), (int)bounds.getY(),
                            (int)bounds.getWidth() + 1,
                            (int)bounds.getHeight() + 1);
        // A zero-width BasicStroke draws the thinnest line the device can show.
        fGraphics.setStroke(new BasicStroke(0.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
        fGraphics.setPaint(Color.black);
        fGraphics.draw(bounds);

        //begin rendering: scale if necessary
        AffineTransform  tx = null;
        if (fScale != 1.0) {
            // The current transform is saved so it can be restored after the scaled drawing.
            tx = fGraphics.getTransform();
            fGraphics.scale(fScale, fScale);
        }
        Set vertices = fGraph.allVertices();
        Iterator iterator;
        iterator = vertices.iterator();
        // Buses are drawn first so that edges and vertices are painted over them.
        while (iterator.hasNext()) {
            renderBus((IVertex)iterator.next());
        }
        if (VERBOSE) {
            System.err.println("DotGraphRenderer.render(IGraph): bus: " + lapTimer.stop());
            lapTimer.restart();
        }

        //render edges
        Iterator edgeIterator;
        // Edges are drawn in EdgeRenderingComparator order; a TreeSet keeps only one element from
        // each group the comparator ranks equal, so such edges are drawn once.
        TreeSet sorted = new TreeSet(new DotEdgeFactory.EdgeRenderingComparator());
        sorted.addAll(fGraph.allEdges());
        edgeIterator = sorted.iterator();
        while (edgeIterator.hasNext()) {
            render((IEdge)edgeIterator.next());
        }
        if (VERBOSE) {
            System.err.println("DotGraphRenderer.render(IGraph): edges: " + lapTimer.stop());
            lapTimer.restart();
        }

        //render vertices last, over the edges
        Iterator vertexIterator;
        // Vertices are drawn from the same set as the buses, so both follow the same order.
        vertexIterator = vertices.iterator();
        while (vertexIterator.hasNext()) {
            render((IVertex)vertexIterator.next());
        }

        // Restores the transform saved before scaling; at scale 1.0 nothing was changed and
        // nothing is restored.
        if (tx != null) fGraphics.setTransform(tx);
        if (VERBOSE) {
            System.err.println("DotGraphRenderer.render(IGraph): vertices: " + lapTimer.stop());
            System.err.println("### Total: " + timer.stop());
        }
    }

    /** renders the nondrawable virtual edges. */
    public void renderBus(IVertex v)
    {
        if (fDirty) {
            updateShape(v);
            int max;
            max = v.inSize();
            for (int i = 0; i < max; i++) {
                updateLabelBounds(v.getIn(i));
            }
        }
        // Each bus route is optional, and a missing one is not drawn; inbus and frombus use
        // "ibuscolor", while tobus and outbus use "obuscolor".
        DotRoute tobus = (DotRoute)v.getAttr("tobus");
        DotRoute frombus = (DotRoute)v.getAttr("frombus");
        DotRoute inbus = (DotRoute)v.getAttr("inbus");
        DotRoute outbus = (DotRoute)v.getAttr("outbus");

        // All bus routes share the stroke that StrokeFactory gives for the name "bus".
        fGraphics.setStroke(StrokeFactory.create("bus").getStroke());

        Color buscolor;
        buscolor = (Color)v.getAttr("ibuscolor");
        fGraphics.setPaint(buscolor);
        if (inbus != null) {
            fGraphics.draw(inbus.getPath());
        }
        if (frombus != null) {
            fGraphics.draw(frombus.getPath());
        }
        buscolor = (Color)v.getAttr("obuscolor");
        fGraphics.setPaint(buscolor);
        if (tobus != null) {
            fGraphics.draw(tobus.getPath());
        }
        if (outbus != null) {
            fGraphics.draw(outbus.getPath());
        }
    }


    //----------------------------
    // private helpers
    //----------------------------

    /** updates "-font" of given IAttrTable. */
    private Font updateFont(IAttrTable table)
    {
        String            fontspec;
        // The spec has the form name-style-size; for example, fontname "Serif" with no fontstyle
        // and fontsize 12.7 gives "Serif--12", the size truncated by the int cast.
        fontspec = table.getAttrString("fontname") + "-";
        String           fontstyle;
        fontstyle = table.getAttrString("fontstyle");
        if (fontstyle != null) fontspec += fontstyle;
        fontspec += ("-" + (int)table.getAttrDouble("fontsize"));

        Font   font = FontFactory.create(fontspec);
        table.setAttr("-font", font);
        return font;
    }

    /** updates given attrname of given IAttrTable. */
    private IGraphStroke updateStroke(IAttrTable table, String attrname, boolean bold)
    {
        IGraphStroke          stroke;
        // The stroke is looked up first under "-" plus the name, so a stroke already built for
        // this table is returned unchanged, and the bold flag then has no effect.
        stroke = (IGraphStroke)
            table.getAttr("-" + attrname);
        if (stroke == null) {
            String          strokename = (String)table.getAttr(attrname);
            double                   w = 1.0;
            int                 index = -1;
            String               wstr = null;
            // Bold triples the width and multiplies it by any factor after a comma, so "dashed,2"
            // becomes "dashed,6.00"; every call in this class passes false, so the style string is
            // used as it is.
            if (bold) {
                w = bold? 3.0: 1.0;
                index = strokename.indexOf(',');
                if (index >= 0) {
                    wstr = strokename.substring(index+1);
                    strokename = strokename.substring(0, index);
                    w *= Msg.parseFloat(wstr, 1.0f);
                }
                strokename = strokename + Sprint.f(",%.2f").a(w).end();
            }
            // setAttrFromString parses the name into a stroke object and caches it under the "-"
            // key, which the lookup above finds on later calls.
            stroke = (IGraphStroke)
                table.setAttrFromString("-" + attrname, strokename);
        }
        return stroke;
    }

    /** updates "-bounds" of given IEdge. */
    private Rectangle2D updateLabelBounds(IEdge e)
    {
        String label = e.getAttrString("label");
        // An edge without a label gets no "-bounds", and null is returned.
        if (label == null) return null;

        Font         font = updateFont(e);
        FontMetrics     fm = fGraphics.getFontMetrics(font);
        // getStringBounds gives the text size relative to the baseline start, so y is negative by
        // the ascent; it holds size, not the label's placement.
        Rectangle2D bounds = fm.getStringBounds(label, fGraphics);
        e.setAttr("-bounds", bounds);
        return bounds;
    }

}

package sf.jzgraph.impl;

import java.awt.Graphics2D;

import sf.jzgraph.IDotGraph;
import sf.jzgraph.IGraph;
import sf.jzgraph.IGraphRenderer;
import sf.jzgraph.dot.impl.DotGraphRenderer;

/**
 * GraphRendererFactory.<br><br>
 * <p>A GraphRendererFactory creates the IGraphRenderer that should be used in rendering
 * the given graph on the surface of the associated graphics context.</p>
 */
public class GraphRendererFactory
{
    private static final String NAME = "GraphRendererFactory";

    /**
     * Returns a DotGraphRenderer for IDotGraph instances. It returns null for any other graph,
     * including null, because instanceof is false for null.
     */
    public static IGraphRenderer getInstance( IGraph graph, Graphics2D g2d )
    {
        if( graph instanceof IDotGraph )
            return new DotGraphRenderer( (IDotGraph)graph, g2d );
        else
            return null;
    }

    /**
     * Static-only factory, so it is never instantiated.
     */
    private GraphRendererFactory()
    {
    }

}

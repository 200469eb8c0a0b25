package sf.jzgraph.impl;

import java.awt.Stroke;

import sf.jzgraph.IGraphStroke;

/**
 * GraphStroke.<br><br>
 *
 * <p>GraphStroke specifies a particular instance of a supported Stroke style.</p>
 */
public class GraphStroke
    implements IGraphStroke
{

    /// <summary>Name used to identify the stroke style for this GraphStroke instance.</summary>
    private String name;

    /// <summary>Actual stroke object.</summary>
    private Stroke stroke;

    /// <summary>Line width of the Stroke.</summary>
    private float lineWidth;

    /**
     * lineWidth is stored separately from the Stroke. GraphShape uses it for sizing and bounds,
     * and nothing here keeps it in step with the Stroke's own width.
     */
    public GraphStroke( String name,
                        Stroke stroke,
                        float lineWidth )
    {
        this.name = name;
        this.stroke = stroke;
        this.lineWidth = lineWidth;
    }

    public GraphStroke( GraphStroke gs )
    {
        name = gs.getName();
        // The copy shares the same Stroke reference.
        stroke = gs.getStroke();
        lineWidth = gs.getLineWidth();
    }

    /* (non-Javadoc)
     * @see sf.jzgraph.IGraphStroke#getName()
     */
    public String getName()
    {
        return name;
    }

    /* (non-Javadoc)
     * @see sf.jzgraph.IGraphStroke#getStroke()
     */
    public Stroke getStroke()
    {
        return stroke;
    }

    /* (non-Javadoc)
     * @see sf.jzgraph.IGraphStroke#getLineWidth()
     */
    public float getLineWidth()
    {
        return lineWidth;
    }

    /* (non-Javadoc)
     * @see sf.jzgraph.IGraphStroke#setStroke(java.awt.Stroke)
     */
    public void setStroke( Stroke stroke )
    {
        // Changing the stroke leaves lineWidth as it was, so set both together.
        this.stroke = stroke;

    }

    /* (non-Javadoc)
     * @see sf.jzgraph.IGraphStroke#setLineWidth(float)
     */
    public void setLineWidth( float width )
    {
        this.lineWidth = width;

    }

    /* (non-Javadoc)
     * @see sf.jzgraph.IGraphStroke#clone()
     */
    public Object clone()
    {
        return new GraphStroke( this );
    }

}

package sf.jzgraph.impl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import sf.jzgraph.IDotGraph;
import sf.jzgraph.IGraph;
import sf.jzgraph.IGraphRenderer;

/**
 * GraphPanel is used to display an IDotGraph instance in graphical form.
 */
public class GraphPanel
    extends JPanel
{
    private static final String NAME = "GraphPanel";

    private static final boolean DEBUG  = false;

    /// <summary>The loaded graph to display.</summary>
    IGraph graph = null;
    /// <summary>Default to displaying graph at 100%.</summary>
    double scale = 1.0;

    /// <summary>Buffered image of the rendered graph nodes and edges.</summary>
    BufferedImage imageBuffer;
    /**
     * Set whenever the buffer is replaced. Rendering waits for the next paint or getImage call, so
     * several setGraph/setScale calls cost only one render.
     */
    boolean dirty;

    public GraphPanel()
    {
    }


    public GraphPanel( IDotGraph g )
    {
        setGraph( g );
    }


    public GraphPanel( IDotGraph g, double scale )
    {
        this.scale = scale;
        setGraph( g );
    }


    /**
     * The panel can report itself opaque because paintComponent clears the whole clip area before
     * drawing the image over it.
     */
    public boolean isOpaque()
    {
        return true;
    }

    /// <summary>Assign the graph to be displayed and create a new image to hold it.</summary>
    /// <param name="g">the new graph reference</param>
    public void setGraph( IDotGraph g )
    {
        graph = g;
        // newImageBuffer reads the graph's "bb" attribute, so g must not be null.
        newImageBuffer();
    }


    public void setScale( double scale )
    {
        this.scale = scale;
        newImageBuffer();
    }


    public void paintComponent( Graphics g )
    {
        if( dirty )
            updateBuffer();

        // The source and destination rectangles are the same, so only the clipped region is copied
        // at 1:1 with no scaling.
        Rectangle r = g.getClipBounds();
        int x = (int)r.getX();
        int y = (int)r.getY();
        int width = (int)r.getWidth();
        int height = (int)r.getHeight();

        g.clearRect( x, y, width, height );

        ( (Graphics2D)g ).drawImage( imageBuffer,
            x, y, x + width, y + height,
            x, y, x + width, y + height, null );
    }


    /// <summary>Return a reference to the image that was created for holding the rendered graph.</summary>
    /// <returns>the rendered image</returns>
    public BufferedImage getImage()
    {
        if( dirty )
            updateBuffer();
        return imageBuffer;
    }


    private void newImageBuffer()
    {
        Rectangle2D bb =
            (Rectangle2D)graph.getAttr( "bb" );
        // These 500x500 sizes are used only when the graph has no "bb" attribute.
        int width = 500;
        int height = 500;

        if( bb != null ) {
            // A non-positive scale is treated as 1.0 here for sizing only. The renderer still
            // receives the stored scale.
            double sc = scale > 0.0 ? scale : 1.0;
            // The +1 keeps truncation from dropping the last pixel. For example, a width of 199.6
            // at scale 1 gives 200.
            width = (int)( bb.getWidth() * sc ) + 1;
            height = (int)( bb.getHeight() * sc ) + 1;
        }
        setPreferredSize( new Dimension( width, height ) );

        imageBuffer = new BufferedImage( width, height,
            BufferedImage.TYPE_INT_RGB );

        dirty = true;
    }


    private void updateBuffer()
    {
        Graphics2D g2d =
            (Graphics2D)imageBuffer.getGraphics();
        g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON );
        g2d.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
        g2d.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS,
            RenderingHints.VALUE_FRACTIONALMETRICS_ON );
        // A new TYPE_INT_RGB image starts all black and has no alpha, so it is filled white before
        // the graph is drawn.
        g2d.setColor( Color.white );
        g2d.fillRect( 0, 0, imageBuffer.getWidth(), imageBuffer.getHeight() );

        // Only IDotGraph graphs get a renderer. The factory returns null for anything else.
        IGraphRenderer renderer =
            GraphRendererFactory.getInstance( graph, g2d );
        renderer.setScale( scale );
        renderer.render();
        g2d.dispose();
        // The flag is cleared only after render returns, so if render throws, the next paint tries
        // again.
        dirty = false;
    }

}

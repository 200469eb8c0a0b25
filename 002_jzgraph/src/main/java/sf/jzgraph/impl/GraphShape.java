package sf.jzgraph.impl;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

import sf.blacksun.util.Msg;
import sf.blacksun.util.struct.IntList;
import sf.blacksun.util.text.AttrTextParser;
import sf.blacksun.util.text.TextAttr;
import sf.jzgraph.IGraphShape;
import sf.jzgraph.IGraphStroke;

/**
 * GraphShape.<br><br>
 *
 * <p>GraphShape specifies a particular instance of a supported Shape style.</p>
 */
public class GraphShape
    implements IGraphShape
{
    private static final String NAME = "GraphShape";

    private static final boolean DEBUG  = false;

    /**
     * This shared 1x1 image supplies the FontRenderContext used to measure labels. Measurements
     * therefore do not depend on the hints of the Graphics2D passed to update.
     */
    private static final Graphics2D defaultGraphics =
            (Graphics2D) new BufferedImage( 1, 1,
                    BufferedImage.TYPE_INT_ARGB ).getGraphics();

    /// <summary>Name used to identify the style shape for this GraphShape instance (e.g., "plaintext" or "ellipse", etc.).</summary>
    private String name;
    /// <summary>Template shape that is scaled and positioned to produce the drawn shape.</summary>
    private Shape original;

    /// <summary>Bounding box where the text of the label should be positioned.</summary>
    private Rectangle2D clientRect;
    /// <summary>Flag indicating if the shape is scaled uniformly in both dimensions.</summary>
    private boolean keepRatio;
    /// <summary>Graph label to be displayed in or on the GraphShape instance.</summary>
    private String label;
    /// <summary>Location of the global origin within the parent graph layout frame.</summary>
    private Point2D origin;
    /// <summary>Display font to be used for layout and rendering.</summary>
    private Font font;
    /// <summary>Border stroke.</summary>
    private IGraphStroke borderStroke;
    /// <summary>Text font color.</summary>
    private Color fontColor;
    /// <summary>Border line color.</summary>
    private Color borderColor;
    /// <summary>Interior fill color.</summary>
    private Color fillColor;
    /// <summary>Minimum label client width.</summary>
    private int minWidth;
    /// <summary>Minimum label client height.</summary>
    private int minHeight;
    /// <summary>When positive, label lines flagged as excluded are skipped in the layout.</summary>
    private int exclude;

    /// <summary>Label lines formatted for rendering.</summary>
    private TextLayout[] layouts;
    /// <summary>Text formatting attributes for the layout lines.</summary>
    private int[] aligns;

    /// <summary>Image buffer used to hold the shape.</summary>
    private BufferedImage imageBuffer;

    /// <summary>Client shape object transformed from the original to
    /// cover the bounding box needed by the layout process.</summary>
    private Shape shapeObject;

    /// <summary>Current client shape object X-direction scaling factor.</summary>
    private double xScale = 1.0;
    /// <summary>Current client shape object Y-direction scaling factor.</summary>
    private double yScale = 1.0;
    /// <summary>Current client shape object layout base X position.</summary>
    private double baseX = 0;
    /// <summary>Current client shape object layout base Y position.</summary>
    private double baseY = 0;
    /// <summary>Dirty flag indicating if the drawn shape has been modified.</summary>
    private boolean dirty = false;

    /// <summary>Client shape label padding...*for text border*.</summary>
    private double xPadding = 5.0;
    /// <summary>Client shape label padding...*for text border*.</summary>
    private double yPadding = 2.0;

    /// <summary>Extra spacing between text lines.</summary>
    private double textSpacing = 0;
    /// <summary>Client shape HR mark spacing...*for extra space around HR mark*.</summary>
    private double hrSpacing = 2;

    /**
     * The rect is cloned because reshape later rewrites clientRect in place with setRect.
     */
    public GraphShape( String name, Shape shape, Rectangle2D rect, boolean keepratio )
    {
        this.name = name;
        this.original = shape;
        this.clientRect = (Rectangle2D)rect.clone();
        this.keepRatio = keepratio;
        origin = new Point2D.Double( 0, 0 );
    }

    /**
     * Copies only the template state. The template shape and origin object are shared with gs,
     * while stroke, label, colours, layouts and shapeObject are left unset. update must run before
     * render or the Shape methods are used.
     */
    public GraphShape( String name,
                       IGraphShape gs )
    {
        this.name = name;
        original = gs.getTemplateShape();
        clientRect = (Rectangle2D)gs.getClientRect().clone();
        keepRatio = gs.isKeepRatio();
        origin = gs.getOrigin();
    }

    /// <summary>Return the layout (or style) name associated with this GraphShape instance.</summary>
    /// <returns>the name of the layout style implemented by this object</returns>
    public String getName()
    {
        return name;
    }

    public Shape getShape()
    {
        return shapeObject;
    }

    public Shape getTemplateShape()
    {
        return original;
    }

    public Rectangle2D getClientRect()
    {
        return clientRect;
    }

    public boolean isKeepRatio()
    {
        return keepRatio;
    }

    public Point2D getOrigin()
    {
        return origin;
    }

    public double getBaseX()
    {
        return baseX;
    }


    public double getBaseY()
    {
        return baseY;
    }


    public TextLayout[] getLayouts()
    {
        return layouts;
    }

    public BufferedImage getImageBuffer()
    {
        return imageBuffer;
    }

    public void setOrigin( Point2D p )
    {
        origin = p;
    }

    public void update( Graphics2D g2d, String label, Point2D pos,
                        int minwidth, int minheight, Font font,
                        IGraphStroke stroke,
                        Color fontcolor, Color bordercolor, Color fillcolor,
                        int exclude )
    {
        if( label == null )
            Msg.err( "GraphShape.update(): label==null" );
        this.label = label;

        minWidth = minwidth;
        minHeight = minheight;

        this.font = font;
        borderStroke = stroke;
        fontColor = fontcolor;
        borderColor = bordercolor;
        fillColor = fillcolor;

        this.exclude = exclude;

        // Null font and border colours default to black. A null fill colour means render draws no
        // fill.
        if( fontColor == null )
            fontColor = Color.black;
        if( borderColor == null )
            borderColor = Color.black;

        // Clear current laid out info
        imageBuffer = null;

        // Get text information
        int index = 0;
        int nlines = 1;
        List astack = new ArrayList();
        AttributedString atext = null;
        String str;
        String text = label;
        double textwidth = 0;
        double textheight = 0;

        // Text is measured against defaultGraphics, not the g2d argument.
        FontRenderContext frc =
                defaultGraphics.getFontRenderContext();

        nlines = 0;
        int align = AttrTextParser.ALIGN_NONE;

        List layoutList = new ArrayList();
        IntList alignList = new IntList();

        // The do/while runs at least once, so a label without newlines gives one line. "a\nb"
        // gives two lines, and "a\n" gives "a" plus a trailing empty line.
        do {
            // Split text at newlines
            index = text.indexOf( "\n" );
            if( index < 0 ) {
                str = text;
            } else {
                str = text.substring( 0, index );
                text = text.substring( index + 1 );
            }

            // Get sections, fonts, alignment and color information
            AttrTextParser parser = AttrTextParser.parse( str, font, astack );

            // Skip lines flagged as excluded when exclusion is on
            align = parser.getAlign();
            // ALIGN_ALT marks an excluded line. Inside a do/while, continue still evaluates index
            // >= 0, so the rest of the text is processed. Skipped lines add no height or spacing.
            if( (exclude > 0) && ((align & AttrTextParser.ALIGN_ALT) != 0) )
                continue;

            // Account for HR (horizontal-rule crossbar) before the line
            if( (align & AttrTextParser.ALIGN_HR_BEFORE) != 0 )
                textheight += hrSpacing;

            // Create attributed text composite
            str = parser.getText();
            atext = null;
            // An empty line becomes a single space because TextLayout rejects zero-length text.
            // This way a blank line still contributes one line of height.
            if( str.length() > 0 ) {
                atext = new AttributedString( str );
                List alist = parser.getAttrs();
                // The base font covers the whole string. Parser attributes are added afterwards
                // and override it within their ranges.
                atext.addAttribute( TextAttribute.FONT, font );

                for( int i = 0; i < alist.size(); i++ ) {
                    TextAttr a = (TextAttr)alist.get( i );
                    for (int n = 0; n < a.size(); n++) {
                        // Add any custom attributes
                        atext.addAttribute((TextAttribute) a.getKey(n),
                                a.getValue(n),
                                a.getStart(), a.getEnd());
                    }
                }
            } else {
                // Default for empty string
                atext = new AttributedString( " " );
            }

            // Now setup layout
            TextLayout layout = new TextLayout( atext.getIterator(), frc );
            // Width is the widest line. Height is the sum of ascent plus descent for every line.
            Rectangle2D bounds = layout.getBounds();
            if( bounds.getWidth() > textwidth )
                textwidth = bounds.getWidth();
            // textSpacing is added only between lines, never before the first line.
            if( nlines > 0 )
                textheight += textSpacing;
            textheight += layout.getAscent() + layout.getDescent();
            // ALIGN_HR_AFTER reserves an HR gap after the line. ALIGN_HR_BEFORE reserves one before
            // it. render draws the rule in the middle of each gap.
            if( (align & AttrTextParser.ALIGN_HR_AFTER) != 0 )
                textheight += hrSpacing;

            alignList.add( align );
            layoutList.add( layout );
            nlines++;
        } while( index >= 0 );

        // layouts[i] and aligns[i] describe the same line and must stay index-aligned.
        layouts = new TextLayout[layoutList.size()];
        aligns = new int[alignList.size()];

        for( int i = 0; i < layoutList.size(); i++ ) {
            layouts[i] = (TextLayout)layoutList.get( i );
            aligns[i] = alignList.get( i );
        }

        // New Shape size
        double xscale = minWidth;
        // Each dimension is the larger of the minimum and the text size, plus padding on both
        // sides. For example, text 40x14 with a minimum of 30x20 gives 40+10=50 by 20+4=24.
        double yscale = minHeight;
        if( textwidth > xscale )
            xscale = textwidth;
        if( textheight > yscale )
            yscale = textheight;
        xscale += 2 * xPadding;
        yscale += 2 * yPadding;

        // Now reposition origin and rescale shape
        reshape( xscale, yscale, pos, textwidth, textheight );
    }


    /* (non-Javadoc)
     * @see sf.jzgraph.IGraphShape#render(java.awt.Graphics2D)
     */
    public void render( Graphics2D g2d )
    {
        // Requires a prior update, which sets shapeObject, borderStroke, font and layouts.
        if( fillColor != null ) {
            g2d.setPaint( fillColor );
            g2d.fill( shapeObject );
        }

        // A stroke wrapper whose Stroke is null draws no border, but borderStroke itself must be
        // set.
        Stroke stroke = borderStroke.getStroke();
        if( stroke != null ) {
            g2d.setStroke( stroke );
            g2d.setPaint( borderColor );
            g2d.draw( shapeObject );
        }

        g2d.setFont( font );
        g2d.setPaint( fontColor );

        // Render the text elements over the padding borders.
        double w = clientRect.getWidth();
        // Text starts at the top-left of clientRect, which reshape centres on the origin.
        double basex = clientRect.getX();
        double x = 0;
        double y = clientRect.getY();
        Stroke hrstroke =
                StrokeFactory.create( "solid" ).getStroke();

        for( int i = 0; i < layouts.length; i++ ) {
            // Render the HR marker before the text element.
            if( (aligns[i] & AttrTextParser.ALIGN_HR_BEFORE) != 0 ) {
                // Paint and stroke are saved and restored so the HR rule does not change the text
                // colour or border stroke.
                Paint color = g2d.getPaint();
                Stroke savedstroke = g2d.getStroke();

                g2d.setPaint( Color.gray );
                g2d.setStroke( hrstroke );
                // The rule is drawn at half of hrSpacing, inside the same gap that update added to
                // textheight.
                g2d.draw( new Line2D.Double( basex, y + hrSpacing / 2,
                        basex + w, y + hrSpacing / 2 ) );
                y += hrSpacing;

                g2d.setPaint( color );
                g2d.setStroke( savedstroke );
            }

            // Render the text element.
            TextLayout layout = layouts[i];
            Rectangle2D bounds = layout.getBounds();

            // LEFT (base) or CENTER (middle) ...?
            x = basex;
            // If ALIGN_LEFT is set the line is left-aligned. Otherwise ALIGN_RIGHT means
            // right-aligned, and neither means centred. For w=100 and a 60-wide line, right gives
            // basex+40 and centre gives basex+20.
            if( (aligns[i] & AttrTextParser.ALIGN_LEFT) == 0 ) {
                // RIGHT (end) or CENTER (middle) ...?
                if( (aligns[i] & AttrTextParser.ALIGN_RIGHT) != 0 )
                    x += (w - bounds.getWidth());
                else
                    x += (w - bounds.getWidth()) / 2;
            }
            // Advancing by ascent and then by descent places each baseline to match the height
            // summed in update.
            y += layout.getAscent();
            layout.draw( g2d, (float)x, (float)y );
            y += layout.getDescent();

            // Render the HR marker after the text element.
            if( (aligns[i] & AttrTextParser.ALIGN_HR_AFTER) != 0 ) {
                Paint color = g2d.getPaint();
                Stroke savedstroke = g2d.getStroke();

                g2d.setPaint( Color.gray );
                g2d.setStroke( hrstroke );
                g2d.draw( new Line2D.Double( basex, y + hrSpacing / 2,
                        basex + w, y + hrSpacing / 2 ) );
                y += hrSpacing;

                g2d.setPaint( color );
                g2d.setStroke( savedstroke );
            }
        }
    }


    /* (non-Javadoc)
     * @see sf.jzgraph.IGraphShape#reshape(double, double, java.awt.geom.Point2D, double, double)
     */
    public void reshape( double xscale, double yscale, Point2D neworigin,
                         double textwidth, double textheight )
    {
        // Use same scaling factor on both dimensions.
        if( keepRatio ) {
            // The larger factor is used on both axes so the text fits in each direction.
            double scale = Math.max( xscale, yscale );
            xscale = yscale = scale;
        }

        // Resize and position the new drawing shape object,
        // enlarging the scale to make room for the border line width.
        Rectangle2D r = original.getBounds2D();
        double linewidth = borderStroke.getLineWidth();
        // This grows the scaled template extent by exactly linewidth. For a template width of 1,
        // xscale 50 and linewidth 2, the result is 50*(52/50)=52.
        xscale *= (r.getWidth() * xscale + linewidth) /
                (r.getWidth() * xscale);
        yscale *= (r.getHeight() * yscale + linewidth) /
                (r.getHeight() * yscale);

        // Scaling is applied before translation, so the template's (0,0) lands on neworigin.
        AffineTransform tx = AffineTransform.getTranslateInstance(
                neworigin.getX(),
                neworigin.getY() );
        tx.scale( xscale, yscale );
        shapeObject = tx.createTransformedShape( original );

        // Update the client rectangle, centered on the new origin and sized to the text.
        double w = textwidth;
        double h = textheight;
        // clientRect covers only the text, without the padding, and is centred on neworigin.
        clientRect.setRect( neworigin.getX() - w / 2,
                neworigin.getY() - h / 2, w, h );

        // Record the new scaling and position factor for future reshapes.
        this.xScale = xscale;
        this.yScale = yscale;
        // The origin is kept by reference, not copied.
        this.origin = neworigin;
    }


    public String toString()
    {
        return name + ": origin=" + origin.getX() + "," + origin.getY()
                + ": scale=" + xScale + ", " + yScale + "\n\t"
                + ": clientRect=" + (int)clientRect.getX()
                + "," + (int)clientRect.getY()
                + "," + (int)clientRect.getWidth()
                + "," + (int)clientRect.getHeight()
                + ": base=" + baseX + ", " + baseY;
    }


    /* (non-Javadoc)
     * @see sf.jzgraph.IGraphShape#clone()
     */
    public Object clone()
    {
        // The clone carries only template state and needs update before use.
        return new GraphShape( name, this );
    }

    // *** Implementation of the Shape interface...

    /**
     * @see java.awt.Shape#contains(double, double)
     */
    public boolean contains( double x, double y )
    {
        return shapeObject.contains( x, y );
    }

    /**
     * @see java.awt.Shape#contains(double, double, double, double)
     */
    public boolean contains( double x, double y, double w, double h )
    {
        return shapeObject.contains( x, y, w, h );
    }

    /**
     * @see java.awt.Shape#contains(java.awt.geom.Point2D)
     */
    public boolean contains( Point2D p )
    {
        return shapeObject.contains( p );
    }

    /**
     * @see java.awt.Shape#contains(java.awt.geom.Rectangle2D)
     */
    public boolean contains( Rectangle2D r )
    {
        return shapeObject.contains( r );
    }

    /**
     * @see java.awt.Shape#getBounds()
     */
    public Rectangle getBounds()
    {
        // Each side grows by half the line width, because half of a stroke lies outside the
        // outline. Rectangle.setRect with doubles rounds outward to the enclosing integers.
        Rectangle ret = shapeObject.getBounds();
        float lw = borderStroke.getLineWidth();
        ret.setRect( ret.getX() - lw / 2, ret.getY() - lw / 2,
                ret.getWidth() + lw, ret.getHeight() + lw );
        return ret;
    }

    /**
     * @see java.awt.Shape#getBounds2D()
     */
    public Rectangle2D getBounds2D()
    {
        Rectangle2D ret = shapeObject.getBounds2D();
        float lw = borderStroke.getLineWidth();
        ret.setRect( ret.getX() - lw / 2, ret.getY() - lw / 2,
                ret.getWidth() + lw, ret.getHeight() + lw );
        return ret;
    }

    /**
     * @see java.awt.Shape#getPathIterator(java.awt.geom.AffineTransform)
     */
    public PathIterator getPathIterator( AffineTransform t )
    {
        return shapeObject.getPathIterator( t );
    }

    /**
     * @see java.awt.Shape#getPathIterator(java.awt.geom.AffineTransform, double)
     */
    public PathIterator getPathIterator( AffineTransform t, double flatness )
    {
        return shapeObject.getPathIterator( t, flatness );
    }

    /**
     * @see java.awt.Shape#intersects(double, double, double, double)
     */
    public boolean intersects( double x, double y, double w, double h )
    {
        return shapeObject.intersects( x, y, w, h );
    }

    /**
     * @see java.awt.Shape#intersects(java.awt.geom.Rectangle2D)
     */
    public boolean intersects( Rectangle2D r )
    {
        return shapeObject.intersects( r );
    }

}

package sf.jzgraph.impl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import sf.jzgraph.IArrow;

/**
 *
 * Basic IArrow implementation based on a shape.
 *
 *
 */
public class Arrow implements IArrow {

  /**
   * Both head and leadin default to this color when the short constructor is used.
   */
  private static final Color DEFCOLOR = Color.black;

  /** The name of this arrow shape. */
  private  String name;

  /** Arrow shape */
  private Shape shapeObject;

  /** Optional shape used for line-leadin */
  private Shape leadinObject;

  /** Line width for non-filled arrows. If 0 then
      the shape is filled. */
  private float lineWidth;

  private Color color;
  private Color leadinColor;

  private double length;
  private double width;


  /**
   *
   * @param name Arrow name, a unique identifier
   * @param shape Arrow shape. Must be constructed to be positioned on
   *        the starting point, Pt(0,0), and with it's major axis along the X-axis.
   * @param leadin Optional shape for line-leadin. May be null for no line leadin.
   * @param linewidth If > 0 renders arrow as a polyline with the specified width.
   *                  If line width is 0, filles the shape.
   */
  public Arrow(String name, Shape shape, Shape leadin, float linewidth) {
    this(name, shape, leadin, linewidth, DEFCOLOR, DEFCOLOR);
};

  /**
   *
   * @param name Arrow name, a unique identifier
   * @param shape Arrow shape. Must be constructed to be positioned on
   *        the starting point, Pt(0,0), and with it's major axis along the X-axis.
   * @param leadin Optional shape for line-leadin. May be null for no line leadin.
   * @param linewidth If > 0 renders arrow as a polyline with the specified width.
   *                  If line width is 0, filles the shape.
   * @param color Shape color
   * @param leadincolor Leadin color
   */
  public Arrow(String name, Shape shape, Shape leadin, float linewidth,
               Color color, Color leadincolor) {
    this.name 		= name;
    this.shapeObject	= shape;
    this.leadinObject 	= leadin;
    this.lineWidth 	= linewidth;
    this.color		= color;
    this.leadinColor	= leadincolor;
    // Shapes start at the origin and point along +X, so the right edge of the bounds is the arrow
    // length. A triangle whose tip is at x=11.5 reports 11.5.
    this.length         = shape.getBounds2D().getMaxX();
    // For shapes symmetric about the X axis this is half the drawn width. The stock triangle at
    // scale 1 spans y from -3 to 3 and reports 3.
    this.width          = shape.getBounds2D().getMaxY();
  }


  /**
   * Clones this instance. The shapes are copied via an identity
   * <i>transformed shape</i> operation; the other fields are shared.
   */
  public IArrow cloneInstance() {
    // The identity transform produces new shapes with the same geometry, so the clone does not
    // share path objects with this arrow. Length and width are recomputed from the copies by the
    // constructor.
    AffineTransform tx = new AffineTransform();
    IArrow ret =
      new Arrow(this.name,	tx.createTransformedShape(this.shapeObject),
                              tx.createTransformedShape(this.leadinObject),
                              this.lineWidth,
                              this.color, this.leadinColor);
    return ret;
  }

  /** Readers */
  public String getName()                { return name;               }
  public double getLength()              { return length;             }
  public double getWidth()               { return width;              }
  public float getLineWidth()            { return lineWidth;          }
  public Color getColor()                { return color;              }
  public Color getLeadinColor()          { return leadinColor;        }

  public void setColor(Color color)      { this.color = color;        }
  public void setLeadinColor(Color c)    { this.leadinColor = c;      }


 /**
  * Renders this arrow at the specified position. The arrow is translated to the
  * tail position and rotated by the angle of the line connecting tail and head
  * positions. The line-leadin shape is transformed the same way.
  *
  * @param g2d Renderer
  * @param tailx X coordinate for the line that identifies the rotation angle.
  * @param taily Y coordinate for the visual rotation angle
  * @param headx X coordinate for the visual rotation angle
  * @param heady Y coordinate for the visual rotation angle
  */
  public void render(Graphics2D g2d, float tailx, float taily, float headx, float heady) {
    // The translation is set first and the rotation is appended, so shape points are rotated about
    // the origin and then moved to the tail. Reversing the order would also rotate the tail
    // offset.
    AffineTransform tx = AffineTransform.getTranslateInstance(tailx, taily);
    tx.rotate(Math.atan2(heady - taily, headx - tailx));
    render(g2d, tx);
  }


  /**
   * Renders this arrow with the specified transformation.
   *
   * @param g2d Renderer
   * @param tx Transformation applied over the basic shape
   */
  public void render(Graphics2D g2d, AffineTransform tx) {
    // The leadin is drawn before the head, so the head paints over any overlap. The leadin is
    // always filled with leadinColor, whatever lineWidth is.
    if (leadinObject != null) {
      Shape shape = tx.createTransformedShape(leadinObject);
      g2d.setPaint(leadinColor);
      g2d.fill(shape);
    }
    Shape shape = tx.createTransformedShape(this.shapeObject);
    g2d.setPaint(this.color);
    // A positive width strokes the outline with butt caps and miter joins. Zero or a negative
    // width fills the shape. Paint and stroke stay set on g2d after the call.
    if (lineWidth > 0) {
      g2d.setStroke(new BasicStroke(lineWidth,
                                    BasicStroke.CAP_BUTT,
                                    BasicStroke.JOIN_MITER));
      g2d.draw(shape);
    } else {
      g2d.fill(shape);
    }
  }


  public  String toString() { return name; }

}

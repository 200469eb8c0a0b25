/*
 * A vertex outline that is itself a java.awt.Shape. update sizes it around the label text from the
 * font and minimum sizes, at the given position, with the given stroke and colours. render then
 * draws it.
 */
package sf.jzgraph;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The shape of a vertex, sized around its label.
 */
public interface IGraphShape extends Shape, Cloneable {
    String getName();
    Shape getTemplateShape();
    Rectangle2D getClientRect();
    boolean isKeepRatio();
    Point2D getOrigin();
    void update(Graphics2D g2d, String label, Point2D pos, int minwidth, int minheight, Font font,
            IGraphStroke stroke, Color fontcolor, Color bordercolor, Color fillcolor, int exclude);
    void reshape(double xscale, double yscale, Point2D neworigin, double textwidth, double textheight);
    void render(Graphics2D g2d);
    /**
     * Redeclared so that callers can clone through the interface, since Object.clone is protected
     * and Cloneable adds no public method.
     */
    Object clone();
}

/*
 * An arrow head that draws itself along a tail-to-head line or under a transform; Route shortens
 * each route end by the length of its "tailarrow" or "headarrow" attribute.
 */
package sf.jzgraph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * An arrow head drawn at the end of an edge.
 */
public interface IArrow {
    IArrow cloneInstance();
    String getName();
    /**
     * Route pulls the end back by this much, at most half the end segment.
     */
    double getLength();
    double getWidth();
    float getLineWidth();
    Color getColor();
    Color getLeadinColor();
    void setColor(Color color);
    void setLeadinColor(Color c);
    void render(Graphics2D g2d, float tailx, float taily, float headx, float heady);
    void render(Graphics2D g2d, AffineTransform tx);
}

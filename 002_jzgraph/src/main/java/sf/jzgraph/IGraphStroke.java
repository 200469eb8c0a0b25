/*
 * A named line style that wraps a java.awt.Stroke with its line width.
 */
package sf.jzgraph;

import java.awt.Stroke;

/**
 * A named line style.
 */
public interface IGraphStroke extends Cloneable {
    String getName();
    Stroke getStroke();
    float getLineWidth();
    void setStroke(Stroke stroke);
    void setLineWidth(float width);
    Object clone();
}

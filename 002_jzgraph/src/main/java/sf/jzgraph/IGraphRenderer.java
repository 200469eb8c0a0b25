package sf.jzgraph;

/**
 * Shapes and draws a graph.
 */
public interface IGraphRenderer {
    /** Compute the shape of every vertex. */
    void updateShape();
    void setScale(double scale);
    void render();
}

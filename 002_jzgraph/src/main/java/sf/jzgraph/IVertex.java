package sf.jzgraph;

/**
 * A vertex with ordered in- and out-edge lists.
 */
public interface IVertex extends IGraphElement {
    void addIn(IEdge e);
    void addOut(IEdge e);
    /** @return Whether the edge was in the list. */
    boolean removeIn(IEdge e);
    boolean removeOut(IEdge e);
    IEdge getIn(int i);
    IEdge getOut(int i);
    int inSize();
    int outSize();
    /** @return The ports, null when the vertex has none. */
    IVertexPort[] getPorts();
    /** @return The slot of the vertex in its graph, -1 when it is in no graph. */
    int getVertexIndex();
    void setVertexIndex(int index);
    void setParent(IGraph parent);
}

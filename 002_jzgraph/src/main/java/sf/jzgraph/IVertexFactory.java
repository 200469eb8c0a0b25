/*
 * Creates vertices for the parent graph, with an optional port.
 */
package sf.jzgraph;

public interface IVertexFactory {
    IVertex newVertex(String name, Object data, IGraph parent);
    IVertex newVertex(String name, IVertexPort port, Object data, IGraph parent);
}

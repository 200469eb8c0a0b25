/*
 * Creates a directed edge from tail to head for the parent graph, optionally with ports.
 */
package sf.jzgraph;

public interface IEdgeFactory {
    IEdge newEdge(IVertex tail, IVertex head, String name, Object data, IGraph parent);
    IEdge newEdge(IVertex tail, IVertexPort tailport, IVertex head, IVertexPort headport,
            String name, Object data, IGraph parent);
}

/*
 * One visit overload per element kind: graph, vertex or edge.
 */
package sf.jzgraph;

public interface IGraphElementVisitor {
    Object visit(IGraph g, Object data);
    Object visit(IVertex v, Object data);
    Object visit(IEdge e, Object data);
}

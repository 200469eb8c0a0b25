package sf.jzgraph;

/**
 * A depth-first visitor, called before and after the vertices below a vertex.
 */
public interface IDFVertexVisitor {
    /** @return false to skip the vertices below v and its visit. */
    boolean preVisit(IVertex v, Object data);
    boolean visit(IVertex v, Object data);
}

package sf.jzgraph;

public interface IEdgeVisitor {
    /** @return false to stop the walk. */
    boolean visit(IEdge e, Object data);
}

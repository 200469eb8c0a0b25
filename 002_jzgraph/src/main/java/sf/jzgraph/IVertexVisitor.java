package sf.jzgraph;

public interface IVertexVisitor {
    /** @return false to stop the walk. */
    boolean visit(IVertex v, Object data);
}

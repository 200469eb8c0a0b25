package sf.jzgraph;

/**
 * A misuse of a graph, such as a duplicated vertex or an edge that is not in the graph.
 */
public class GraphError extends RuntimeException {
    private static final String NAME = "GraphError";

    public GraphError(String msg, Object element) {
        super(msg + ": " + element);
    }

    public GraphError(String msg, Object existing, Object added) {
        super(msg + ": " + existing + ", " + added);
    }
}

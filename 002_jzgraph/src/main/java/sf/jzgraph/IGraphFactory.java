package sf.jzgraph;

public interface IGraphFactory {
    /** @param parent A parent graph, attribute table or attribute registry. */
    IGraph newGraph(int type, String name, Object parent);
}

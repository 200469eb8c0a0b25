package sf.jzgraph;

import java.util.List;
import java.util.Set;

/**
 * A graph of the DOT language, with subgraphs and clusters.
 */
public interface IDotGraph extends IGraph {
    /** @return The vertices of this graph and of all its subgraphs. */
    Set allVertices();
    Set allEdges();
    List getSubGraphs();
    boolean isCluster();
    IDotGraph newGraph(String name);
    IDotGraph findSubGraph(String name);
    IVertex findVertex(String name);
    boolean addSubGraph(IDotGraph g);
}

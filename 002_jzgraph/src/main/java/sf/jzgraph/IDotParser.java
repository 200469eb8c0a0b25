package sf.jzgraph;

/**
 * Reads DOT text into a graph.
 */
public interface IDotParser {
    /** @return The graph, null when the text failed to parse. */
    IDotGraph parse();
    IDotGraph parse(boolean verbose);
    IDotGraph getGraph();
    int getLineCount();
}

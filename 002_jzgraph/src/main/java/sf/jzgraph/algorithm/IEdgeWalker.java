package sf.jzgraph.algorithm;

import java.util.List;

import sf.jzgraph.IEdgeVisitor;
import sf.jzgraph.IVertex;

public interface IEdgeWalker {
    /** @return The edges reachable from start, in the order of the walk. */
    List walk(IVertex start);
    Object walk(IVertex start, IEdgeVisitor visitor, Object data);
}

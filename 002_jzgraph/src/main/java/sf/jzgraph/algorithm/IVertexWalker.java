package sf.jzgraph.algorithm;

import java.util.List;

import sf.jzgraph.IVertex;
import sf.jzgraph.IVertexVisitor;

public interface IVertexWalker {
    /** @return The vertices reachable from start, in the order of the walk. */
    List walk(IVertex start);
    Object walk(IVertex start, IVertexVisitor visitor, Object data);
}

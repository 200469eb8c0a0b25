package sf.jzgraph;

import java.util.List;

/**
 * A directed edge from its tail to its head.
 */
public interface IEdge extends IGraphElement {
    IVertex getHead();
    IVertex getTail();
    IVertexPort getHeadPort();
    IVertexPort getTailPort();
    IVertex getOpposite(IVertex v);
    double getArrowSize();
    IArrow getTailArrow();
    IArrow getHeadArrow();
    /** Add the edges from head back to tail to ret, creating the list when needed. */
    List findReverseEdges(List ret);
}

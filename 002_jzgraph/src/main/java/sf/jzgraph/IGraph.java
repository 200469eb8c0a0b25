package sf.jzgraph;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import sf.blacksun.util.attr.IAttrTable;

/**
 * A directed graph of named vertices and edges.
 */
public interface IGraph extends IGraphElement {
    IVertex newVertex(String name, Object data);
    IVertex newVertex(String name, IVertexPort port, Object data);
    IEdge newEdge(IVertex tail, IVertex head);
    IVertex getVertex(String name);
    void addVertex(IVertex v);
    IVertex removeVertex(String name);
    /** Remove the vertex and its edges. */
    void detach(IVertex v);
    IAttrTable getVertexAttrTable();
    IAttrTable getEdgeAttrTable();
    IVertexFactory getVertexFactory();
    IEdgeFactory getEdgeFactory();
    String getGraphTypeName();
    Set getVertexSet();
    Set getEdgeSet();
    Iterator vertexIterator();
    IMarkerToken getMarker();
    void releaseMarker(IMarkerToken token);
    ICounterToken getCounter();
    void releaseCounter(ICounterToken token);
    Set findVerticesWithAttr(String attrname);
    Set findEdgesWithAttr(String attrname);
    /** @return The graph in the DOT language. */
    String toDot();
}

/*
 * Creates Vertex objects for a graph, refusing a name the parent graph already holds; it only
 * builds the vertex, and adding it to the graph is left to the caller, such as
 * DirectedGraph.newVertex.
 */
package sf.jzgraph.impl;

import sf.jzgraph.GraphError;
import sf.jzgraph.IGraph;
import sf.jzgraph.IVertex;
import sf.jzgraph.IVertexFactory;
import sf.jzgraph.IVertexPort;

public class DirectedVertexFactory implements IVertexFactory {
    private static final String NAME = "DirectedVertexFactory";
    
    public DirectedVertexFactory() {
    }
    
    ///////////////////////////////////////////////////////////////////
    // IVertexFactory
    ///////////////////////////////////////////////////////////////////
    
    public IVertex newVertex(String name, Object data, IGraph parent) {
        // Delegates with no port.
        return newVertex(name, null, data, parent);
    }
    
    public IVertex newVertex(String name, IVertexPort port, Object data, IGraph parent) {
        IVertex v = parent.getVertex(name);
        if (v != null) {
            throw new GraphError("Duplicated vertex: existing="+v,
                    parent);
        }
        return new Vertex(name, port, data, parent);
    }
}

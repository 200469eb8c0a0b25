package sf.jzgraph.dot.impl;

import sf.jzgraph.GraphError;
import sf.jzgraph.IGraph;
import sf.jzgraph.IVertex;
import sf.jzgraph.IVertexFactory;
import sf.jzgraph.IVertexPort;
import sf.jzgraph.impl.Vertex;

public class DotVertexFactory implements IVertexFactory
{
    private static final String NAME = "DotVertexFactory";

    public DotVertexFactory()
    {
    }

    //--------------------------------------------------------------------------------
    // IVertexFactory interface
    //--------------------------------------------------------------------------------

    /**
     * @param name this is the full qualified name of the vertex.  It may contain '/'
     * delimiters which are the scope operator.
     * @param data data to set to the vertex
     * @param parent parent graph. Can't be null
     */

    public IVertex newVertex(String name, Object data, IGraph parent)
    {
        // Delegates with no port.
        return newVertex(name, null, data, parent);
    }

    public IVertex newVertex(String name, IVertexPort port, Object data, IGraph parent)
    {
        // A name already present in parent throws GraphError showing the existing vertex. Only
        // otherwise is a new Vertex created.
        IVertex v = parent.getVertex(name);
        if(v!=null) {
            throw new GraphError("Duplicated vertex: existing="+v, parent);
        }
        return new Vertex(name, port, data, parent);
    }

}

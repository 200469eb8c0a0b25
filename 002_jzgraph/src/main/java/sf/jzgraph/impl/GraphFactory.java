/*
 * Hands out one shared factory, created on the first getInstance call, that builds a graph from a
 * numeric type and the kind of parent object given. Only types 1 and 3 produce a graph: a DotGraph
 * for DOT parents, otherwise a DirectedGraph that takes the parent as its attribute table or
 * registry.
 */
package sf.jzgraph.impl;

import sf.blacksun.util.Msg;
import sf.blacksun.util.attr.IAttrRegistry;
import sf.blacksun.util.attr.IAttrTable;
import sf.jzgraph.IDotGraph;
import sf.jzgraph.IGraph;
import sf.jzgraph.IGraphFactory;
import sf.jzgraph.dot.impl.DotGraph;
import sf.jzgraph.dot.impl.DotGraphAttrRegistry;

public class GraphFactory implements IGraphFactory {
    private static GraphFactory instance = null;
    
    public static GraphFactory getInstance() {
        if (instance == null) {
            instance = new GraphFactory();
        }
        return instance;
    }
    
    public static IGraph newGraphInstance(int type, String name, IAttrTable parent) {
        // Passes parent through newGraph, so an IAttrTable parent yields a DirectedGraph on that
        // table, or a DotGraph when it is also an IDotGraph.
        return ((IGraphFactory)GraphFactory.getInstance()).newGraph(type, name, parent);
    }
    
    ///////////////////////////////////////////////////////////
    
    private GraphFactory() {
    }
    
    public IGraph newGraph(int type, String name, Object parent) {
        switch (type) {
            // directed graph types
            case 1:
            case 3:
                // The DOT kinds are tested first; a DotGraphAttrRegistry parent yields a DotGraph
                // with no parent graph.
                if ( (parent instanceof IDotGraph)||(parent instanceof DotGraphAttrRegistry)) {
                    return new DotGraph(type, name, null, (parent instanceof IDotGraph) ? (IDotGraph)parent : null);
                } else if (parent instanceof IAttrTable) {
                    return new DirectedGraph(name, null, (IAttrTable)parent, null);
                } else if (parent instanceof IAttrRegistry) {
                    return new DirectedGraph(name, null, null, (IAttrRegistry)parent);
                }
            default:
                Msg.err(new StringBuffer("GraphFactory.newGraph(): "
                ).append("Accept directed graph only for now: type=").append(type).append(", name=").append(name).append(", parent=").append(parent).toString());
                return null;
        }
    }
}

/*
 * Creates plain Edge objects for dot graphs, with or without vertex ports, and supplies a
 * comparator that orders edges for drawing by their critical flag and then by name. DotGraph
 * installs one instance at the top level, and its subgraphs take the parent's factory.
 */
package sf.jzgraph.dot.impl;

import java.util.Comparator;

import sf.jzgraph.IEdge;
import sf.jzgraph.IEdgeFactory;
import sf.jzgraph.IGraph;
import sf.jzgraph.IVertex;
import sf.jzgraph.IVertexPort;
import sf.jzgraph.impl.Edge;

public class  DotEdgeFactory implements IEdgeFactory {
    private static final String NAME = "DotEdgeFactory";
    private static DotEdgeFactory instance=null;

    public IEdge newEdge(IVertex tail, IVertex head, String name,
                         Object data, IGraph parent) {
        return new Edge( tail, head, name, data, parent);
    }
    public IEdge newEdge(IVertex tail, IVertexPort tailport,
                         IVertex head, IVertexPort headport,
                         String name, Object data, IGraph parent) {
        return new Edge( tail, tailport, head, headport, name, data, parent);
    }

    /**
     * Orders critical edges first, then by name.
     */
    public static class EdgeRenderingComparator implements Comparator {
        /**
         * Both arguments must be IEdge, or the casts throw ClassCastException.
         */
        public int compare(Object a, Object b){
            IEdge ea = (IEdge)a;
            IEdge eb = (IEdge)b;
            boolean ac = ea.getAttrBool("critical");
            boolean bc = eb.getAttrBool("critical");
            // Critical edges sort before all non-critical ones regardless of name: a critical edge
            // named z precedes a plain edge named a.
            if( ac && !bc) return -1;
            if(!ac &&  bc) return 1;
            String an = ea.getName();
            String bn = eb.getName();
            // A null name sorts before any non-null one and two null names tie, so compareTo is
            // never called on null.
            if( an==null) return (bn==null)?0:-1;
            if( bn==null) return 1;
            return an.compareTo( bn);
        }
    }
}

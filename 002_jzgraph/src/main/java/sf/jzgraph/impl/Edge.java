/*
 * Represents one directed edge from tail to head, with an optional port at each end, a name and
 * data, and attributes built on the owning graph's edge attribute table. It stores its endpoints
 * but does not link itself into them; DirectedGraph.newEdge adds it to the head's in-list and the
 * tail's out-list. Arrow and size values are read from attributes, findReverseEdges scans the
 * head's out-list for edges back to the tail, and clearLayout drops layout attributes.
 */
package sf.jzgraph.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import sf.blacksun.util.Debug;
import sf.jzgraph.IArrow;
import sf.jzgraph.IEdge;
import sf.jzgraph.IGraph;
import sf.jzgraph.IVertex;
import sf.jzgraph.IVertexPort;

public class Edge extends GraphElement implements IEdge {
    private static final String NAME = "Edge";
    private static final String PACKAGENAME = "sf.jzgraph.impl";
    private static final String CLASSNAME = "sf.jzgraph.impl." + NAME;
    private static final int VERSION = 1;
    private static final String VERSIONNAME = "0.1";
    
    static {
        Debug.add(CLASSNAME);
    }
    
    private static boolean DEBUG = false;
    
    /**
     * Orders edges by name; a null name on either side makes compareTo throw NullPointerException.
     */
    public static class NameComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            return ((IEdge)o1).getName().compareTo(((IEdge)o2).getName());
        }
    }
    
    protected IGraph parent;
    protected IVertex head, tail;
    protected IVertexPort headPort, tailPort;
    ///////////////////////////////////////////////////////
    // Edge methods
    ///////////////////////////////////////////////////////
    
    public Edge(IVertex tail, IVertex head, IGraph parent) {
        // Hands the graph's edge attribute table to the attribute table this edge is built on, or
        // null when no graph is given; ports, name and data stay null in this form.
        super((parent==null)?null:parent.getEdgeAttrTable(), null);
        this.head = head;
        this.tail = tail;
    }
    
    public Edge(IVertex tail, IVertexPort tailport, IVertex head, IVertexPort headport, IGraph parent) {
        super((parent==null)?null:parent.getEdgeAttrTable(), null);
        this.head = head;
        this.tail = tail;
        headPort = headport;
        tailPort = tailport;
    }

    public Edge(IVertex tail, IVertex head, String name, Object data, IGraph parent) {
        super((parent==null)?null:parent.getEdgeAttrTable(), null);
        this.head = head;
        this.tail = tail;
        fName = name;
        fData = data;
    }
    
    public Edge(IVertex tail, IVertexPort tailport, IVertex head, IVertexPort headport, String name, Object data, IGraph parent) {
        super((parent==null)?null:parent.getEdgeAttrTable(), null);
        this.head = head;
        this.tail = tail;
        headPort = headport;
        tailPort = tailport;
        fName = name;
        fData = data;
    }
    
    ///////////////////////////////////////////////////////
    // Object
    ///////////////////////////////////////////////////////
    
    public String toString() {
        return getName();
    }
    
    ///////////////////////////////////////////////////////
    // Access methods
    ///////////////////////////////////////////////////////
    
    public IVertex getHead() {
        return head;
    }
    
    public IVertex getTail() {
        return tail;
    }
    
    public IVertexPort getHeadPort() {
        return headPort;
    }
    
    public IVertexPort getTailPort() {
        return tailPort;
    }
    
    public IVertex getOpposite(IVertex v) {
        // Compares by identity; for a self-loop both tests match and the tail is returned, and a
        // vertex at neither end gives null.
        if (head == v) return tail;
        else if (tail == v) return head;
        return null;
    }
    
    ///////////////////////////////////////////////////////
    // IEdge methods
    ///////////////////////////////////////////////////////
    
    public double getArrowSize() {
        return this.getAttrDouble("arrowsize");
    }
    
    public IArrow getTailArrow() {
        // Throws ClassCastException when "tailarrow" holds something other than an Arrow.
        return (Arrow) this.getAttr("tailarrow");
    }
    
    public IArrow getHeadArrow() {
        return (Arrow) this.getAttr("headarrow");
    }
    
    /** Adds the edges going from head back to tail to ret, creating the list when needed.
     */
    public List findReverseEdges(List ret) {
        // ret stays null when nothing matches and null was passed in, so callers must handle a
        // null result. A self-loop matches itself, because its head is also its tail.
        int max = head.outSize();
        for (int i=0; i<max; i++) {
            IEdge e = head.getOut(i);
            if (e.getHead() == this.tail) {
                if (ret == null) ret = new ArrayList();
                ret.add(e);
            }
        }
        return ret;
    }
    
    ///////////////////////////////////////////////////////
    // ILayout methods
    ///////////////////////////////////////////////////////
    
    public void clearLayout() {
        Iterator it = new HashSet(attrKeySet()).iterator();
        String attr;
        while (it.hasNext()) {
            attr = (String) it.next();
            // Iterates a copy of the keys so removeAttr does not alter the set being walked; it
            // removes internal "-"-prefixed keys and the "pos" route.
            if (attr.startsWith("-") || attr.equals("pos")) {
                removeAttr(attr);
            }
        }
    }
    
    ///////////////////////////////////////////////////////
    // IGraphElement methods
    ///////////////////////////////////////////////////////
    
    public String getElementTypeName() { return NAME; }
}

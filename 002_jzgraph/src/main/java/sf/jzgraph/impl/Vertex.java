/*
 * Represents one graph vertex. Its name, data and attributes live in GraphElement, whose parent
 * attribute table is the owning graph's vertex table. The vertex itself keeps its graph, its index
 * there, separate lists of in- and out-edges, and an optional port array. addIn and addOut only
 * append to one list, so keeping both ends of an edge in step is left to the caller. clearLayout
 * drops the layout attributes so that a new layout starts without old results.
 */
package sf.jzgraph.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import sf.blacksun.util.Debug;
import sf.jzgraph.IEdge;
import sf.jzgraph.IGraph;
import sf.jzgraph.IVertex;
import sf.jzgraph.IVertexPort;

public class Vertex extends GraphElement implements IVertex {
    private static final String NAME = "Vertex";
    private static final String PACKAGENAME = "sf.jzgraph.impl";
    private static final String CLASSNAME = "sf.jzgraph.impl." + NAME;
    private static final int VERSION = 1;
    private static final String VERSIONNAME = "0.1";
    
    static {
        // Registers this class name with Debug when the class is loaded.
        Debug.add(CLASSNAME);
    }
    
    private static boolean DEBUG = false;
    
    /**
     * Orders vertices by the natural order of getName(); an argument that is not an IVertex throws
     * ClassCastException.
     */
    public static class NameComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            return ((IVertex)o1).getName().compareTo(((IVertex)o2).getName());
        }
    }
    
    protected IGraph parent;
    /**
     * -1 while the vertex is in no graph.
     */
    protected int vertexIndex = -1;
    /**
     * The in- and out-edges in the order they were added.
     */
    protected List ins = new ArrayList();
    protected List outs = new ArrayList();
    /**
     * null when the vertex has no port.
     */
    protected IVertexPort[] ports;
    ///////////////////////////////////////////////////////
    // Vertex methods
    ///////////////////////////////////////////////////////
    
    public Vertex(String name, IVertexPort port, Object data, IGraph parent) {
        // The graph's vertex attribute table is the parent table, as for Edge.
        super((parent==null)?null:parent.getVertexAttrTable(), null);
        this.parent = parent;
        fName = name;
        fData = data;
        // A given port becomes a one-element array; with no port, callers of getPorts must handle
        // null.
        if (port != null)
            ports = new IVertexPort[] { port };
    }
    
    ///////////////////////////////////////////////////////
    // Object
    ///////////////////////////////////////////////////////
    
    public String toString() {
        return getName();
    }
    
    ///////////////////////////////////////////////////////
    // IVertex methods
    ///////////////////////////////////////////////////////
    
    public void setParent(IGraph parent) {
        this.parent = parent;
    }
    
    public int getVertexIndex() {
        return vertexIndex;
    }
    
    public void setVertexIndex(int index) {
        vertexIndex = index;
    }
    
    public IVertexPort[] getPorts() {
        return ports;
    }
    
    /**
     * Appends without a duplicate check: adding the same edge twice lists it twice, and inSize
     * counts both.
     */
    public void addIn(IEdge e) {
        ins.add(e);
    }
    
    public void addOut(IEdge e) {
        outs.add(e);
    }
    
    /**
     * List.remove(Object) drops only the first equal entry and returns false when the edge is
     * absent.
     */
    public boolean removeIn(IEdge e) {
        return ins.remove(e);
    }
    
    public boolean removeOut(IEdge e) {
        return outs.remove(e);
    }
    
    /**
     * Indexes in add order; an index out of range throws IndexOutOfBoundsException.
     */
    public IEdge getIn(int i) {
        return (IEdge) ins.get(i);
    }
    
    public IEdge getOut(int i) {
        return (IEdge) outs.get(i);
    }
    
    public int inSize() {
        return ins.size();
    }
    
    public int outSize() {
        return outs.size();
    }
    
    ///////////////////////////////////////////////////////
    // ILayout methods
    ///////////////////////////////////////////////////////
    
    public void clearLayout() {
        // Same as Edge.clearLayout: the internal "-" keys and "pos".
        Iterator it = new HashSet(attrKeySet()).iterator();
        String attr;
        while (it.hasNext()) {
            attr = (String) it.next();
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

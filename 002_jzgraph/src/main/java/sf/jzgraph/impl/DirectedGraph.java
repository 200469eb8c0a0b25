package sf.jzgraph.impl;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sf.blacksun.util.attr.AttrTable;
import sf.blacksun.util.attr.IAttrRegistry;
import sf.blacksun.util.attr.IAttrTable;
import sf.blacksun.util.attr.PointFactory;
import sf.blacksun.util.text.TextUtil;
import sf.jzgraph.GraphError;
import sf.jzgraph.ICounterToken;
import sf.jzgraph.IEdge;
import sf.jzgraph.IEdgeFactory;
import sf.jzgraph.IGraph;
import sf.jzgraph.IMarkerToken;
import sf.jzgraph.IVertex;
import sf.jzgraph.IVertexFactory;
import sf.jzgraph.IVertexPort;
import sf.jzgraph.dot.impl.RouteFactory;

/** This class models a directed graph.
 */
public class DirectedGraph extends GraphElement implements IGraph {
    /**
     * Returned by getElementTypeName and used as the prefix in toString.
     */
    private static final String NAME = "DirectedGraph";
    private static boolean DEBUG = false;
    private static boolean VERBOSE = true;
    
    /**
     * Orders graphs by name with unnamed graphs first: two null names compare equal, a null name
     * against a real name gives -1, and two real names use String.compareTo.
     */
    public static class NameComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            String name;
            
            if ( (name =((DirectedGraph)o1).getName()) == null) {
                return (((DirectedGraph)o2).getName() == null) ? 0 : -1;
            }
            
            if ( ( ((DirectedGraph)o2).getName()) == null) {
                return 1;
            }
            
            return name.compareTo(((DirectedGraph)o2).getName());
        }
    }
    
    
    protected IVertexFactory fVertexFactory;
    protected IEdgeFactory fEdgeFactory;
    
    protected IAttrTable fVertexAttrTable;
    protected IAttrTable fEdgeAttrTable;
    
    /**
     * Maps each vertex name to its vertex; membership tests, size and the vertex iterators all
     * read this map.
     */
    protected Map fVertexTable = new HashMap();
    /**
     * Holds each vertex at its vertex index; a removed vertex leaves a null slot that a later
     * addVertex refills, so the list size counts freed slots too.
     */
    protected List fVertexList = new ArrayList();
    protected Set fEdgeSet = new HashSet();
    
    /**
     * A set bit marks an index in fVertexList that holds a live vertex; a clear bit below the list
     * size marks a freed slot.
     */
    protected BitSet fVertexIndexBitmap = new BitSet();
    /**
     * A set bit marks the token at that position in fMarkers as handed out; a clear bit marks a
     * token free for reuse.
     */
    protected BitSet fMarkerBitmap = new BitSet();
    protected List fMarkers = new ArrayList(5);
    
    /**
     * Same scheme as the marker pool, for counter tokens.
     */
    protected BitSet fCounterBitmap = new BitSet();
    protected List fCounters = new ArrayList(5);
    
    /**
     * Shared by every newEdge path that generates a name; it only grows, so a number is not handed
     * out again after its edge is removed.
     */
    protected int anonymousEdgeCount = 0;
    
    /**
     * Leaves the factories and the node and edge default tables unset; the four-argument
     * constructor is the one that fills them, and newVertex and newEdge call through the
     * factories.
     */
    public DirectedGraph(IAttrTable p, IAttrRegistry r) {
        super(p,r);
    }
    
    public DirectedGraph(String name) {
        this(name, null, null, null);
    }
    
    /**
     * Builds a graph with the directed vertex and edge factories and empty node and edge default
     * tables; p and r go to the attribute table this graph is built on.
     */
    public DirectedGraph(String name, Object data,
            IAttrTable p, IAttrRegistry r) {
        this(p, r);
        fName = name;
        fData = data;
        fVertexFactory = new DirectedVertexFactory();
        fEdgeFactory = new DirectedEdgeFactory();
        
        fVertexAttrTable = new AttrTable();
        fEdgeAttrTable = new AttrTable();
    }
    
    /** This method create Vertex and adds it to this graph. In case of
     * duplicated vertex, this method will throw an exception.
     */
    public IVertex newVertex(String name) {
        // The factory receives this graph as parent, and addVertex then files the vertex, sets its
        // parent and assigns its index.
        IVertex ret = fVertexFactory.newVertex(name, null, this);
        addVertex(ret);
        return ret;
    }
    
    public IVertex newVertex(String name, Object data) {
        IVertex ret = fVertexFactory.newVertex(name, data, this);
        addVertex(ret);
        return ret;
    }
    
    public IVertex newVertex(String name, IVertexPort port, Object data) {
        IVertex ret = fVertexFactory.newVertex(name, port, data, this);
        addVertex(ret);
        return ret;
    }
    
    /** Creates an edge named "tail->head#n" with no data.
     */
    public IEdge newEdge(IVertex tail, IVertex head) {
        // Example: tail "a", head "b", after two generated names gives "a->b#3".
        String name = new StringBuffer()
        .append(tail.getName())
        .append("->")
        .append(head.getName())
        .append("#")
        .append(++anonymousEdgeCount).toString();
        return newEdge(tail, head, name, null);
    }
    
    public IEdge newEdge(IVertex tail, IVertex head, String name, Object data) {
        // A null name becomes "#n" from the shared counter, for example "#4" when three generated
        // names came before.
        if (name == null) {
            name = new StringBuffer()
            .append("#")
            .append(++anonymousEdgeCount).toString();
        }
        
        IEdge e = fEdgeFactory.newEdge(tail, head, name, data, this);
        // Linking into both endpoint lists and fEdgeSet keeps the three in step; removeEdge and
        // detach expect to find the edge in each.
        head.addIn(e);
        tail.addOut(e);
        fEdgeSet.add(e);
        return e;
    }
    
    public IEdge newEdge(IVertex tail, IVertexPort tailport, IVertex head, IVertexPort headport) {
        String name = new StringBuffer()
        .append(tail.getName())
        .append("->")
        .append(head.getName())
        .append("#")
        .append(++anonymousEdgeCount).toString();
        // Builds the same "tail->head#n" name as the port-less form, then keeps the ports on the
        // edge.
        return newEdge(tail, tailport, head, headport, name, null);
    }
    
    public IEdge newEdge(IVertex tail, IVertexPort tailport,
            IVertex head, IVertexPort headport, String name, Object data) {
        if (name == null) {
            name = new StringBuffer()
            .append("#")
            .append(++anonymousEdgeCount).toString();
        }
        
        IEdge e = fEdgeFactory.newEdge(tail, tailport, head, headport, name, data, this);
        head.addIn(e);
        tail.addOut(e);
        fEdgeSet.add(e);
        return e;
    }
    
    /**
     * Remove the given edge.
     * @param e The edge to be removed.
     */
    public boolean removeEdge(IEdge e) {
        // Checks run in the order edge set, head, tail, and each throws on failure; when the head
        // unlink succeeds but the tail unlink fails, the edge has already left its head's in-list
        // while staying in the set.
        if (!fEdgeSet.contains(e)) {
            throw new GraphError("Edge not found: " + e, this);
        }
        
        if (!e.getHead().removeIn(e)) {
            throw new GraphError("Edge is not connected to its head: " + e, this);
        }
        
        if (!e.getTail().removeOut(e)) {
            throw new GraphError("Edge is not connected to its tail: " + e, this);
        }
        
        // Membership was checked above, so this returns true.
        return fEdgeSet.remove(e);
    }
    
    //////////////////////////////////////////////////
    // IGraph
    //////////////////////////////////////////////////
    
    public IVertexFactory getVertexFactory() {
        return fVertexFactory;
    }
    
    public IEdgeFactory getEdgeFactory() {
        return fEdgeFactory;
    }
    
    public IAttrTable getVertexAttrTable() {
        return fVertexAttrTable;
    }
    
    public IAttrTable getEdgeAttrTable() {
        return fEdgeAttrTable;
    }
    
    public String getGraphTypeName() {
        return "digraph";
    }
    
    public boolean containsVertex(String name) {
        return fVertexTable.containsKey(name);
    }
    
    public boolean containsVertex(IVertex n) {
        return containsVertex(n.getName());
    }
    
    public IVertex getVertex(String vname) {
        return (IVertex) fVertexTable.get(vname);
    }
    
    /**
     * Returns the map's live key view, so it reflects later additions and removals.
     */
    public Set getVertexNameSet() {
        return fVertexTable.keySet();
    }
    
    /**
     * A fresh copy, so callers may change it without touching the graph.
     */
    public Set getVertexSet() {
        return new HashSet(fVertexTable.values());
    }
    
    /**
     * Returns the internal set itself, so changes by the caller act on the graph.
     */
    public Set getEdgeSet() {
        return fEdgeSet;
    }
    
    public void addVertex(IVertex v) {
        String vname = v.getName();
        // A duplicate name throws before any table, list or bitmap changes.
        if (fVertexTable.containsKey(vname)) {
            throw new GraphError("Duplicated vertex", getVertex(vname), v);
        }
        fVertexTable.put(vname, v);
        
        // add vertex to fVertexList, reusing the lowest freed index
        // so that vertex indices stay compact
        int n = fVertexIndexBitmap.nextClearBit(0);
        // nextClearBit never returns a negative value and returns the list size when no slot is
        // free, which sends that case to the append branch. Example: live indices 0, 1 and 2 with
        // 1 removed gives n=1 and the vertex refills slot 1; with none removed n=3 and it is
        // appended.
        if (n>=0 && n < fVertexList.size()) {
            fVertexList.set(n,v);
        } else {
            n = fVertexList.size();
            fVertexList.add(v);
        }
        fVertexIndexBitmap.set(n);
        v.setParent(this);
        v.setVertexIndex(n);
    }
    
    public void addAllVertex(Collection c) {
        Iterator it = c.iterator();
        while( it.hasNext())
            addVertex((IVertex)it.next());
    }
    
    public IVertex removeVertex(String name) {
        // Removes only the vertex, not its edges, which still name it as head or tail; detach
        // removes both.
        IVertex v = (IVertex)fVertexTable.remove(name);
        if (v == null)
            throw new GraphError("Vertex not found: name="+name, this);
        
        int index = v.getVertexIndex();
        // Nulls the slot instead of shifting the list so the other vertices keep their indices;
        // the freed index goes to the next addVertex.
        fVertexList.set(index,null);
        fVertexIndexBitmap.clear(index);
        v.setParent(null);
        // An index of -1 marks the vertex as outside any graph.
        v.setVertexIndex(-1);
        
        return v;
    }
    
    public IVertex removeVertex(IVertex v) {
        return removeVertex(v.getName());
    }
    
    /** remove edges connected to v and v itself
     */
    public void detach(IVertex v) {
        // Throws before touching any edge when the name is not in this graph.
        if (fVertexTable.containsKey(v.getName()) == false) {
            throw new GraphError("Vertex not found: vertex="+v, this);
        }
        
        // remove edges
        for (int i=v.inSize()-1; i>=0; i--) {
            IEdge e = v.getIn(i);
            e.getTail().removeOut(e);
            fEdgeSet.remove(e);
        }
        
        for (int i=v.outSize()-1; i>=0; i--) {
            IEdge e = v.getOut(i);
            e.getHead().removeIn(e);
            fEdgeSet.remove(e);
        }
        removeVertex(v);
    }
    
    public Iterator vertexIterator() {
        return fVertexTable.values().iterator();
    }
    
    public Iterator vertexIterator(Comparator c) {
        // A TreeSet keeps one of any elements the comparator calls equal, so a comparator that
        // ties two vertices yields only one of them.
        TreeSet set = new TreeSet(c);
        set.addAll(fVertexTable.values());
        return set.iterator();
    }
    
    public Iterator edgeIterator() {
        return fEdgeSet.iterator();
    }
    
    public Iterator edgeIterator(Comparator c) {
        // As with vertices, edges the comparator ties are reduced to one.
        TreeSet set = new TreeSet(c);
        set.addAll(fEdgeSet);
        return set.iterator();
    }
    
    public int size() {
        return fVertexTable.size();
    }
    
    public void clearLayout() {
        // Iterates a copy of the keys so removeAttr does not change the set being walked; layout
        // keys are the internal "-"-prefixed ones and "bb", and each vertex then clears its own
        // layout.
        Iterator it = new HashSet(attrKeySet()).iterator();
        String attr;
        while (it.hasNext()) {
            attr = (String) it.next();
            if (attr.startsWith("-") || attr.equals("bb")) {
                removeAttr(attr);
            }
        }
        Collection vertices = fVertexTable.values();
        Iterator it1 = vertices.iterator();
        while (it1.hasNext()) {
            IVertex v = (IVertex)it1.next();
            v.clearLayout();
        }
    }
    
    /** Allocate an optional marker token for storing algorithm run-time data
     */
    public synchronized IMarkerToken getMarker() {
        // Reuses the lowest released token, cleared first, before making a new one. A new token is
        // sized to fVertexList.size(), which counts null slots, so it covers every index issued so
        // far; a reused token keeps its original size. Example: tokens 0 and 1 handed out and 0
        // released, the next call returns token 0 cleared.
        int id = fMarkerBitmap.nextClearBit(0);
        MarkerToken token;
        if (id>=0 && id < fMarkers.size()) {
            token = (MarkerToken)fMarkers.get(id);
            token.clear();
        } else {
            id = fMarkers.size();
            token = new MarkerToken(id, fVertexList.size());
            fMarkers.add(token);
        }
        
        fMarkerBitmap.set(id);
        return token;
    }
    
    public synchronized void releaseMarker(IMarkerToken token) {
        // Only clears the token's bit; the token stays in fMarkers for the next getMarker. An id
        // outside 0 to size-1 raises AssertionError.
        int id = token.getTokenId();
        if (id >= 0 && id < fMarkers.size()) {
            fMarkerBitmap.clear(id);
        } else {
            throw new AssertionError("Expected: 0 <= id < " +
                    fMarkers.size() + ": id=" + id);
        }
    }
    
    public synchronized ICounterToken getCounter() {
        // Same pooling as getMarker, with its own bitmap and list.
        int id = fCounterBitmap.nextClearBit(0);
        CounterToken token;
        if (id>=0 && id < fCounters.size()) {
            token = (CounterToken)fCounters.get(id);
            token.clear();
        } else {
            id = fCounters.size();
            token = new CounterToken(id, fVertexList.size());
            fCounters.add(token);
        }
        
        fCounterBitmap.set(id);
        return token;
    }
    
    public synchronized void releaseCounter(ICounterToken token) {
        int id = token.getTokenId();
        if (id >= 0 && id < fCounters.size()) {
            fCounterBitmap.clear(id);
        } else {
            throw new AssertionError("Expected: 0 <= id < " +
                    fCounters.size() + ": id=" + id);
        }
    }
    
    public Set findVerticesWithAttr(String attrname) {
        Set ret = new HashSet();
        Iterator it = fVertexTable.values().iterator();
        while (it.hasNext()) {
            IVertex v = (IVertex)it.next();
            if (v.hasAttr(attrname)) {
                ret.add(v);
            }
        }
        return ret;
    }
    
    public Set findEdgesWithAttr(String attrname) {
        Set ret = new HashSet();
        // Walks each vertex's out-list; every linked edge sits in its tail's out-list, so each is
        // seen once.
        Iterator it = fVertexTable.values().iterator();
        while (it.hasNext()) {
            IVertex v = (IVertex)it.next();
            int max = v.outSize();
            for (int i=0; i<max; i++) {
                IEdge e = v.getOut(i);
                if (e.hasAttr(attrname)) {
                    ret.add(e);
                }
            }
        }
        return ret;
    }
    
    //////////////////////////////////////////////////
    // IGraphElement
    //////////////////////////////////////////////////
    
    public String getElementTypeName() { return NAME; }
    
    //////////////////////////////////////////////////
    // Sprinter
    //////////////////////////////////////////////////
    
    /**
     * Renders this graph in the DOT language.
     */
    public String toDot() {
        return toDot(this.getVertexSet());
    }
    
    /**
     * Writes only the vertices in vts and their out-edges, so an edge whose tail lies outside vts
     * is omitted even when its head is inside.
     */
    protected String toDot(Set vts) {
        StringBuffer ret = new StringBuffer("digraph ").append(fName).append(" {\n");
        
        // switch route and point output to DOT coordinates while printing
        Rectangle2D bounds = (Rectangle2D)getAttr("bb");
        
        // Without a "bb" attribute no coordinate mode is switched on here, and none is switched
        // off at the end.
        if (bounds != null) {
            RouteFactory.dotModeOn(bounds.getHeight());
            PointFactory.dotModeOn(bounds.getHeight());
        }
        
        // print graph attributes 
        Set keys = attrKeySet();
        // Graph attributes go through printlnAttrs, which sorts them and skips internal
        // "-"-prefixed keys.
        if (keys.size()>0) {
            ret.append("  graph [\n");
            printlnAttrs(ret, this, keys, "    ");
            ret.append("  ];\n");
        }
        
        // print node default attributes
        
        IAttrTable table = getVertexAttrTable();
        keys = table.attrKeySet();
        if (keys.size()>0) {
            ret.append("  node [\n");
            printlnAttrs(ret, table, keys, "    ");
            ret.append("  ];\n");
        }
        
        // print edge default attributes
        
        table = getEdgeAttrTable();
        keys = table.attrKeySet();
        if (keys.size()>0) {
            ret.append("  edge [\n");
            printlnAttrs(ret, table, keys, "    ");
            ret.append("  ];\n");
        }
        
        // print vertices
        Iterator it = vts.iterator();
        while (it.hasNext()) {
            IVertex v = (IVertex)it.next();

            String s;
            // The label falls back to the vertex name and is escaped with TextUtil.escString
            // before quoting.
            if ( (s = v.getAttrString("label"))==null) {
                s = v.getName();
            }

            s  = TextUtil.escString(s);
            IVertexPort[] ports;
            // A vertex with ports gets a record label that replaces the escaped label, for example
            // vertex n with ports p and q gives "{n|{<p> p|<q> q}}".
            if ((ports=v.getPorts()) != null) {
                StringBuffer buf = new StringBuffer();
                buf.append("{").append(v.getName()).append("|{");
                for (int i=0; i<ports.length; i++) {
                    if (i != 0) buf.append('|');
                    buf.append('<').append(ports[i].getName()).append("> ").append(ports[i].getName());
                }
                buf.append("}}");
                s = buf.toString();
            }
            
            ret.append("  \"")
            .append(v.getName()).append("\" [ ")
            .append("label=\"").append(s).append("\" ");
            
            // Only these named attributes are written for a vertex, each only when set, since
            // appendAttr skips a null value.
            appendAttr(ret, v, "style");
            appendAttr(ret, v, "color");
            appendAttr(ret, v, "fillcolor");
            appendAttr(ret, v, "pos");
            
            // used internally
            appendAttr(ret, v, "-bounds");
            
            // for routing tweak
            appendAttr(ret, v, "tobus");
            appendAttr(ret, v, "frombus");
            appendAttr(ret, v, "inbus");
            appendAttr(ret, v, "outbus");
            
            ret.append("];\n");
        }
        
        ret.append("\n");
        
        // print edges
        Iterator it1 = vts.iterator();
        // Edges come from the out-lists of the vertices in vts, so each printed edge appears once,
        // under its tail.
        while (it1.hasNext()) {
            IVertex v = (IVertex)it1.next();
            
            int max = v.outSize();
            for (int i=0; i<max; i++) {
                IEdge e = v.getOut(i);
                sprintEdge(ret, e);
            }
        }
        
        ret.append("}\n");
        
        // Turns the point and route output back off, matching the switch made at the start.
        if (bounds != null) {
            RouteFactory.dotModeOff();
            PointFactory.dotModeOff();
        }
        return ret.toString();
    }
    
    /**
     * Writes "tail":"port"->"head":"port" [attrs]; adding a port only where the edge has one, and
     * writes debug=true only when the debug flag is true.
     */
    private void sprintEdge(StringBuffer ret, IEdge e) {
        IVertex head = e.getHead();
        IVertex tail = e.getTail();
        
        IVertexPort p;
        ret.append("  \"").append(tail.getName()).append("\"");
        if ( (p=e.getTailPort())!= null)
            ret.append(":\"").append(p.toString()).append("\"");
        ret.append("->\"").append(head.getName()).append("\"");
        if ( (p=e.getHeadPort())!= null)
            ret.append(":\"").append(p.toString()).append("\"");
        ret.append(" [");
        appendAttr(ret, e, "critical");
        appendAttr(ret, e, "color");
        appendAttr(ret, e, "style");
        appendAttr(ret, e, "headarrow");
        appendAttr(ret, e, "tailarrow");
        appendAttr(ret, e, "arrowsize");
        appendAttr(ret, e, "pos");
        
        if (e.getAttrBool("debug")) {
            ret.append(" debug=true");
        }
        
        ret.append("];\n");
    }
    
    private void appendAttr(StringBuffer ret, IAttrTable table, String name) {
        // Appends "name"="value" followed by a space, or nothing when the value is null.
        String s = table.getAttrAsString(name);
        if (s != null)
            ret.append("\"").append(name).append("\"=\"").append(s).append("\" ");
    }
    
    private void printlnAttr(StringBuffer buf, IAttrTable table, String name, String indent) {
        String s = table.getAttrAsString(name);
        buf.append(indent).append("\"").append(name).append("\"=\"").append(s).append("\",\n");
    }
    
    private void printlnAttrs(StringBuffer buf, IAttrTable table, Set keys, String indent) {
        // Sorts the keys with a TreeSet so the output order is stable, and skips internal
        // "-"-prefixed keys; each line ends with a comma.
        Iterator it = new TreeSet(keys).iterator();
        String name, value;
        while(it.hasNext()) {
            name = (String) it.next();
            if (name.startsWith("-")) {
                continue;
            }
            value = table.getAttrAsString(name);
            buf.append(indent).append("\"").append(name).append("\"=\"").append(value).append("\",\n");
        }
    }
    
    public String toXML() {
        // TODO: to be done
        return null;
    }
    
    public String toString() {
        return NAME + ": " + fName;
    }
}

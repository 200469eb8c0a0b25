/*
 * Extends DirectedGraph with a tree of subgraphs for the dot layout. A top-level graph owns the
 * attribute registries and the vertex and edge factories; each subgraph registers itself with its
 * parent, takes the parent's factories and builds its attribute tables from the parent's. Lookups
 * and collections such as allVertices, findVertex and findSubGraph recurse through that tree,
 * whereas findVerticesWithAttr and findEdgesWithAttr look only at this graph's own vertices. It
 * also renders itself to a PNG file and to dot text covering the whole tree.
 */
package sf.jzgraph.dot.impl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;

import sf.blacksun.util.Msg;
import sf.blacksun.util.attr.AttrTable;
import sf.jzgraph.IDotGraph;
import sf.jzgraph.IEdge;
import sf.jzgraph.IVertex;
import sf.jzgraph.impl.DirectedGraph;
import sf.jzgraph.impl.GraphPanel;

/**
 * A DotGraph is a DirectedGraph of objects that can participate
 * in the "dot" layout.
 */
public class DotGraph extends DirectedGraph
implements IDotGraph {
    private static final String NAME = "DotGraph";
    private static boolean DEBUG = false;
    /**
     * When true, saveImage reports each saved file on standard error.
     */
    private static boolean VERBOSE=true;

    /**
     * Orders DotGraph objects by name, with a null name before any non-null one and two nulls
     * equal; other argument types fail the cast.
     */
    public static class NameComparator implements Comparator {
        public int compare(Object a, Object b){
            String namea = ((DotGraph)a).getName();
            String nameb = ((DotGraph)b).getName();
            if( namea==null) return (nameb==null) ? 0 : -1;
            if( nameb==null) return 1;
            return namea.compareTo( nameb);
        }
    }

    protected IDotGraph fParent;
    /**
     * Type code read by getGraphTypeName: 1 digraph, 2 graph, 3 strict digraph, 4 strict graph.
     */
    protected int  fGraphType;
    /**
     * Set in the constructor only for subgraphs whose name begins with cluster_; a top-level graph
     * is never marked.
     */
    protected boolean fIsCluster = false;
    /**
     * Direct child subgraphs in creation order; each child adds itself here from its own
     * constructor.
     */
    protected List fSubGraphList = new ArrayList();

    /**
     * Constructs a top level graph.
     */
    public DotGraph( String name) { 
        // Type 1 makes it a digraph.
        this( 1, name, null, null); 
    }
    /**
     * Constructs a top level graph.
     */
    public DotGraph(int type, String name) { 
        this( type, name, null, null); 
    }
    public DotGraph( int type, String name, Object data, 
                     IDotGraph parent) { 
        // Only the root gets a DotGraphAttrRegistry; subgraphs pass null to DirectedGraph.
        super( parent,
               (parent==null)? new DotGraphAttrRegistry():null);
        fGraphType = type;
        fName = name;
        fData = data;
        fParent= parent;
        if( parent==null){
            // Initialize edge and vertex specials:
            fVertexFactory = new DotVertexFactory();
            fEdgeFactory = new DotEdgeFactory();
            fVertexAttrTable = new AttrTable( new DotVertexAttrRegistry());
            fEdgeAttrTable = new AttrTable( new DotEdgeAttrRegistry());
        }else{
            if( name!=null && name.startsWith( "cluster_"))
                fIsCluster = true;
            // Registering with the parent happens inside the constructor, so merely creating a
            // subgraph adds it to the parent's list.
            parent.addSubGraph( this);
            fVertexFactory = parent.getVertexFactory();
            fEdgeFactory = parent.getEdgeFactory();
            // Child tables are built from the parent's own tables instead of fresh registries.
            fVertexAttrTable = new AttrTable( parent.getVertexAttrTable());
            fEdgeAttrTable = new AttrTable( parent.getEdgeAttrTable());
        }
    }
    public boolean isCluster(){ return fIsCluster; }
    public IDotGraph newGraph( String name) {
        return new DotGraph( 1, name, null, this);
    }
    public String getGraphTypeName(){
        switch( this.fGraphType){
        case 1: return "digraph";
        case 2: return "graph";
        case 3: return "strict digraph";
        case 4: return "strict graph";
        // Any code other than 1 to 4 falls back to digraph.
        default: return "digraph";
        }
    }
    /**
     * Gathers the vertices of this graph plus, recursively, those of every subgraph; the set keeps
     * a vertex reached from several levels only once.
     */
    public Set allVertices(){ 
        Set ret = new HashSet( fVertexTable.values());
        for( int i=0; i<fSubGraphList.size(); i++)
            ret.addAll( ((IDotGraph)fSubGraphList.get(i)).allVertices());
        return ret;
    }
    public Set allEdges() { 
        // Edges are found through their tail vertex's out list. The loop over subgraphs revisits
        // vertices already gathered by allVertices, and the set keeps each edge once.
        Set ret = allEdges( allVertices(), new HashSet());
        for( int i=0; i<fSubGraphList.size(); i++){
            IDotGraph g = (IDotGraph)fSubGraphList.get(i);
            allEdges( g.allVertices(), ret);
        }
        return ret;
    }
    private Set allEdges( Set vset, Set ret) { 
        if( vset==null) return ret;
        for( Iterator it=vset.iterator(); it.hasNext();){
            IVertex v = (IVertex)it.next();
            int max = v.outSize();
            for( int i=0; i<max; i++){
                IEdge e = v.getOut(i);
                // A null slot below outSize breaks the out-list contract, so it is raised as an
                // AssertionError naming the vertex and index.
                if( e==null) {
                    throw new AssertionError( "ASSERT: e!=null: v="+v.toString()+", i="+i);
                }
                ret.add( v.getOut(i));
            }
        }
        return ret;
    }
    /**
     * Searches this graph's own table first, then each subgraph depth first in list order, and
     * returns the first match.
     */
    public IVertex findVertex( String name) {
        IVertex ret=(IVertex)fVertexTable.get( name);
        if( ret != null) return ret;
        for( int i=0; i<fSubGraphList.size(); i++){
            // Searches the subgraphs recursively, as vertex names are global.
            ret = ((IDotGraph)fSubGraphList.get(i)).findVertex( name);
            if( ret != null) return ret;
        }
        return null;
    }
    public void clearLayout(){
        super.clearLayout();
        for( int i=0; i<fSubGraphList.size(); i++){
            IDotGraph g = (IDotGraph)fSubGraphList.get(i);
            g.clearLayout();
        }
    }
    /**
     * Checks only direct children by name; a null name throws NullPointerException from equals.
     */
    public IDotGraph getSubGraph( String name) {
        for( int i=0; i<fSubGraphList.size(); i++){
            IDotGraph ret = (IDotGraph)fSubGraphList.get(i);
            if( name.equals( ret.getName())) return ret;
        }
        return null;
    }

    public boolean containsSubGraph( IDotGraph g) {
        // Compares by identity, not by name.
        for( int i=fSubGraphList.size()-1; i>=0; i--)
            if( g == fSubGraphList.get( i))
                return true;
        return false;
    }
    public List getSubGraphs() { return fSubGraphList; }
    public boolean addSubGraph( IDotGraph g) {
        return fSubGraphList.add(g);
    }
    public boolean removeSubGraph( IDotGraph g) {
        // Removes by identity, scanning from the end, and reports whether a child was removed;
        // only direct children are checked.
        for( int i=fSubGraphList.size()-1; i>=0; i--) {
            if( g == fSubGraphList.get( i)) {
                fSubGraphList.remove( i);
                return true;
            }
        }
        return false;
    }
    /**
     * Looks at direct children first, then recurses into each child from last to first, so a
     * shallow match wins over a deeper one with the same name.
     */
    public IDotGraph findSubGraph( String name) {
        IDotGraph ret=getSubGraph( name);
        if( ret != null) return ret;
        for( int i=fSubGraphList.size()-1; i>=0; i--) {
            ret = ((IDotGraph)fSubGraphList.get( i)).findSubGraph( name);
            if( ret != null) return ret;
        }
        return null;
    }

    /**
     * Only this graph's own vertices are checked, not those of subgraphs.
     */
    public Set findVerticesWithAttr( String attrname) {
        Set ret = new HashSet();
        for( Iterator it=fVertexTable.values().iterator(); it.hasNext();){
            IVertex v=(IVertex)it.next();
            if( v.hasAttr( attrname))
                ret.add( v);
        }
        return ret;
    }

    /**
     * Collects the out-edges of this graph's own vertices that carry the attribute.
     */
    public Set findEdgesWithAttr( String attrname) {
        Set ret = new HashSet();
        for( Iterator it=fVertexTable.values().iterator(); it.hasNext();){
            IVertex v=(IVertex)it.next();
            int max=v.outSize();
            for( int i=0; i<max; i++){
                IEdge e = v.getOut( i);
                if( e.hasAttr( attrname))
                    ret.add( e);
            }
        }
        return ret;
    }

    /**
     * Saves the graph image to an external PNG image file with scale.
     * @param fname the file name.
     * @param scale the scale factor.
     */
    public boolean saveImage( String fname, float scale) { 
        BufferedImage buf;
        // The image is rendered at the given scale before the try block; only the file writing is
        // covered by the handler below.
        GraphPanel gpanel= new GraphPanel( this, scale);
        FileImageOutputStream of;
        buf= gpanel.getImage();
        try{
            // Save buf to file
            if( !fname.endsWith( ".png"))
                fname = new StringBuffer().append( fname)
                    .append( ".png").toString();
            File ifile = Msg.createFile( fname);
            ImageWriter writer =
                ImageIO.getImageWritersByFormatName( "png").next();
            of = new FileImageOutputStream( ifile);
            writer.setOutput(of);
            writer.write( buf);
            of.close();
            writer.dispose();
        }catch( Exception e){
            System.err.println( new StringBuffer()
                                .append( "DotGraph.saveImage(): Can't open output file: ")
                                .append( fname).toString());
            e.printStackTrace();
            return false;
        }
        if( VERBOSE) System.err.println( new StringBuffer()
                                         .append( "DotGraph.saveImage(): ")
                                         .append( fname)
                                         .append( " saved.").toString());
        return true;
    }

    /**
     * Returns the dot text for all vertices, including those of subgraphs.
     */
    public String toDot() { 
        // Passing allVertices makes the output include the vertices of every subgraph, not only
        // this graph's own table.
        return super.toDot( allVertices());
    }

}

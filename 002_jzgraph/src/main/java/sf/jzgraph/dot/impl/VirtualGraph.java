package sf.jzgraph.dot.impl;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;
import sf.jzgraph.IDotGraph;
import sf.jzgraph.IEdge;
import sf.jzgraph.IGraph;
import sf.jzgraph.IVertex;
import sf.jzgraph.impl.Vertex;

/**
 * A set of <code>IVertex</code>s and <code>VirtualVertex</code>s arranged into
 * a set of ranks.
 *
 */
public class VirtualGraph {

  private static final String NAME      = "VirtualGraph";
  private static final String PACKAGENAME = "sf.jzgraph.dot.impl";
  private static final String CLASSNAME = PACKAGENAME+".VirtualGraph";
  private static final int    VERSION   = 257;
  private static final String VERSIONNAME = "v0.1";

  static {
    Debug.add(CLASSNAME);
  }

  private static final boolean DEBUG  = false;
  private static final boolean TERSE    = false;
  private        static       boolean VERBOSE  = Debug.isVerbose();
  private        static       boolean CHECK    = Debug.isCheck();

  /**
   * Var controlling use of merged chains.
   */
  private static final boolean USE_MERGE = true;

  /*========================================================================
                                 INNER CLASSES
   ========================================================================*/

  /**
   * An implementation of an adjacency matrix.  Used to compute topological
   * order of vertices in a layer.
   */
  static class AdjacencyMatrix {
    int nRows;
    int nCols;
    int[] data;

    AdjacencyMatrix(int nr,int nc) {
      nRows = nr;
      nCols = nc;
      data = new int[nr*nc];
    }
    void set(int row,int col,int d) {
      data[row*nCols+col]=d;
    }
    int get(int row,int col) {
      return data[row*nCols+col];
    }
  }

  /**
   * A single rank in a set of ranks.
   */
  static class Rank {

    int nVts;
    VirtualVertex[] vts;

    int bottom;
    int top;
    boolean isBus;
    boolean candidate; /* can be spread during sweep if true */
    boolean valid; /*whether crossCost and totalCost are valid*/
    int crossCost; /*cached value*/
    int totalCost; /*crossCost plus local cost, at time when valid was set*/
    AdjacencyMatrix flatMatrix;

    public String toString(){
      return new StringBuffer().append(nVts).toString();
    }

    public void saveCrossCost() {
      for (int i=0; i<nVts; i++) {
        vts[i].saveCrossCost();
      }
    }

    public void restoreCrossCost() {
      for (int i=0; i<nVts; i++) {
        vts[i].restoreCrossCost();
      }
    }

    /**
     * Accepts only 0 <= index < nVts, so it inserts before an existing vertex and never appends.
     * Out-of-range calls are reported and ignored.
     */
    public void insert(int index, VirtualVertex v) {
      if (index < 0 || index >= nVts) {
        Msg.err("Rank.insert(): index>=nVts: index="+index+", nVts="+nVts);
        return;
      }

      if (nVts>=vts.length) {
        // Grows with headroom; for example, nVts=8 and length 8 give 13 slots.
        VirtualVertex[] tmp = new VirtualVertex[nVts+vts.length/4+3];
        for (int i=0;  i<index; i++) tmp[i]   = vts[i];
        for (int i=index; i<nVts; i++) tmp[i+1] = vts[i];
        tmp[index] = v;
        vts = tmp;
      }
      else {
        for (int i=nVts; i>index; i--) {
          vts[i] = vts[i-1];
        }
        vts[index] = v;
      }

      nVts++;

      // Only the vertices after index have their order adjusted. v.order is left to the caller.
      for (int i=index+1; i<nVts; i++) {
        vts[i].order++;
      }
    }

    public void remove(int index){
      if (index<0 || index>=nVts) {
        Msg.err("Rank.remove(): index>=nVts: index="+index+", nVts="+nVts);
        return;
      }

      for (int i=index; i<nVts-1; i++) {
        vts[i] = vts[i+1];
        vts[i].order--;
      }
      nVts--;
    }

    /**
     * Rotates the range between from and to and rewrites order for each moved vertex. For example,
     * moving index 1 to 3 in [a,b,c,d] gives [a,c,d,b].
     */
    public void moveVertex(int from, int to){
      if (to == from) return;

      VirtualVertex old = vts[from];

      if (to>from){
        for (int i=from; i<to; i++) {
          VirtualVertex v = vts[i+1];
          vts[i] = v;
          v.order = i;
        }
      }
      else {
        for (int i=from; i>to; i--){
          VirtualVertex v = vts[i-1];
          vts[i] = v;
          v.order = i;
        }
      }
      vts[to] = old;
      old.order = to;
    }

    /**
     * True only when the flat-edge matrix says v must stay left of w. Indexes are flatIndex
     * values, which must lie within the matrix size.
     */
    public boolean keepOrder(VirtualVertex v, VirtualVertex w) {
      if (flatMatrix == null) return false;

      if (flatMatrix.get(v.flatIndex,w.flatIndex) != 0) return true;

      return false;
    }
  

  }

  /* for accessing vertices at minimium horizontal spacing */
  class MinimumSpacingIterator {
    Rank rank;
    int index;
    VirtualVertex left;
    VirtualVertex right;

    /**
     * The rank must hold at least one vertex, since vts[0] is read here.
     */
    public MinimumSpacingIterator(int r){
      rank = VirtualGraph.this.ranks[r];
      left = rank.vts[0];
      index = 1;
    }

    public boolean hasNext(){
      if (index < rank.nVts) {
        return true;
      } else {
        return false;
      }
    }

    /**
     * Returns the minimum gap before the next vertex: 0 between two virtual vertices, fXESpacing
     * when one of them is virtual, and vertexSpacing between two real vertices.
     */
    public int next(){
      int ret = 0;
      right = rank.vts[index];
      if (left.isVirtual() && right.isVirtual()) {
        ret = 0;
      } else if (left.isVirtual()) {
        ret = VirtualGraph.this.fXESpacing;
      } else if (right.isVirtual()) {
        ret = VirtualGraph.this.fXESpacing;
      } else {
        ret = VirtualGraph.this.vertexSpacing;
      }

      for (int i=0; i<left.selves.length; i++) {
        IEdge e = left.selves[i].getOriginals()[0];
        int lw = 0;
        int rw = 0;
        Rectangle2D bound = (Rectangle2D)e.getAttr("-bounds");
        if (bound != null) {
          lw = (int)(bound.getWidth()/2);
          rw = lw;
        }
        // Each self loop on the left vertex adds room for its label. For example, selfEdgeSize 40,
        // fXESpacing 5 and a label 40 wide give max(40+20, 5+20+20)=60.
        ret += Math.max(VirtualGraph.this.selfEdgeSize+rw, 
                        VirtualGraph.this.fXESpacing+lw+rw);
      }

      left = right;
      index++;

      return ret;
    }

  }

  /*========================================================================
                                DATA MEMBERS
   ========================================================================*/

  /**
   * Array of <code>VirtualVertex</code> elements.
   * Elements correspond to nodes and edges in graph separated into ranks.
   */
  private VirtualVertex[] vertices;

  /**
   * This <code>VirtualGraph</code>s name.
   */
  private String name;

  /**
   * Original <code>IGraph</code> associated with this instance.
   */
  private IGraph original;

  /**
   * Hashmap of all original <code>IEdge</code> objects associated with this 
   * <code>VirtualGraph</code>.
   */
  private Map iedgeMap = new HashMap();

  /**
   * Hashmap of all original <code>IVertex</code> objects associated with this
   * <code>VirtualGraph</code>.
   */
  private Map ivertexMap = new HashMap();

  /**
   * Current graph's virtual vertex list.
   */
  private List fVertexList = new ArrayList();
  /**
   * Keyed by vertex name, so a later vertex with the same name replaces an earlier one.
   */
  private Map  fVertexMap  = new HashMap();

  /**
   * Minimum rank in this <code>VirtualGraph</code>.
   */
  int minRank;

  /**
   * Maximum rank in this <code>VirtualGraph</code>.
   */
  int maxRank;

  /**
   * Var indicating if orientation of graph is left to right(or top to bottom)
   */
  boolean isLeftToRight = false;

  /**
   * Indicates if any 'flat' edges exist.
   */
  boolean hasFlatEdges = false;

  /**
   * Indicates if any edges have labels.
   */
  boolean hasLabel = false;

  /**
   * Indicates if any edges have head/tail labels.
   */
  boolean hasHeadTailLabel = false;

  /**
   * Number of iterations to access, in search for local minimum, before
   * quiting.
   */
  int minQuit = 8;

  /**
   * Number of iterations to perform, in search for local minimum, before
   * quiting.
   */
  int maxIter = 32;

  /**
   * Bounds of this <code>VirtualGraph</code>.
   */
  Rectangle bounds = new Rectangle(0,0,0,0);

  /**
   * Rank spacing.
   */
  int rankSpacing;

  /**
   * Vertex spacing.
   */
  int vertexSpacing;

  /**
   * Spacing for Edge segment.
   */
  int fESpacing;

  /**
   * Spacing between virtual vertex and node or 2 virtual vertices.
   */
  int fXESpacing;

  /**
   * Horizontal size reserved for self loop edges.
   */
  int selfEdgeSize;

  /**
   * Array of all <code>Rank</code> elements.
   */
  Rank[] ranks;

  /**
   * The rank separation.
   */
  double rankSep;

  /**
   * The vertex separation.
   */
  double vertexSep;

  /**
   * Size of margin.
   */
  int margin;

  /**
   * Vertex half width.
   */
  int defaultHalfWidth;

  /**
   * Vertex half height.
   */
  int defaultHalfHeight;

  int fYSPACING_XBUS;
  int fYSPACING_BUSBUS;

  int fHALFHEIGHT_VIRTUALVERTEX;
  int fXDIV_EDGES;     /* Divisor of vertex spacing to get edge spacing. */
  int fXDIV_XEDGE;     /* Divisor of vertex spacing to get xedge spacing. */

  int fXPENALTY_DEFAULT;
  int fXPENALTY_BUS;
  int fXPENALTY_CRITICAL;
  int fXPENALTY_STUB;
  int fXPENALTY_AUX;

  /*cost for long edges, number times more than typical edge*/
  double fDISTCOST;

  int fWEIGHT_DEFAULT;
  int fWEIGHT_BUS;
  int fWEIGHT_CRITICAL;
  int fWEIGHT_STUB;
  int fWEIGHT_VIRTUALFACTOR;

  int fCELL_XDIV;
  int fCELL_BASICFACTOR; /*basic cell power*/
  int fCELL_DISTFACTOR; /* give longer distances higher power*/
  int fCELL_TURNFACTOR; /* give turns higher power*/

  /**
   * One sided parallel traffic percent.
   */
  int fPTP_PERCENT;
  int fBOX_MINOVERLAP;

  /* var controlling merging of edge chain offsets */
  int fMERGE_OFFSET;

  boolean fCriticalUseInBus;
  boolean fCriticalUseOutBus;
  boolean fBidirectionalUseBus;
  int[] fCrossCounts = new int[100];

  /*========================================================================
                                CONSTRUCTORS
   ========================================================================*/

  /**
   * Creates a <code>VirtualGraph</code> from this <code>IDotGraph</code>.
   *
   * @param g graph to create from
   */
  public VirtualGraph(IDotGraph g){
    original = g;
    name = g.getName();

    /*optional attributes**************************************************/

    margin = g.getAttrInt("margin");

    rankSep = g.getAttrDouble("ranksep");
    vertexSep = g.getAttrDouble("nodesep");

    fYSPACING_BUSBUS = g.getAttrInt("yspacing_busbus");
    fYSPACING_XBUS = (int)(g.getAttrInt("yspacing_xbus") * rankSep);
    fHALFHEIGHT_VIRTUALVERTEX = (int)(g.getAttrInt("halfheight_virtualvertex") * rankSep);
    fXDIV_EDGES = g.getAttrInt("xdiv_edges");
    fXDIV_XEDGE = g.getAttrInt("xdiv_xedge");
    fXPENALTY_DEFAULT         = g.getAttrInt("xpenalty_default");
    fXPENALTY_BUS             = g.getAttrInt("xpenalty_bus");
    fXPENALTY_CRITICAL        = g.getAttrInt("xpenalty_critical");
    fXPENALTY_STUB            = g.getAttrInt("xpenalty_stub");
    fXPENALTY_AUX             = g.getAttrInt("xpenalty_aux");
    fDISTCOST                 = g.getAttrDouble("xpenalty_dist");
    fWEIGHT_DEFAULT           = g.getAttrInt("virtual_weight_default");
    fWEIGHT_BUS               = g.getAttrInt("virtual_weight_bus");
    fWEIGHT_CRITICAL          = g.getAttrInt("virtual_weight_critical");
    fWEIGHT_STUB              = g.getAttrInt("virtual_weight_stub");
    fWEIGHT_VIRTUALFACTOR     = g.getAttrInt("virtual_weightfactor");

    /* internal settings - for advanced/test use only */
    fCELL_XDIV           = g.getAttrInt("cell_xdiv");
    fCELL_BASICFACTOR    = g.getAttrInt("cell_basicfactor");
    fCELL_DISTFACTOR     = g.getAttrInt("cell_distfactor");
    fCELL_TURNFACTOR     = g.getAttrInt("cell_turnfactor");

    fPTP_PERCENT         = g.getAttrInt("ptp_percent");
    fBOX_MINOVERLAP      = g.getAttrInt("box_minoverlap");
    fMERGE_OFFSET        = g.getAttrInt("merge_offset");

    fCriticalUseInBus    = g.getAttrBool("criticaluseinbus");
    fCriticalUseOutBus   = g.getAttrBool("criticaluseoutbus");
    fBidirectionalUseBus = g.getAttrBool("bidirectionalusebus");

    // The rankdir attribute must not be null here, since equals is called on it.
    isLeftToRight = 
      (g.getAttrString("rankdir").equals("LR"));

    // Scales both search limits, never below 1. For example, mclimit 0.5 gives 4 and 16, and
    // mclimit 0.01 gives 1 and 1. A non-positive value keeps 8 and 32.
    double mclimit = g.getAttrDouble("mclimit");
    if (mclimit >0) {
      minQuit    = (int)Math.max(1,minQuit*mclimit);
      maxIter      = (int)Math.max(1,maxIter*mclimit);
    }
    minRank = g.getAttrInt("-minrank");
    maxRank = g.getAttrInt("-maxrank");


    int hw = g.getAttrInt("default_halfwidth");
    int hh = g.getAttrInt("default_halfheight");
    // Attributes are scaled by the separations and truncated. For example, nodesep 0.25 with
    // default_halfwidth 40 gives 10.
    defaultHalfWidth = (int)(vertexSep*hw);
    defaultHalfHeight = (int)(rankSep*hh);

    selfEdgeSize = defaultHalfWidth;
    rankSpacing = defaultHalfHeight * 2;
    vertexSpacing = defaultHalfWidth;
    // Integer division; for example, vertexSpacing 10 with xdiv_edges 4 gives 2. Both divisors
    // must be non-zero.
    fESpacing = vertexSpacing/fXDIV_EDGES;
    fXESpacing = vertexSpacing/fXDIV_XEDGE;

    /* create virtual vertices (and busses) for this graph and,*/
    /* recursively, for all its subgraphs.*/
    addGraph(g);


    /* original vertices sorted by name */
    SortedSet sorted = new TreeSet(new Vertex.NameComparator());
    sorted.addAll(ivertexMap.keySet());

    /* virtual vertices sorted by name */
    SortedSet vvset = new TreeSet(new VirtualVertex.NameComparator());
    vvset.addAll(ivertexMap.values());

    /* make room for the ranks of the bus vertices */
    adjustRanks(vvset);
 
    /* create stub chains between vertices and their busses */
    for (Iterator it = vvset.iterator(); it.hasNext();) {
      VirtualVertex vv = (VirtualVertex)it.next();
      
      // Runs after adjustRanks so each bus already sits one rank from its vertex, and each stub
      // chain is a single edge.
      if (vv.inBus != null) {
        createStubChain(vv.inBus,vv);
      }
      if (vv.outBus != null) {
        createStubChain(vv,vv.outBus);
      }
    }

    /* go through the original vertices by name so that edge chains */
    /* are created in a stable order */
    for (Iterator it = sorted.iterator(); it.hasNext();){
      IVertex u = (IVertex)it.next();
      
      VirtualVertex vv = (VirtualVertex)ivertexMap.get(u);
      int max = u.outSize();
      for (int i=0; i<max; i++){
        createEdgeChain(vv,u.getOut(i));
      }
    }

    /* array of vertices by name from graph */
    vertices = new VirtualVertex[fVertexList.size()];

    /* create rank array from count of vertices per rank */
    ranks = new Rank[maxRank+1];
    // Indexed directly by rank, so every rank must lie in 0..maxRank. Only ranks minRank..maxRank
    // get a vertex array.
    for (int i=0; i<=maxRank; i++) ranks[i] = new Rank();

    for (int i=0; i<fVertexList.size(); i++) {
      VirtualVertex vv = (VirtualVertex)fVertexList.get(i);
      vertices[i] = vv;
      fVertexMap.put(vv.getName(),vv);

      ranks[vv.rank].nVts++;
      if (vv.isBus()) ranks[vv.rank].isBus = true;
    }

    /* create vertices array in rank */
    for (int r=minRank; r<=maxRank; r++) {
      // Sized from the counts above. buildRanks later resets nVts and refills these arrays.
      ranks[r].vts = new VirtualVertex[ranks[r].nVts];
    }

    /* sort by name */
    Arrays.sort(vertices,new VirtualVertex.NameComparator());

    /* no longer needed */
    iedgeMap = null;
    ivertexMap = null;
    // fVertexMap is kept so getVertex still works after the build lists are dropped.
    fVertexList.clear();
  }

  /*========================================================================
                                 OPERATIONS
   ========================================================================*/

  /**
   * Builds current rank structure; attempts to
   * keep same topological order
   * as old rank structure based on edge direction using pass.
   *
   * @param pass 0=follow outs(top down), 1=follow ins(bottom up)
   */
  public void buildRanks(int pass){

    List queue = new LinkedList();
    Set visited = new HashSet();

    for (int r=minRank; r<=maxRank; r++){
      ranks[r].valid = false;
      ranks[r].nVts = 0;
    }

    for (int i=0; i<vertices.length; i++){

      VirtualVertex v = vertices[i];

      // Even passes start from vertices with no in-edges and odd passes from vertices with no
      // out-edges. Starts are taken in name order, so the result repeats for the same graph.
      if ((pass % 2) == 0 && v.ins.length!=0) continue;
      if ((pass % 2) == 1 && v.outs.length!=0) continue;

      if (visited.add(v)){
        queue.add(v);

        while (queue.size()>0){
          /* bfs */
          v = (VirtualVertex)queue.remove(0);

          buildVertex(v);

          queueNeighbours(v,visited,queue,pass);
        }
      }
    }

    // Every vertex must be reached from some start vertex. Any left over means no source or sink
    // leads to it.
    if (queue.size()!=0 || visited.size()!=vertices.length){
      Msg.err("VirtualGraph.buildRanks(): "
              +"queue.size()!=0 || visited.size()!=vertices.length: pass="
              +pass+": size="+queue.size()+", visited.size()="+visited.size()
              +", vertices.length="+vertices.length);
    }

    if (CHECK) {
      /* get remaining vertices */
      for (int i=0; i<vertices.length; i++){
        // Toggling membership leaves exactly the vertices never reached, because visited only ever
        // held vertices of the graph.
        if (!visited.remove(vertices[i])) visited.add(vertices[i]);
      }
      for (Iterator it = visited.iterator(); it.hasNext();) {
        System.err.println("VirtualGraph.buildRanks(): !visited: "+it.next());
      }
    }

    for (int r=minRank; r<=maxRank; r++){
      Rank rank = ranks[r];
      rank.valid = false;
    }
  }

  /**
   * Appends at the rank's current end. This works only because nVts was reset to 0 and vts was
   * sized from the per-rank counts made in the constructor.
   */
  private void buildVertex(VirtualVertex v){
    Rank rank = ranks[v.rank];
    int order = rank.nVts++;
    rank.vts[order] = v;
    v.order = order;
  }

  /**
   * Add neighbours
   */
  private void queueNeighbours(VirtualVertex v,
                               Set visited, List queue,
                               int pass){
    if ((pass % 2)==0){
      for (int i=0; i<v.outs.length; i++){
        VirtualEdge e = v.outs[i];
        if (visited.add(e.head)){
          queue.add(e.head);
        }
      }
    }
    else {
      for (int i=0; i<v.ins.length; i++){
        VirtualEdge e = v.ins[i];
        if (visited.add(e.tail)){
          queue.add(e.tail);
        }
      }
    }
  }


  private void addGraph(IDotGraph g){
    // A cluster's own vertex set is skipped, but its subgraphs are still walked. A vertex met
    // again in another subgraph keeps its first VirtualVertex.
    if (!g.isCluster()){

      Set vset = g.getVertexSet();
      Iterator it = vset.iterator();
      while (it.hasNext()){

        IVertex v = (IVertex)it.next();

        if (!(ivertexMap.get(v) == null)){
          continue;
        }
        VirtualVertex vv = new VirtualVertex(v,this);

        ivertexMap.put(v,vv);

        fVertexList.add(vv);

        // The threshold defaults to Integer.MAX_VALUE, so no bus is made unless the attribute is
        // set. The bus starts at the vertex's rank until adjustRanks moves it.
        if (v.inSize()>v.getAttrInt("inthreshold",Integer.MAX_VALUE)){
          int rank = v.getAttrInt("-rank",0);
          vv.inBus = VirtualVertex.newBusVertex(v,rank,this);

          fVertexList.add(vv.inBus);
        }
        if (v.outSize()>v.getAttrInt("outthreshold",Integer.MAX_VALUE)){
          int rank = v.getAttrInt("-rank",0);

          vv.outBus = VirtualVertex.newBusVertex(v,rank,this);

          fVertexList.add(vv.outBus);
        }
      }
    }

    List subs = g.getSubGraphs();
    int max = subs.size();
    for (int i=0; i<max; i++) {
      g = (IDotGraph)subs.get(i);
      addGraph(g);
    }

    return;
  }

  private void initCluster(){
  }
  /**
   * Construct edge chain of virtual vertices and edges using edge e.
   *
   * @param tail tail virtual vertex associated with tail
   * @param e original IEdge associated with tail virtual vertex
   */
  private void createEdgeChain(VirtualVertex tail, IEdge e){

    // Each original edge must be turned into a chain only once; a second call for the same edge is
    // reported but still proceeds.
    VirtualEdge ve = (VirtualEdge)iedgeMap.get(e);
    if (ve != null) {
      Msg.err("VirtualGraph.createEdgeChain(): ve==null: e="+e+": ve="+ve);
    }

    VirtualVertex head 
      = (VirtualVertex)ivertexMap.get(e.getHead());
    // A head in a cluster is not laid out, so neither is the edge, as SpanGraph leaves it out.
    if (head == null) return;

    // A self loop gets no chain. It is kept on the vertex, and the spacing iterator reserves width
    // for it.
    if (head.equals(tail)) {
      head.addSelfEdge(VirtualEdge.newSelfEdge(head,e,null,this));
    } else {

      VirtualVertex headv = head;
      VirtualVertex tailv = tail;
      boolean auxstub = false;
      // With bidirectional bus use off, an edge that has reverse edges is routed to the shared
      // in-bus. Otherwise, when critical edges may use it or e is not critical, e gets its own bus
      // vertex at the in-bus rank, joined to the head by an aux chain.
      if (head.inBus != null) {
        if (!fBidirectionalUseBus && e.findReverseEdges(null) != null) {
          auxstub = true;
          headv = head.inBus;
        } else if (fCriticalUseInBus || !e.getAttrBool("critical")) {
          headv = head;
          head = VirtualVertex.newBusVertex(
            (IVertex)head.getOriginal(),head.inBus.rank,this);
          fVertexList.add(head);
          createAuxChain(head,headv,headv.getName());
        }
      }
      // Same choice as for the head's in-bus, applied to the tail's out-bus. Here the private bus
      // is placed below the tail.
      if (tail.outBus != null) {
        if (!fBidirectionalUseBus && e.findReverseEdges(null) != null) {
          auxstub = true;
          tailv = tail.outBus;
        } else if (fCriticalUseOutBus || !e.getAttrBool("critical")) {
          tailv = tail;
          tail = VirtualVertex.newBusVertex(
            (IVertex)tail.getOriginal(),tail.outBus.rank,this);
          fVertexList.add(tail);
          createAuxChain(tailv,tail,tailv.getName());
        }
      }
      // Joins the vertices chosen above with an aux chain, while the edge chain itself still runs
      // between tail and head.
      if (auxstub) {
        createAuxChain(tailv,headv,headv.getName());
      }

      int headrank = head.getRank();
      int tailrank = tail.getRank();
      if (headrank == tailrank){
        ve = VirtualEdge.newFlatEdge(head, tail, e,this);
        iedgeMap.put(e,ve);
      }
      else {
        String label = e.getAttrString("label");
        int labelrank = -1;
        if (label != null) {
          // The label vertex goes at the midpoint rank, e.g. ranks 2 and 5 give 3. When the ranks
          // are one apart, the midpoint equals the upper rank, which the loops below never visit,
          // so no label vertex is made.
          labelrank = (headrank + tailrank)/2;
          hasLabel = true;
        }
        boolean isbus = tail.isBus() || head.isBus();
        boolean critical = e.getAttrBool("critical");

        if (headrank > tailrank){ /* down graph*/
          ve = tail.findOutChain(head);
          // An existing chain from tail to head is reused, with e merged into it, either when e is
          // unlabelled and spans one rank, or when it is not critical and not a bus edge under
          // bidirectional bus use.
          if (
            ((label == null && Math.abs(headrank - tailrank)==1)
             || (!critical && (!fBidirectionalUseBus || !isbus)))
            && ve != null) {

            ve.mergeChain(e);
            if (USE_MERGE) expandMergedChainWidth(ve);
            iedgeMap.put(e,ve);
          } else {
            tailv = tail;
            // A chain found above but not merged into stays apart from the new one.
            ve = null;
            // Creates one vertex per rank below the tail, ending at head. Each new segment is
            // linked to the previous one through ve, and e maps to the first segment, the one
            // leaving tail.
            for (int r = tailrank+1; r<=headrank;r++){
              if (r == headrank) {
                headv = head; /*end of chain*/
              } else if (r == labelrank) {
                headv = new VirtualVertex(r,label,e,this);
              } else {
                headv = new VirtualVertex(r,e,this);
              }

              if (r != headrank) fVertexList.add(headv);

              ve = isbus ? VirtualEdge.newBusEdge(headv,tailv,e,ve,this)
                : VirtualEdge.newEdge(headv,tailv,e,ve,this);

              if (tailv.equals(tail)){
                iedgeMap.put(e,ve);
              }
              tailv = headv;
            }
          }
        }
        else { /* up graph*/
          
          // An upward edge is built as a chain running from head down to tail, so every chain runs
          // toward higher ranks. Merging therefore looks for an existing chain out of head.
          if (
            (label == null && Math.abs(headrank - tailrank)==1) 
            || (!critical && (!fBidirectionalUseBus || !isbus))) {          
            ve = head.findOutChain(tail);
            if (ve != null) {
              ve.mergeChain(e);
              if (USE_MERGE) expandMergedChainWidth(ve);
              iedgeMap.put(e,ve);
              return;
            }
          }
          /* create virtual vertices and edges*/
          tailv = head;
          // tailv advances to the vertex just made, so each segment starts where the last ended. e
          // maps to the segment leaving head.
          for (int r = headrank+1; r<=tailrank;r++,tailv = headv){
            if (r == tailrank) {
              headv = tail; /*end of chain*/
            } else if (r == labelrank) {
              headv = new VirtualVertex(r,label,e,this);
            } else {
              headv = new VirtualVertex(r,e,this);
            }
            if (r != tailrank) fVertexList.add(headv);
            ve = isbus ? VirtualEdge.newBusEdge(headv,tailv,e,ve,this)
              : VirtualEdge.newEdge(headv,tailv,e,ve,this);

            if (tailv.equals(head)) iedgeMap.put(e,ve);
          }
        }
      }
    }
  }

  /**
   * Rewinds to the first segment, then pads every interior vertex of the chain by fMERGE_OFFSET.
   * The final head is not padded. Each merge adds the offset again, so k merged edges widen the
   * chain by k*fMERGE_OFFSET.
   */
  private void expandMergedChainWidth(VirtualEdge e) {
    while (e.prev != null) e = e.prev;
    while (e.next != null) {
      e.head.padding += fMERGE_OFFSET;
      e = e.next;
    }
  }

  /**
   * Creates stub chain of virtual vertices and edges from tail to head.
   *
   * @param tail tail virtual vertex of the chain
   * @param head head virtual vertex of the chain
   */
  private void createStubChain(VirtualVertex tail, VirtualVertex head){

    /* assert: tail != null; */
    /* assert: head != null; */

    VirtualEdge ve = null;
    // Ranks strictly between tail and head get unnamed virtual vertices. If head.rank is not above
    // tail.rank, no edge is created.
    for (int r = tail.rank+1; r<=head.rank;r++){
      VirtualVertex v;

      if (r == head.rank) {
        v = head; /* end of chain*/
      } else {
        v = new VirtualVertex(r,null,this);
        fVertexList.add(v);
      }

	    ve = VirtualEdge.newStubEdge(v,tail,ve,this);
      tail = v;
    }
  }

  /**
   * Creates aux edge chain of aux virtual vertices and edges from tail
   * to head.
   *
   * @param tail tail virtual vertex of the chain
   * @param head head virtual vertex of the chain
   * @param name name used for the aux vertices
   */
  private void createAuxChain(VirtualVertex tail, VirtualVertex head, 
                              String name){

    /* assert: tail != null; */
    /* assert: head != null; */

    VirtualEdge ve = null;
    // Same as createStubChain, but the inner vertices are aux vertices named after `name`, so
    // removeAux can later drop the whole chain.
    for (int r = tail.rank+1; r<=head.rank;r++){
      VirtualVertex v;
      if (r == head.rank) {
        v = head; /* end of chain*/
      } else {
        v = VirtualVertex.newAuxVertex(name,r,this);
        fVertexList.add(v);
      }

	    ve = VirtualEdge.newAuxEdge(v,tail,ve,this);
      tail = v;
    }
  }

  /**
   * Remove all auxilary vertices and aux edges.
   */
  public void removeAux(){

    fVertexList.clear();
    fVertexMap.clear();

    int ne = 0;
    int nv = 0;
    for (int r=minRank; r<=maxRank; r++){
      Rank rank = ranks[r];
      rank.valid = false; /* invalidate any cache*/

      // i and max are adjusted in the body when a vertex is removed from the rank.
      for (int i=0,max=rank.nVts; i>=0 && i<max; i++){
        VirtualVertex v = rank.vts[i];

        for (int k=0,maxe=v.outs.length; k<maxe; k++){
          VirtualEdge e = v.outs[k];

          if (e.isAux()){
            e.tail.removeOut(e);
            e.head.removeIn(e);
            // Steps back on the assumption that removeOut/removeIn dropped e from the array being
            // walked, so the next edge now sits at k.
            k--;maxe--;
            ne++;
          }
        }
        for (int k=0,maxe=v.ins.length; k<maxe; k++){
          VirtualEdge e = v.ins[k];

          if (e.isAux()){
            e.tail.removeOut(e);
            e.head.removeIn(e);
            k--;maxe--;
            ne++;
          }
        }
        if (v.isAux()){
          rank.remove(i);
          // Rank.remove shifted the following vertices left and decremented their order, so slot i
          // must be read again.
          i--;max--;
          nv++;
        }
        else {
          fVertexList.add(v);
        }
      }
    }

    if (VERBOSE) System.err.println("VirtualGraph.removeAux(): removed "+ne+" edges, "+nv+" vertices");

    // Rebuilt from the surviving vertices in rank order, then re-sorted by name so later passes
    // visit vertices in a stable order.
    vertices = new VirtualVertex[fVertexList.size()];
    for (int i=0; i<fVertexList.size(); i++){
      VirtualVertex v = (VirtualVertex)fVertexList.get(i);
      vertices[i] = v;
      fVertexMap.put(v.getName(),v);
    }

    Arrays.sort(vertices,new VirtualVertex.NameComparator());
  }

  /**
   * Returns chain list of all tail VirtualEdges.
   */
  public List getChainList(){
    // Only segments with no predecessor start a chain, so each chain is listed once.
    List ret = new ArrayList(vertices.length);
    for (int i=0; i<vertices.length; i++){
      VirtualEdge[] outs = vertices[i].outs; 
      for (int k=0;k<outs.length;k++){
        VirtualEdge e = outs[k];
        if (e.prev == null) ret.add(new VirtualChain(e));
      }
    }
    return ret;
  }

  /**
   * Each vertex with an in-bus first shifts itself and every vertex at its rank or below down by
   * one rank. Its in-bus, which was created at the vertex's rank, is then moved back up one, so
   * the bus sits alone exactly one rank above. For example, with v and its in-bus at 3,
   * incrRank(3) moves both to 4 and the bus returns to 3. An out-bus instead shifts only ranks
   * below v and then moves the bus to v.rank+1. Vertices are taken in name order, and each shift
   * changes the ranks read for later vertices.
   */
  private void adjustRanks(SortedSet sorted){
    for (Iterator it = sorted.iterator(); it.hasNext();){
      VirtualVertex v = (VirtualVertex)it.next();
      if (v.inBus != null){
        incrRank(v.rank);
        v.inBus.rank--;
      }
      if (v.outBus != null){
        incrRank(v.rank+1);
        v.outBus.rank++;
        // The bus of a vertex on the last rank opens a new last rank.
        if (v.outBus.rank>maxRank) maxRank = v.outBus.rank;
      }
    }
  }

  /**
   * Walks fVertexList, so only vertices already added there are shifted. maxRank grows with the
   * shift, but minRank is left unchanged.
   */
  private void incrRank(int rank){
    for (int i=0,max=fVertexList.size(); i<max; i++){
      VirtualVertex v = (VirtualVertex)fVertexList.get(i);
      if (v.rank >= rank) {
        v.rank++;
        if (v.rank>maxRank) maxRank = v.rank;
      }
    }
  }

  /*========================================================================
                                  ACCESSING
   ========================================================================*/

  /**
   * returns name 
   */
  public String getName(){
    return name;
  }

  /**
   * returns original 
   */
  public IGraph getOriginal(){
    return original;
  }

  /**
   * Returns <code>VirtualVertex</code> associated with <code>name</code>.
   *
   * @param name name of desired virtual vertex
   * 
   * @return virtual vertex associated with name
   */
  public VirtualVertex getVertex(String name){
    return (VirtualVertex)fVertexMap.get(name);
  }

  /**
   * returns vertices 
   */
  public VirtualVertex[] getVertices(){
    return vertices;
  }

  /**
   * sets minimum rank for this <code>VirtualGraph</code>.
   *
   * @param min minimum rank at which this <code>VirtualGraph</code> is
   * to be initiated
   */
  public void setMinRank(int min){
    minRank = min;
  }

  /**
   * sets maximum rank for this <code>VirtualGraph</code>.
   *
   * @param max maximum rank at which this <code>VirtualGraph</code> is
   * to be rendered
   */
  public void setMaxRank(int max){
    maxRank = max;
  }

  /**
   * Returns height of this <code>VirtualGraph</code>.
   *
   * @return height of bounds of this <code>VirtualGraph</code>
   */
  public int getHeight(){
    return bounds.height;
  }

  /**
   * Returns width of this <code>VirtualGraph</code>.
   *
   * @return width of bounds of this <code>VirtualGraph</code>
   */
  public int getWidth(){
    return bounds.width;
  }

  /**
   * Returns bounds of this <code>VirtualGraph</code>.
   *
   * @return bounds of this <code>VirtualGraph</code>
   */
  public Rectangle getBounds(){
    return bounds;
  }

  /**
   * returns rank separation
   */
  public double getRankSep(){ return rankSep; }

  /**
   * returns vertex separation
   */
  public double getVertexSep(){ return vertexSep; }

  /**
   * returns margin
   */
  public int getMargin(){ return margin; }

  /**
   * returns default half width
   */
  public int getDefaultHalfWidth(){ return defaultHalfWidth; }

  /**
   * returns default half height
   */
  public int getDefaultHalfHeight(){ return defaultHalfHeight; }

  public int getRankSpacing(){ return rankSpacing; }

  public int getVertexSpacing(){ return vertexSpacing; }

  public int getESpacing(){ return fESpacing; }

  public int getXESpacing(){ return fXESpacing; }

  public int getSelfEdgeSize(){ return selfEdgeSize; }

  public boolean hasLabel(){ return hasLabel; }

  public boolean hasHeadTailLabel(){ return hasHeadTailLabel; }

  /**
   * @param w new width
   */
  public void setWidth(int w){ bounds.width = w; }

  /**
   * @param h new height
   */
  public void setHeight(int h){ bounds.height = h; }

  /**
   * Nulls data in preparation for object to be deleted.
   */
  public void clear(){
    original = null;
    vertices = null;
  }

  public String toString(){
    StringBuffer ret = new StringBuffer("### VirtualGraph: "+name+" {\n");
    for (int i=0; i<vertices.length; i++) {
      VirtualVertex v = vertices[i];
      ret.append("  "+v+"\n");
    }
    ret.append("\n");
    for (int i=0; i<vertices.length; i++) {
      VirtualVertex v = vertices[i];
      for (int en=0; en<v.outs.length; en++) {
        VirtualEdge e = v.outs[en];

        ret.append("  "+e+"\n");
      }
    }
    ret.append("\n");

    return ret.toString();
  }

  /*========================================================================
                                UTILITIES
   ========================================================================*/

  /**
   * updateBoundBox
   */
  public void updateBoundBox(int x, int y, int w, int h){

    // Bounds start at the origin, so x and y never rise above 0. A negative origin is reported as
    // a warning.
    if (x < bounds.x) bounds.x = x;
    if (y < bounds.y) bounds.y = y;

    if (x+w > bounds.x+bounds.width) bounds.width= x+w-bounds.x;
    if (y+h > bounds.y+bounds.height) bounds.height= y+h-bounds.y;

    if (bounds.x<0 || bounds.y<0) {
      Msg.warn("VirtualGraph.updateBoundBox(): negative bound: x="+bounds.x
               +", y"+bounds.y+", width="+bounds.width+", height="+bounds.height);
    }
  }
  /**
   * updateBoundBox
   */
  public void updateBoundBox(Rectangle r){
    updateBoundBox(r.x,r.y,r.width,r.height);
  }

  /*========================================================================
                               OPTIMIZING
   ========================================================================*/

  public void saveOrder(){
    for (int r=minRank; r<=maxRank; r++){
      Rank rank = ranks[r];
      for (int i=0; i<rank.nVts; i++){
        VirtualVertex v = rank.vts[i];
        v.savedOrder = v.order;
        v.savex = v.x;
      }
    }
  }

  public void restoreOrder(){
    for (int r=minRank; r<=maxRank; r++){
      Rank rank = ranks[r];

      for (int i=0; i<rank.nVts; i++){
        VirtualVertex v = rank.vts[i];
        v.order = v.savedOrder;
        v.x = v.savex;
      }

      rank.valid = false;

      // Restoring order values alone would leave vts unsorted, so the array is re-sorted to make
      // position match order again.
      Arrays.sort(rank.vts,0,rank.nVts,new VirtualVertex.OrderComparator());
    }
  }

  public void resetCost(){
    for (int r=minRank; r<=maxRank; r++){
      Rank rank = ranks[r];
      rank.valid = false;
    }
  }

  private int localCost(VirtualVertex v, boolean tobottom){
    int cost=0;

    VirtualEdge[] edges;
    if (tobottom){
      edges = v.outs;
    }
    else {
      edges = v.ins;
    }

    for (int i=0; i<edges.length; i++){
      VirtualEdge e = edges[i];
      for (int j=i+1; j<edges.length; j++){
        VirtualEdge f = edges[j];

        if (tobottom){
          // Two edges through ports of the same vertex cross when their neighbours' order and
          // their port offsets disagree in sign. For example, e to order 2 at dx -5 and f to order
          // 1 at dx +5 give (1-2)*(10) < 0, costing e.xPenalty*f.xPenalty, e.g. 2*3=6.
          if ((f.head.order - e.head.order) * (f.tailPort.dx - e.tailPort.dx) < 0){
            cost += e.xPenalty * f.xPenalty;
          }
        }
        else {
          if ((f.tail.order - e.tail.order) * (f.headPort.dx - e.headPort.dx) < 0){
            cost += e.xPenalty * f.xPenalty;
          }
        }
      }
    }
    return cost;
  }

  /**
   * Returns cost for current ordering between rank r and rank r+1 and
   * caches it in rank r.
   */
  private int rankCost(int r){
    Rank rank = ranks[r];
    VirtualVertex[] vts = rank.vts;

    /* Compute cost (= number of edge crossings) between these two levels. */

    int[] counts = new int[ranks[r+1].nVts];
    int cost = 0;
    int max = 0;

    // Walks rank r left to right. counts[k] holds the penalties of earlier edges whose head is at
    // order k. An edge from v to order h crosses each earlier edge with a head right of h, adding
    // counts*xPenalty. For example, u→2 (penalty 1) then v→0 (penalty 2) adds 1*2=2. While max is
    // 0, no earlier head lies right of any order, so the scan is skipped.
    for (int vn=0,maxv=rank.nVts; vn<maxv; vn++){
      VirtualVertex v = vts[vn];

      if (max>0){
        for (int i=0,max2=v.outs.length; i<max2; i++){
          VirtualEdge e = v.outs[i];

          for (int order=e.head.order+1; order<=max; order++){
            cost += counts[order] * e.xPenalty;
          }
        }
      }
      for (int i=0,max2=v.outs.length; i<max2; i++){
        VirtualEdge e = v.outs[i];
        int order = e.head.order;
        if (order > max) max = order;
        counts[order] += e.xPenalty;
      }
    }

    // crossCost keeps only the between-rank crossings. totalCost also adds the port costs of both
    // ranks, so ranks[r+1]'s ports are counted again when rank r+1 is costed against r+2.
    rank.crossCost = cost;

    /* Add local port crossing costs of both ranks. */
    for (int i=0; i<rank.nVts; i++){
      VirtualVertex v = vts[i];
      if (v.hasPort) cost += localCost(v,true);
    }
    for (int i=0; i<counts.length; i++){
      VirtualVertex v = ranks[r+1].vts[i];
      if (v.hasPort) cost += localCost(v,false);
    }

    rank.totalCost = cost;
    rank.valid = true;

    return cost;
  }

  private void print(int[] counts){
    for (int i=0; i<counts.length; i++){
      System.err.print("  "+i+"="+counts[i]);
    }
    System.err.println("");
  }

  /**
   * Returns Total cost for current ordering of vertices and 
   * caches the updated costs in the ranks.
   *
   * @return total cost for current ordering of vertices
   */
  public int totalCost(){
    int crosscost = 0;
    int totalcost = 0;

    // Stops before maxRank because each rank's cost covers the pair r and r+1. Only ranks whose
    // cache was invalidated are recomputed.
    for (int r=minRank; r<maxRank; r++){
      Rank rank = ranks[r];

      if (!rank.valid){
        rankCost(r);
      }
      crosscost += rank.crossCost;
      totalcost += rank.totalCost;
    }

    return totalcost;
  }

  /**
   * Breaks cycles of flat edges by merging edges into reverse edges
   * or reversing them.
   */
  public void breakFlatCycles(){
    // The matrix is sized by the rank's vertex count and is allocated only for ranks with at least
    // one flat edge. In other ranks flatMatrix stays as it was. Its indexes are the flatIndex
    // values, set here to the vertices' positions and kept when the rank is reordered.
    for (int r=minRank; r<=maxRank; r++){
      boolean hasFlat = false;

      Rank rank = ranks[r];

      for (int i=0; i<rank.nVts; i++){
        VirtualVertex v = rank.vts[i];
        v.flatIndex = i;
        if (v.flatOuts.length>0){
          if (!hasFlat) {
            rank.flatMatrix = new AdjacencyMatrix(rank.nVts,rank.nVts);
            hasFlat = true;
          }
        }
      }

      if (hasFlat){
        hasFlatEdges = true;
        Set visited = new HashSet();
        Set ancestors = new HashSet();

        for (int i=0; i<rank.nVts; i++){
          VirtualVertex v = rank.vts[i];

          if (visited.add(v) && v.flatOuts.length>0){
            breakFlatCycles(v,visited,ancestors,rank.flatMatrix);
          }
        }
      }
    }
  }

  private void breakFlatCycles(VirtualVertex v, Set visited, Set ancestors, 
                               AdjacencyMatrix matrix){

    // Depth-first search over flat edges. `ancestors` holds only the current path, so an edge to a
    // vertex on it closes a cycle. `visited` keeps each vertex from being searched twice within
    // the rank.
    ancestors.add(v);

    for (int i=0,max=v.flatOuts.length; i<max; i++){
      VirtualEdge e = v.flatOuts[i];

      int headindex = e.head.flatIndex;
      int tailindex = e.tail.flatIndex;

      if (headindex >= matrix.nRows){
        Msg.err("VirtualGraph.breakFlatCycles(VirtualVertex): headindex>=matrix.nRows: e="+e);
      }
      if (tailindex >= matrix.nCols){
        Msg.err("VirtualGraph.breakFlatCycles(VirtualVertex): tailindex>=matrix.nCols: e="+e);
      }

      // matrix[a][b]=1 records that a should stay left of b, as read by Rank.keepOrder. A
      // cycle-closing edge is therefore recorded head before tail, matching the direction it will
      // have after being merged into its reverse edge or reversed.
      if (ancestors.contains(e.head)){
        /* edge closes a cycle. */

        matrix.set(headindex,tailindex,1);

        VirtualEdge rev = e.findReverseFlatEdge();

        if (rev != null){
          /* merge this edge into the reverse edge */
          rev.merge(e);
        }
        else {
          /* break cycle by reversing edge. */
          e.reverse();
        }

        // Steps back so the same slot is read again. This relies on merge or reverse having taken
        // e out of v.flatOuts.
        i--; max--;
      }
      else {
        /* add current edge to partial order matrix */
        matrix.set(tailindex,headindex,1);

        if (visited.add(e.head)) breakFlatCycles(e.head,visited,ancestors,matrix);
      }
    }

    ancestors.remove(v);
  }


  /**
   * For each level of graph, turn partial topological ordering of
   * graph by flats edges into a complete order.
   */
  public void initFlatOrder(){
    if (!hasFlatEdges){
      return;
    }

    for (int r=minRank; r<=maxRank; r++){

      Rank rank = ranks[r];

      /* collect this rank's vertices in flat order */
      Set visited = new HashSet();
      List tmp = new ArrayList();
      for (int i=0; i<rank.nVts; i++){

        VirtualVertex v = rank.vts[i];

        // Vertices without flat edges keep their relative order. Each flat component is appended
        // depth-first from a vertex with no flat in-edges, each vertex after the tails of all its
        // flat in-edges. A mismatch in count means some vertex was never reached and is reported.
        if (v.flatIns.length==0 && v.flatOuts.length==0){
          tmp.add(v);
        }
        else if (v.flatIns.length==0 && visited.add(v)){
          initFlatOrder(v,visited,tmp);
        }
      }

      if (tmp.size() != rank.nVts){
        Msg.err("VirtualGraph.initFlatOrder(): tmp.size()!=rank.nVts: rank="
                +r+": tmp.size()="+tmp.size()+": rank.nVts="+rank.nVts);
      }

      /* copy tmp into rank.vts array */
      for (int i=0; i<rank.nVts; i++){
        VirtualVertex v = (VirtualVertex)tmp.get(i);
        rank.vts[i] = v;
        v.order = i;
      }
    }
  }
  private void initFlatOrder(VirtualVertex v, Set visited,List ret) {
    ret.add(v);

    VirtualEdge e = null;

    for (int i=0,max=v.flatOuts.length; i<max; i++){
      e = v.flatOuts[i];
      // A head follows only once the tails of all its flat in-edges are placed.
      boolean ready = true;
      for (int k=0; k<e.getHead().flatIns.length; k++){
        if (!visited.contains(e.getHead().flatIns[k].tail)) ready = false;
      }
      if (ready && visited.add(e.getHead())){
        initFlatOrder(e.getHead(),visited,ret);
      }
    }
  }

  public void debugPrintRanks(){
    StringBuffer buf = new StringBuffer();
    for (int r=minRank; r<=maxRank; r++){
      Rank rank = ranks[r];
      
      buf.append("# r="+r);
      for (int i=0; i<rank.nVts; i++){
        VirtualVertex v = rank.vts[i];

        buf.append("\n\t"+v.toString());
      }
      buf.append("\n");
    }
    System.err.print(buf.toString());
  }

  public void plotMinCross(){
    StringBuffer ret = new StringBuffer("\ndigraph mincross {\n");

    for (int r=minRank; r<=maxRank; r++){
      Rank rank = ranks[r];
      ret.append("    subgraph cluster_"+r+" { style=invis; rank=same;\n");
      for (int i=rank.nVts-1; i>=0; i--){
        VirtualVertex v = rank.vts[i];

           ret.append("\t\""+v.getName()+"\" [ label=\""+v.getName()+"(o="+v.order+")\"");
          if (v.getName().startsWith("$")) {
            ret.append("];\n");
          } else {
            ret.append(",style=filled,fillcolor=gray75];\n");
          }
      }
      ret.append("    }\n");
    }

    for (int i=0; i<vertices.length; i++){
      VirtualVertex v = vertices[i];

      for (int j=0; j<v.outs.length; j++){
        VirtualEdge e = v.outs[j];
        ret.append("\t\""+e.tail.getName()+"\"->\""+e.head.getName()+"\"");
        ret.append(" [xpenalty="+e.xPenalty+"]");
        ret.append(";\n");
      }

      for (int j=0; j<v.flatOuts.length; j++){
        VirtualEdge e = v.flatOuts[j];

        ret.append("\t\""+e.tail.getName()+"\"->\""+e.head.getName()+"\";\n");
      }
    }
    ret.append("}\n");

    System.err.println(ret.toString());
  }

  /**
   * Compute static crossing cost once for one rank relationship and save.
   *
   * @return total cost for all rank relationships from current order
   */
  public int staticCost(){
    int total = 0;

    for (int r=minRank; r<maxRank; r++){
      total += staticRankCost(r);
      ranks[r].valid = true;
    }

    return total;
  }

  /**
   * NOTE: Clients should use staticCost() unless they really want to know only
   * one cost.
   *
   * @return single cost for one rank relationship from current order
   * @see #staticCost
   */
  public int staticRankCost(int r){
    // Fills v.crossCost[k] for each vertex v of rank r. The value is the summed xPenalty of edges
    // from the other vertices of r that an edge from v to order k of rank r+1 would cross.
    // ranktotal sums these entries over all vertices and orders. It is not the count of crossings
    // in the current layout. Head orders are used as indexes, so order must match array position
    // in rank r+1.
    int ranktotal = 0;

    Rank rank = ranks[r];
    Rank nextRank = ranks[r+1];

    // The shared buffer is reallocated only when the next rank is larger; otherwise it is zeroed
    // for reuse.
    if (fCrossCounts.length < nextRank.nVts) {
      fCrossCounts = new int[nextRank.nVts];
    } else {
      Arrays.fill(fCrossCounts,0);
    }

    int max = 0;

    /* TOP DOWN */
    for (int tn=0,maxv=rank.nVts; tn<maxv; tn++){
      VirtualVertex v = rank.vts[tn];

      if (v.crossCost == null || v.crossCost.length < nextRank.nVts) {
        v.crossCost = new int[nextRank.nVts];
      } else {
        Arrays.fill(v.crossCost,0);
      }

      // Top-down pass: fCrossCounts holds the penalties of edges from vertices left of v, indexed
      // by head order. An edge from v to `order` crosses every such edge whose head lies at
      // order+1..max. For example, with a→2 (penalty 1) counted first, the next vertex b gets
      // crossCost[0]=1 and crossCost[1]=1. Orders at or beyond max stay 0 from this pass.
      for (int order=0; order<max; order++) {
        int cost = 0;
        for (int i=order+1; i<=max; i++){
          cost += fCrossCounts[i];
        }

        /* save segment crossing cost for vertex */
        v.crossCost[order] = cost;

        /*total cost/rank*/
        ranktotal += cost;
      }

      /* add this vertex's out edges to the counts */
      for (int i=0,max2=v.outs.length; i<max2; i++){
        VirtualEdge e = v.outs[i];
        int order = e.head.order;
        if (order > max) max = order;
        fCrossCounts[order] += e.xPenalty;
      }
    }

    /* BOTTOM UP */
    int min = nextRank.nVts-1;

    Arrays.fill(fCrossCounts,0);
    // Bottom-up pass mirrors the top-down one from the right end of the rank. It adds the
    // penalties of edges from vertices right of v whose heads lie left of `order`. It adds to the
    // top-down values instead of replacing them, which is why the top-down pass had to clear
    // crossCost first.
    for (int cn = rank.nVts-1; cn>=0; cn--) {
      VirtualVertex v = rank.vts[cn];

      for (int order=min+1; order<nextRank.nVts; order++) {
        int cost = 0;
        for (int i=min; i<order; i++){
          cost += fCrossCounts[i];
        }

        /* save segment crossing cost for vertex */
        v.crossCost[order] += cost;

        /*total cost/rank*/
        ranktotal += cost;
      }

      /* add this vertex's out edges to the counts */
      for (int i=0,max2=v.outs.length; i<max2; i++){
        VirtualEdge e = v.outs[i];
        int order = e.head.order;
        if (order < min) min = order;
        fCrossCounts[order] += e.xPenalty;
      }
    }

    return ranktotal;
  }

  /**
   * Only removes segment path costs from src before to after this segment.
   */
  public void rankCostRemoveEdge(VirtualEdge segment) {
    // Undoes one segment's share of the staticRankCost values in the tail's rank. Vertices left of
    // the tail lose the penalty for head orders right of the segment's head, and vertices right of
    // it lose it for orders left of the head. For example, with the tail at order 1, the head at
    // order 2 and 4 vertices below, vertex 0 loses it at order 3, and vertices 2 and up lose it at
    // orders 0 and 1. Both orders must still be those used when the costs were computed.
    int r = segment.tail.rank;
    int torder = segment.tail.order;
    int horder = segment.head.order;
    int xpenalty = segment.xPenalty;

    Rank rank = ranks[r];
    Rank nextRank = ranks[r+1];

    /* remove this edges cost for vertices before tail */
    for (int tn = 0; tn<torder; tn++) {

      VirtualVertex v = rank.vts[tn];

      /* remove this edge's cost for ports after head vertex */
      for (int hn = horder+1; hn<nextRank.nVts; hn++) {
        v.crossCost[hn] -= xpenalty;
        if (CHECK && v.crossCost[hn]<0) Msg.err("VirtualGraph.rankCostRemoveEdge(): crossCost<0: tn="+tn+", hn="+hn+", cost="+v.crossCost[hn]+", v="+v.getName()+"\n\te="+segment);
      }
    }

    /* remove this edges cost for vertices after tail */
    for (int tn = torder+1; tn<rank.nVts; tn++) {

      VirtualVertex v = rank.vts[tn];

      /* remove this edge's cost it crosses each port before head vertex */
      for (int hn = 0; hn<horder; hn++) {
        v.crossCost[hn] -= xpenalty;
        if (CHECK && v.crossCost[hn]<0) Msg.err("VirtualGraph.rankCostRemoveEdge(): crossCost<0: tn="+tn+", hn="+hn+", cost="+v.crossCost[hn]+", v="+v.getName()+"\n\te="+segment);
      }
    }
  }

  /**
   * Recomputing overwrites the per-vertex costs, so after this call they hold fresh values
   * whatever the result. The break leaves only the current rank.
   */
  boolean checkCrossCosts(){
    for (int r=minRank; r<maxRank; r++){
      ranks[r].saveCrossCost();
    }

    for (int r=minRank; r<maxRank; r++){
      staticRankCost(r);
    }

    boolean ok = true;
    for (int r=minRank; r<maxRank; r++){
      Rank rank = ranks[r];

      for (int i=0; i<rank.nVts; i++){
        if (!rank.vts[i].checkSavedCrossCost()){
          ok = false;
          break;
        }
      }
    }

    return ok;
  }

  public void sanityCheck(){
    int nerr = 0;
    for (int r=minRank; r<=maxRank; r++){
      Rank rank = ranks[r];

      VirtualVertex prev = null;
      for (int i=0; i<rank.nVts; i++){
        VirtualVertex v = rank.vts[i];
        String err = "";
        if (v.order != i){
          err += ": incorrect order ";
        }

        // Checks that array position equals order and that x strictly increases along each rank.
        if (prev!=null && v.x <= prev.x){
          err += ": expected x>prev.x:"
            +"\n\tprev="+prev;
        }
        prev = v;

        if (err.length()>0){
          nerr++;
          Msg.err("VirtualGraph.sanityCheck(): rank="+r+", i="+i+err+"\n\tv="+v);
        }
      }
    }
    if (VERBOSE) System.err.println("VirtualGraph.sanityCheck(): "+nerr+" errors.");
  }

  private void printMinCross(){
    System.err.println("\n### MinCross result:\n\t"+totalCost());
    for (int r=minRank; r<=maxRank; r++){
      Rank rank = ranks[r];
      System.err.println("\n### r="+r+", crossCost="+rank.crossCost+", totalCost="+rank.totalCost);
      for (int i=0; i<rank.nVts; i++){
        VirtualVertex v = rank.vts[i];
        // The median is printed shifted right by 8 bits, that is, divided by 256.
        System.err.println("\t"+v.getName()+" (order="+v.order+", median="+(v.median>>8)+")");
      }
    }
  }

  public void checkOrder(String m){
    int nerr = 0;
    for (int r=minRank; r<=maxRank; r++){
      Rank rank = ranks[r];

      for (int i=0; i<rank.nVts; i++){
        if (rank.vts[i].order != i) {
          nerr++;
          Msg.err(m+": order!=i"+": r="+r+", v="+rank.vts[i].getName()
                  +", nVts="+rank.nVts
                  +", i="+i+", order="+rank.vts[i].order);
        }
      }
    }
    if (VERBOSE) System.err.println("VirtualGraph.checkOrder: "+m+", "+nerr+" errors\n");
  }

}

/*
 * Reduces edge crossings in a ranked virtual graph by rerouting long edge chains whose far end is
 * a bus vertex, using A* search over a grid model of the layout. createMap lays each rank out as a
 * row of alternating space and vertex cells. reRoute runs passes over the vertex and bus cells.
 * For each eligible chain, eraseTrail prices the chain from rankCost tables and blanks its cells,
 * aStar searches row by row with crossAfter as step cost, and routePath either installs a cheaper
 * path, moving vertices within their ranks, or restores the saved cells. The map, curChain,
 * ignoreSet and markCounter are shared, so each erase, route and install-or-restore must finish
 * before the next chain starts.
 */
package sf.jzgraph.dot.impl;

import java.util.HashSet;
import java.util.Set;

import sf.blacksun.util.Msg;
import sf.blacksun.util.SystemWatch;

/**
   This attempts to find better edge paths by using A* search.
   Each rank is mapped to a row of cells alternating between
   space cells and vertex cells.
 */
public class Untangle
{
//-------- Constants
  private static final String NAME="Untangle";
  private static final boolean DEBUG=false;
  /**
   * Any value above zero makes reRoute time each pass and print improvement counts to standard
   * error.
   */
  private static final int VERBOSE=1;

/**   Cost of a cell if no crossing determined.
   This is the minimum penalty to keep a line going in the
   same direction.
 */
  private static final int BASICFACTOR=1;

//-------- Variables
  VirtualGraph graph;
  /**
   * Indexed by rank minus minRank, then by column. A rank with n vertices gets 2n+1 cells, with
   * the vertex of order o at column 2o+1 and spaces at the even columns, so rows can differ in
   * length.
   */
  Cell theMap[][];			// [rown][coln]
  /**
   * Incremented once per aStar call; a cell whose mark differs from it holds stale data from an
   * earlier search, which is why no per-cell reset is needed between searches.
   */
  int markCounter;
  /**
   * Count of routes installed in the current pass; reRoute stops as soon as a pass ends with zero.
   */
  int nImproved;
  /**
   * Chains whose first segment is here are skipped in later passes: those spanning two ranks or
   * fewer, those already at minimum cost, and those whose rerouted cost is no more than the path's
   * cell count.
   */
  Set ignoreSet;			// set of chain head edges to ignore
  /**
   * Reused by every search; aStar resets it before seeding the source cell.
   */
  private CellHeap openQueue;
  private int minRank, maxRank, maxCol;
  Stat stat;				// applies to a single A-star

  //  intermediate results
  private int crossCounts[];		// [col]; count of terminal lines
  /**
   * Filled by eraseTrail with the chain segment whose tail lies in each map row, so expandDown and
   * expandUp can find the segment placed between two rows.
   */
  private VirtualEdge curChain[];	// [Rank]

//-------- Inner classes

/**   Basic matrix cell element.
   Memory is allocated for all cells, then the important
   attributes are re-assigned during modeling.
 */
  private final class Cell
    {
      //----- constants
      private static final String NAME="Cell";
      /**
       * Numeric order matters: tests of type>=ERASED treat ERASED, VERTEX, VIRTUAL and BUS cells
       * as vertex columns, and SPACE as a gap.
       */
      public static final int SPACE=0;
      public static final int ERASED=2;
      public static final int VERTEX=3;
      public static final int VIRTUAL=4;
      public static final int BUS=5;
      //----- variables
/** The vertex occupying this cell.
 */
      VirtualVertex vertex;

/** The type of this cell.
 */
      int type;

/** The row#, coln# of this cell, starting from 0.
 */
      int rown, coln;

/** Generation marker to compare against markCounter.
 */
      int mark;
      /**
       * Filled lazily by rankCost for vertex cells: entry k is the xPenalty-weighted number of
       * crossings a line from this vertex to the vertex of order k in the next rank would make
       * with the out edges of the other vertices in this rank.
       */
      int crossCost[];

      /* -----------------
         Variables for A-star search:
      ----------------------------------*/
/** The accumulated cost from the source cell.
 */
      int curCost;

/** The cost in doing the A-star tour thru this cell
 */
      int estTotal;

/** The previous cell in the A-star search path.
 */
      Cell parent;

/** Pointer to the nearest vertex cell to the left.
    Used for ordering when installing a path.
 */
      Cell leftVertex;

      //----- methods

      Cell(int rn, int cn)
      {
        type=SPACE;
        rown=rn; coln=cn;
      }

      Cell(int type, int rn, int cn, VirtualVertex v)
      {
        this.type=type;
        rown=rn; coln=cn;
        vertex=v;
      }

      /**
       * Starts as VIRTUAL, then becomes VERTEX for a real vertex or BUS for a bus vertex.
       */
      Cell(int rn, int cn, VirtualVertex v)
      {
        this(VIRTUAL,rn,cn,v);
        if(v.isReal()) type=VERTEX;
        else if(v.isBus()) type=BUS;
      }

      VirtualVertex getVertex() { return vertex; }

      /**
       * Keeps only position, type and vertex, which is enough for restorePath to undo an aborted
       * reroute; search fields are not saved.
       */
      Cell save()
      { return new Cell(type,rown,coln,vertex); }
      void restore(Cell c)
      {
        type=c.type;
        vertex=c.vertex;        
      }
      void reset()
      {
      }

      /**
       * Picks the cell type from the vertex kind; an unknown kind is reported and treated as
       * VERTEX, so the cell still counts as a vertex column.
       */
      void setVertex(VirtualVertex v)
      {
        if(v.isReal()) type=VERTEX;
        else if(v.isBus()) type=BUS;
        else if(v.isVirtual()) type=VIRTUAL;
        else
        {
          Msg.err("Cell.setVertex(): Invalid type for VERTEX cell: "+
                  "v="+v.getName()+", type="+v.getType());
          type=VERTEX;
        }
        vertex=v;
      }

      /**
       * Row distance times BASICFACTOR, e.g. rows 2 and 7 give 5. Every row step in accept adds
       * BASICFACTOR plus a crossing cost, so this is the least any path could add.
       */
      int estimate(Cell dest)
      {
        if(rown<dest.rown)
          return (dest.rown-rown)*BASICFACTOR;
        else return (rown-dest.rown)*BASICFACTOR;
      }

      void setLeftVertex(Cell c) { leftVertex=c; }

      /**
       * Scans from this column leftward, inclusive, for the first vertex-like cell and caches it
       * as leftVertex; returns null when only spaces lie to the left.
       */
      Cell findLeftVertex()
      {
        Cell r[]=theMap[rown];
        for(int cn=coln;cn>=0;cn--)
        {
          Cell c=r[cn];
          if(c.type>=ERASED)
          {
            leftVertex=c;
            return leftVertex;
          }
        }
        return null;
      }

      /**
       * Saves a snapshot to ret before marking the cell ERASED, so the vertex column stays a valid
       * search target and can be restored.
       */
      void erase(CellList ret)
      {
        if(vertex==null)
          Msg.err("Cell.erase(): vertex==null: cell="+this);
        ret.add(save());
        type=ERASED;
      }

      /**
       * Any cell in the destination row counts as the goal, not only the destination cell itself.
       */
      boolean reached(Cell dest)
      {
        if(rown==dest.rown) return true;
        return false;
      }

      /**
       * The cost of reaching this cell through parent is parent.curCost + crosscost + BASICFACTOR.
       * A cell first seen in this search (stale mark) takes that cost outright. A cell already
       * seen only updates when the new cost is lower. A true result tells the caller to queue the
       * cell.
       */
      boolean accept(Cell parent, Cell dest,
                     VirtualEdge segment, int crosscost,
                     int oldcost, CellHeap queue)
      {
        int cost=parent.curCost;
        cost+=crosscost;
        cost+=BASICFACTOR;
        if(mark==markCounter) {
          if(cost<curCost) {
            curCost=cost;
            estTotal=curCost+estimate(dest);
            this.parent=parent;	// change pathway
            return true;
          }
          return false;
        } else {
          mark=markCounter;
          curCost=cost;
          estTotal=cost+estimate(dest);
          this.parent=parent;	// change pathway
          return true;
        }
      }

      /**
       * Positive means this cell is better: a smaller estTotal wins, and on equal estTotal the
       * larger curCost wins, favouring cells further along the path.
       */
      public int compareTo(Object other)
      {
        int t=((Cell)other).estTotal;
        int c=((Cell)other).curCost;
        if(estTotal<t) return 1;
        if(estTotal>t) return -1;
        if(curCost>c) return 1;
        if(curCost<c) return -1;
        return 0;
      }

      /**
       * Emits one 10-by-10 rect element at column*10, row*10, coloured by cell type unless fill is
       * given.
       */
      void toGeneralPath(StringBuffer buf, String fill)
      {
        int unit=10; 
        int xx=coln*unit, yy=rown*unit;
        if(fill==null)
        {
          fill="red";
          if(type==SPACE) fill="lightgray";
          else if(type==VERTEX) fill="black";
          else if(type==BUS) fill="blue";
          else if(type==VIRTUAL) fill="deepskyblue";
          else if(type==ERASED) fill="pink";
        }
        buf.append("<rect color=\"white\" fill=\""+fill+"\">"
                   +xx+","+yy);
        buf.append("  "+unit+","+unit);
        buf.append("</rect>\n");
      }

      public String toString()
      {
        String ret="SPACE";
        String order="";
        if(type==ERASED) ret="ERASED ";
        if(vertex!=null) {
          ret=vertex.getName();
          order=" "+vertex.order+" ";
        }
        return (ret+" ("+rown+","+coln+order
                +" cost="+curCost+"/"+estTotal+")");
      }
    }

  /**
   * Counters for one A* search; routePointToLine creates a fresh instance before each search.
   */
  private final class Stat
    {
      int visited;
      int expanded;
      int dequeue;
      int enqueue;
      int reopen;
      int discarded;
      int maxQueueSize;
      int hit;
      Stat() { }
      public void reset()
      {
        visited=0; expanded=0;
        dequeue=0; enqueue=0;
        reopen=0; discarded=0;
        maxQueueSize=0;
        hit=0;
      }
      public String toString()
      {
        return ("visited="+visited+", maxQueueSize="+maxQueueSize
                +", expanded="+expanded+", enqueue="+enqueue
                +", reopen="+reopen+", discarded="+discarded
                +", dequeue="+dequeue+", hit="+hit);
      }
    }

/**   A simple array list of Cell object
 */
  private final class CellList
    {
      Cell cells[];
      int size=0;
      CellList() { this(300); }
      CellList(int capacity)
      {
        cells=new Cell[capacity];
      }
      /**
       * When full, the array grows by half, e.g. 10 slots become 15, copying only the used prefix.
       */
      void add(Cell c)
      {
        if(size>=cells.length)
        {
          Cell na[]=new Cell[(cells.length*3)/2];
          System.arraycopy(cells,0,na,0,size);
          cells=na;
        }

        cells[size++]=c;
      }
      void clear() { size=0; }
    }

/**   Binary heap of Cell elements.
 */
  private final class CellHeap
    {
      //----- constants
      private static final String NAME="CellHeap";
      //----- variables
      public int size;
      /**
       * One-based heap: slot 0 is unused, the root is at 1 and the children of i are 2i and 2i+1.
       * By Cell.compareTo the root is the cell with the smallest estTotal.
       */
      Cell heap[]=new Cell[100];
      //----- methods
      public CellHeap()
      {
      }
      public int size() { return size; }
      /**
       * get(0) returns the root, the best queued cell, which aStar reads without removing it.
       */
      public Cell get(int i) { return heap[i+1]; }
      public void reset() { size=0; }
      public void clear() { size=0; }
      public void enqueue(Cell cell)
      {
        // Sifts up: parents worse than the new cell move down one level until the cell's slot is
        // found.
        size++;
        if(size>=heap.length)
          growTo(heap.length*2);
        int i=1;
        if(size>1) {
          for(i=size;i>1 && heap[i/2].compareTo(cell)<0;i/=2) {
            heap[i]=heap[i/2];
          }
        }
        heap[i]=cell;
      }
      //dequeue
      public Cell dequeue()
      {
        if(size==0) {
          Msg.err("CellHeap.dequeue(): size==0");
          return null;
        }
        // Takes the root, moves the last element into slot 1 and sifts it down to restore heap
        // order.
        Cell ret=heap[1];
        heap[1]=heap[size--];
        moveDown(1);
        return ret;
      }
      /**
       * Swaps k with its better child while that child compares better, recursing down the heap.
       */
      private void moveDown(int k)
      {
        int left=2*k;
        if(left<=size) {
          int right=2*k+1;
          if(right<=size && heap[right].compareTo(heap[left])>0)
            left=right;
          if(heap[k].compareTo(heap[left])<0) {
            Cell tmp=heap[k]; heap[k]=heap[left]; heap[left]=tmp;
            moveDown(left);
          }
        }
      }
      /**
       * Copies the occupied slots 0 to size-1; enqueue has already counted the new element, whose
       * slot is written after this.
       */
      private void growTo(int capacity)
      {
        Cell na[]=new Cell[capacity];
        System.arraycopy(heap,0,na,0,size);
        heap=na;
      }
    }

//-------- Public methods
/**   global routine
 */
  public static final int dot(VirtualGraph g, int maxiter)
  {
    // Runs on a fresh instance, so no map or search state carries over between graphs.
    return new Untangle().reRoute(g,maxiter);
  }

/**   driver routine
 */
  public final int reRoute(VirtualGraph g, int maxiter)
  {
    SystemWatch timer=null,timer1=null;
    if(VERBOSE>0)
      timer=new SystemWatch().start();
    graph=g;
    openQueue=new CellHeap();
    // The map is built once and kept for all passes; installPath edits it in place.
    createMap();
    int totalimproved=0;
    int lastcount=0;
    int iter;
    for(iter=0;iter<maxiter;iter++)
    {
      if(VERBOSE>0)
        timer1=new SystemWatch().start();
      nImproved=0;
      // installPath can shift vertices between cells of a row, so the scan sees the map as it is
      // at each moment.
      for(int rn=0;rn<theMap.length;rn++)
      {
        Cell row[]=theMap[rn];
        for(int cn=0;cn<row.length;cn++)
        {
          Cell src=theMap[rn][cn];
          if(src.type==Cell.VERTEX || src.type==Cell.BUS) {
            VirtualVertex v=src.vertex;
            // Each out edge is treated as the first segment of a chain; the search runs downward
            // from this vertex to the chain's far vertex.
            for(int i=0;i<v.outs.length;i++) {
              VirtualEdge e=v.outs[i];	// head edge
              if(ignoreSet.contains(e))
                continue;
              VirtualVertex head=e.getChainHead();
              // A gap of two ranks or less leaves too few rows to reroute, so the chain is
              // excluded for good.
              if((head.rank-v.rank)<=2) {
                ignoreSet.add(e);
                continue;
              }
              if(!head.isBus()) {
                continue;
              }
              // The far vertex's cell, found by the order-to-column rule 2*order+1.
              Cell dest=theMap[head.rank-minRank][(head.order*2)+1];
              reRouteDown(src,dest,e);
            }
            for(int i=0;i<v.ins.length;i++) {
              VirtualEdge e=v.ins[i];
              // Walks back to the chain's first segment, which is the key stored in ignoreSet.
              while(e.prev!=null) {
                e=e.prev;
              }
              if(ignoreSet.contains(e))
                continue;
              VirtualVertex tail=e.tail;
              if((v.rank-tail.rank)<=2) {
                ignoreSet.add(e);
                continue;
              }
              if(!tail.isBus()) {
                continue;
              }
              Cell dest=theMap[tail.rank-minRank][(tail.order*2)+1];
              // Here the source is the lower end, and the search climbs toward the tail vertex.
              reRouteUp(src,dest,e);
            }
          }
        }
      }
      if(VERBOSE>0) {
        System.err.println("Untangle.reRoute(): pass="+iter+" : "
                           +nImproved+"/"+(markCounter-lastcount)
                           +" improved routes, "
                           +timer1.stop().toString());
      }
      // A pass with no installed route ends the loop, because nothing else changes the map between
      // passes.
      if(nImproved==0) break;
      else {
        totalimproved+=nImproved; lastcount=markCounter;
      }
    }
    if(VERBOSE>0) {
      System.err.println("Untangle.reRoute(): total passes="+Math.min(iter+1, maxiter)
                         +": "+totalimproved+"/"+markCounter
                         +" improved routes, "+timer.stop().toString());
    }
    // Drops the map and scratch arrays; the returned count is the sum over passes.
    clear();
    return totalimproved;
  }

  /**
   * Erase, search and install-or-restore must run in this order. Erasing opens the old cells as
   * candidates, and routePath either reinstalls the path or puts the erased cells back. A zero
   * oldcost means nothing was erased.
   */
  private Cell reRouteDown(Cell src, Cell dest, VirtualEdge chainhead)
  {
    CellList erased=new CellList(10);
    int oldcost=eraseTrail(chainhead,src.vertex,curChain,erased);
    if(oldcost==0)
      return null;
    CellList newpath=
      routePointToLine(src,dest,oldcost,
                       curChain,true);//down
    return routePath(newpath,oldcost,chainhead,erased,true);
  }

  private Cell reRouteUp(Cell src, Cell dest, VirtualEdge chainhead)
  {
    CellList erased=new CellList(10);
    int oldcost=eraseTrail(chainhead,src.vertex,curChain,erased);
    if(oldcost==0)
      return null;
    CellList newpath=
      routePointToLine(src,dest,oldcost,
                       curChain,false);// upwards
    return routePath(newpath,oldcost,chainhead,erased,false);
  }

  /**
   * Row rn holds rank minRank+rn, with a leading space cell followed by vertex and space pairs.
   * For example, a rank with 3 vertices gives 7 cells, with vertices at columns 1, 3 and 5.
   */
  private void createMap()
  {
    int maxv=0;
    minRank=graph.minRank;
    maxRank=graph.maxRank;
    maxCol=0;

    ignoreSet=new HashSet(50);

    int rn=maxRank-minRank+1;
    curChain=new VirtualEdge[rn];
    theMap=new Cell[rn][];
    markCounter=0;
    nImproved=0;
    rn=0;
    for(int r=graph.minRank;r<=graph.maxRank;r++) {
      VirtualGraph.Rank rank=graph.ranks[r];
      int cn=(rank.nVts*2)+1;
      if(cn>maxCol) maxCol=cn;
      if(rank.nVts>maxv) maxv=rank.nVts;
      Cell row[]=new Cell[cn];
      theMap[rn]=row;
      row[0]=new Cell(rn,0);	// inline space
      cn=1;
      for(int i=0;i<rank.nVts;i++) {
        VirtualVertex v=rank.vts[i];
        row[cn]=new Cell(rn,cn,v); cn++;
        row[cn]=new Cell(rn,cn);cn++;
      }
      rn++;
    }
    crossCounts=new int[maxv];
  }

  /**
   * Recomputes crossCost for every vertex cell of rank r against rank r+1 and returns their sum;
   * ranks outside minRank to maxRank-1 have no lower neighbour and return 0. Edges equal to ignore
   * are left out, so a chain is not counted as crossing itself. Example: A(0) to Y(1) and B(1) to
   * X(0). The left-to-right pass sets B.crossCost[0]=1, and the right-to-left pass adds
   * A.crossCost[1]=1, for a total of 2 with unit penalties.
   */
  private int rankCost(int r, VirtualEdge ignore)
  {
    // crosscost between rank [r] and [r+1]
    if(r<minRank || r>=maxRank) return 0;
    int ranktotal=0;
    VirtualGraph.Rank rank=graph.ranks[r];
    VirtualGraph.Rank rank1=graph.ranks[r+1];
    Cell row[]=theMap[r-minRank];
    for(int i=0;i<rank1.nVts;i++) crossCounts[i]=0;
    // pre-side
    int max=0;
    // Left-to-right pass: crossCounts[o] holds the penalties of edges from vertices further left
    // that land at order o, and max is their highest order. A line from this vertex to order k
    // crosses the ones landing right of k. This pass also zeroes or allocates each cell's table,
    // so it must precede the other pass.
    for(int c=0,cn=1;c<rank.nVts;c++,cn+=2) {
      VirtualVertex v=rank.vts[c];
      Cell cell=row[cn];
      if(cell.crossCost!=null)
        for(int i=0;i<rank1.nVts;i++) cell.crossCost[i]=0;
      else cell.crossCost=new int[rank1.nVts];
      for(int c1=0;c1<max;c1++) {
        VirtualVertex head=rank1.vts[c1];
        int order=head.order;
        int cost=0;
        for(int i=order+1;i<=max;i++) cost+=crossCounts[i];
        cell.crossCost[order]=cost;
        ranktotal+=cost;
      }
      for(int n=0;n<v.outs.length;n++) {
        VirtualEdge e=v.outs[n];
        if(e==ignore) continue;
        int order=e.head.order;
        if(order>max) max=order;
        crossCounts[order]+=e.xPenalty;
      }
    }
    // post-side
    for(int i=0;i<rank1.nVts;i++) crossCounts[i]=0;
    int min=rank1.nVts;
    for(int c=rank.nVts-1,cn=(rank.nVts*2)-1;c>=0;c--,cn-=2) {
      VirtualVertex v=rank.vts[c];
      Cell cell=row[cn];
      for(int c1=min+1;c1<rank1.nVts;c1++) {
        VirtualVertex head=rank1.vts[c1];
        int order=head.order;
        int cost=0;
        for(int i=min;i<order;i++) cost+=crossCounts[i];
        cell.crossCost[order]+=cost;
        ranktotal+=cost;
      }
      for(int n=0;n<v.outs.length;n++) {
        VirtualEdge e=v.outs[n];
        if(e==ignore) continue;
        int order=e.head.order;
        if(order<min) min=order;
        crossCounts[order]+=e.xPenalty;
      }
    }
    return ranktotal;
  }

  /**
   * Used when the child has no vertex to its left. The reference on the child side is the leftmost
   * vertex cell of the row below, found through segment.head.rank. Terms are added for other out
   * edges of beforeParent and for in edges of that reference vertex coming from left of
   * beforeParent.
   */
  private int crossAfterBefore(Cell parent, Cell child,
                               Cell beforeParent,
                               VirtualEdge segment)
  {
    if(beforeParent==null) return 0;
    int ret=0;
    VirtualVertex v=graph.ranks[segment.head.rank].vts[0];
    Cell afterChild=theMap[v.rank-minRank][1];
    ret=beforeParent.crossCost[afterChild.vertex.order];
    int order=0; v=beforeParent.vertex;
    for(int i=0;i<v.outs.length;i++) {
      VirtualEdge e=v.outs[i];
      if(e!=segment && e.head.order>=order)
        ret+=e.xPenalty;
    }
    order=beforeParent.vertex.order; v=afterChild.vertex;
    for(int i=0;i<v.ins.length;i++) {
      VirtualEdge e=v.ins[i];
      if(e!=segment && e.tail.order<order)
        ret+=e.xPenalty;
    }
    ret*=segment.xPenalty;
    return ret;
  }

  /**
   * Mirror of crossAfterBefore when the parent has no vertex to its left: the leftmost vertex cell
   * of the segment's tail row stands in for the parent side.
   */
  private int crossBeforeAfter(Cell parent, Cell child,
                               Cell beforeChild,
                               VirtualEdge segment)
  {
    if(beforeChild==null) return 0;
    int ret=0;
    VirtualVertex v=graph.ranks[segment.tail.rank].vts[0];
    Cell afterParent=theMap[v.rank-minRank][1];
    ret=afterParent.crossCost[beforeChild.vertex.order];
    int order=beforeChild.vertex.order; v=afterParent.vertex;
    for(int i=0;i<v.outs.length;i++) {
      VirtualEdge e=v.outs[i];
      if(e!=segment && e.head.order<=order)
        ret+=e.xPenalty;
    }
    order=0; v=beforeChild.vertex;
    for(int i=0;i<v.ins.length;i++) {
      VirtualEdge e=v.ins[i];
      if(e!=segment && e.tail.order>order)
        ret+=e.xPenalty;
    }
    ret*=segment.xPenalty;
    return ret;
  }

  /**
   * Step cost for placing segment between parent (upper row) and child (lower row). The base term
   * is the crossing count of a line between the nearest vertex columns at or left of each cell. It
   * is then corrected for lines that pass to the right of those vertices, and the result is scaled
   * by the segment's own xPenalty.
   */
  private int crossAfter(Cell parent, Cell child,
                         Cell beforeParent, Cell beforeChild,
                         VirtualEdge segment)
  {
    if(beforeParent==null && beforeChild==null) return 0;
    if(beforeParent==null)
      return crossBeforeAfter(parent,child,beforeChild,segment);
    if(beforeChild==null)
      return crossAfterBefore(parent,child,beforeParent,segment);
    if(beforeParent.crossCost==null)
      System.err.println("Untangle.crossAfter(): beforeParent:"+beforeParent);
    int ret=beforeParent.crossCost[beforeChild.vertex.order];
    // A parent in a space cell lies right of beforeParent, so the route also crosses
    // beforeParent's out edges that go right of beforeChild.
    if(parent!=beforeParent) {//start from the right edge
      int order=beforeChild.vertex.order;
      VirtualVertex v=beforeParent.vertex;
      for(int i=0;i<v.outs.length;i++) {
        VirtualEdge e=v.outs[i];
        if(e!=segment && e.head.order>order)
          ret+=e.xPenalty;
      }
    }
    // A child in a space cell lies right of beforeChild, so the route also crosses beforeChild's
    // in edges coming from right of beforeParent.
    if(child!=beforeChild) { // end on the left edge
      int order=beforeParent.vertex.order;
      VirtualVertex v=beforeChild.vertex;
      for(int i=0;i<v.ins.length;i++) {
        VirtualEdge e=v.ins[i];
        if(e!=segment && e.tail.order>order)
          ret+=e.xPenalty;
      }
    }
    ret*=segment.xPenalty;
    return ret;
  }

/**   copy Path between parent and child back to master map.
   If the cost is equal to oldcost, do not install.
   If the cost is less, install the path.
 */
  private Cell routePath(CellList newpath, int oldcost,
                         VirtualEdge chainhead, CellList erased,
                         boolean isdown)
  {
    // A null path means the search found nothing cheaper than oldcost.
    if(newpath==null) {
      restorePath(erased,chainhead);
      return null;
    }
    // getPath orders cells top to bottom, so the goal is last when searching down and first when
    // searching up.
    int newcost=isdown
      	  ?newpath.cells[newpath.size-1].curCost
      	  :newpath.cells[0].curCost;
    // Example: a 4-cell path has a minimum cost of 3, so a cost of 3 or 4 marks the chain as done,
    // though a cheaper route is still installed below.
    if(newcost<=newpath.size)
      ignoreSet.add(chainhead);	// cannot be improved further
    if(newcost>=oldcost)
    {
      restorePath(erased,chainhead);
      return null;	// no change in cost, so do not re-install
    }
    installPath(newpath,chainhead);
    return (isdown
            ?newpath.cells[newpath.size-1]
            :newpath.cells[0]);
  }

/**   restore erased cells
 */
  private void restorePath(CellList erased, VirtualEdge chainhead)
  {
    // restore erased cells
    for(int i=0;i<erased.size;i++) {
      Cell c=erased.cells[i];
      theMap[c.rown][c.coln].restore(c);
    }
  }

/** reinstall path 
   The moved vertex is bubbled up or down within its rank
   around its original position.
 */
  private void installPath(CellList newpath, VirtualEdge chainhead)
  {
    // Walks the path top to bottom alongside the chain, starting with the chain's tail vertex and
    // advancing to each segment's head. Cells already holding a vertex, such as the unerased
    // source, are left unchanged.
    VirtualEdge e=chainhead;
    VirtualVertex head=e.tail;
    nImproved++;
    for(int i=0;i<newpath.size;i++) {
      Cell c=newpath.cells[i];
      if(c.type==Cell.ERASED) {
        c.setVertex(head);
      } else if(c.type==Cell.SPACE) {
        // move the vertex next to c.leftVertex within its rank
        VirtualGraph.Rank rank=graph.ranks[head.rank];
        Cell row[]=theMap[head.rank-minRank];
        int old=head.order;
        int left=-1;
        if(c.leftVertex!=null) left=c.leftVertex.vertex.order;
        // Example: old=1, left=4. Vertices at orders 2..4 move to 1..3 and head takes order 4,
        // ending just right of its new left neighbour; cell types and vertices follow the
        // vertices.
        if(left>old) { // shift from right to left
          int right=left; left=old; int cn=(left*2)+1;
          for(int j=left;j<right;j++) {
            VirtualVertex v=rank.vts[j+1];
            rank.vts[j]=v; v.order=j;
            // swap by assignment
            row[cn].type=row[cn+2].type;
            row[cn].vertex=v;
            cn+=2;
          }
          rank.vts[right]=head; head.order=right;
          row[cn].setVertex(head);
        } else { // shift from left to right
          // Example: old=4, left=1. Head goes to order 2 and orders 2,3 shift to 3,4. If left
          // equals old, nothing shifts; with no left vertex, left becomes 0 and head moves to the
          // front.
          if(left!=old) left++;
          int right=old; int cn=(right*2)+1;
          for(int j=right;j>left;j--) {
            VirtualVertex v=rank.vts[j-1];
            rank.vts[j]=v; v.order=j;
            row[cn].type=row[cn-2].type;
            row[cn].vertex=v;
            cn-=2;
          }
          rank.vts[left]=head; head.order=left;
          // swap by assignment
          row[cn].setVertex(head);
        }
      }
      if(e!=null) {
        head=e.head;
        e=e.next;
      }
    }
  }

  /**
   * Builds a plot document with one rect per cell, coloured by type.
   */
  private String mapToGeneralPath(Cell map[][])
  {
    StringBuffer ret=new StringBuffer("<plot>\n");
    for(int rn=0;rn<map.length;rn++)
    {
      Cell row[]=map[rn];
      for(int cn=0;cn<row.length;cn++)
      {
        Cell c=row[cn];
        c.toGeneralPath(ret,null);
      }
    }
    ret.append("</plot>\n");
    return ret.toString();
  }

/** @return new lower-cost path between start anchor and end anchor
 */
  public CellList routePointToLine(Cell src, Cell dest, int oldcost,
                                   VirtualEdge chain[],
                                   boolean isdown)
  {
    stat=new Stat();
    // oldcost bounds the search, so a non-null result is strictly cheaper than the erased trail.
    Cell end=aStar(src,dest,oldcost,chain);
    if(end==null) return null;
    CellList ret=new CellList(10);
    getPath(end,isdown,ret);
    return ret;
  }

/**   Erase the routing trail
   @param chainhead is the head segment in the chain of edges
   @return oldcost of installed trail, or 0 if the trail
   already has the minimum cost.
 */
  public int eraseTrail(VirtualEdge chainhead, VirtualVertex src,
			VirtualEdge retchain[], CellList erased)
  {
    // Erase the old trail
    VirtualVertex head=null;
    CellList oldpath=new CellList(10);
    // Collects the vertex cell of each segment's tail plus the final head, so a chain of n
    // segments yields n+1 cells, one per row.
    for(VirtualEdge e=chainhead;e!=null;e=e.next) {
      VirtualVertex tail=e.tail;
      head=e.head;
      Cell cell=theMap
        [tail.rank-minRank][(tail.order*2)+1];
      retchain[cell.rown]=e;
      oldpath.add(cell);
    }
    oldpath.add(theMap[head.rank-minRank][(head.order*2)+1]);
    //-----
    // Get optimal crosscost for every rank.
    for(VirtualEdge e=chainhead;e!=null;e=e.next)
      rankCost(e.tail.rank,e);
    // Check end cells for parents and children better than oldcost
    int oldcost=pathCost(chainhead,oldpath);
    // Each step costs at least BASICFACTOR, so a 3-segment chain has a minimum of 3; a chain at
    // that cost has no crossings to remove.
    int mincost=(oldpath.size-1)*BASICFACTOR;
    if(oldcost<=mincost)
    {
      ignoreSet.add(chainhead);
      return 0;
    }
    //-----
    for(int i=0;i<oldpath.size;i++) {
      Cell cell=oldpath.cells[i];
      // The source cell stays, because the search starts from it; every other cell of the trail,
      // including the far end, becomes ERASED and searchable.
      if(cell.vertex==src) continue;
      cell.erase(erased);
    }
    return oldcost;
  }

/**   Get optimal cost.
   cost=channel cost + rank cost = total crossings * cost per vline + moves
 */
  public int pathCost(VirtualEdge chainhead, CellList path)
  {
    // Sums, per segment, the upper cell's crossCost toward the lower vertex times the segment's
    // xPenalty, plus BASICFACTOR. Example: 3 segments with crossings 0,2,0 and penalty 1 give
    // 2+3=5. The crossCost tables must already be current from rankCost.
    int cost=0;
    VirtualEdge e=chainhead;
    Cell tcell=path.cells[0];
    for(int i=1;i<path.size;i++) {
      Cell hcell=path.cells[i];
      int cc=tcell.crossCost[hcell.vertex.order]*e.xPenalty;
      cost+=cc;
      cost+=BASICFACTOR;
      tcell=hcell;
      e=e.next;
    }
    return cost;
  }

  public void clear()
  {
    openQueue=null;
    crossCounts=null;
    theMap=null;
  }

  //----- Core algorithm method : A-star --------
/**   @return a goal cell if a path to the goal cell is found.
   @param src is the current point or line
 */
  private Cell aStar(Cell src, Cell dest, int oldcost, VirtualEdge chain[])
  {
    // A source already in the goal row would return at once with no path between distinct rows.
    if(src==dest) {
      Msg.err("Untangle.aStar(): src==dest: "+
	      "src="+src+", dest="+dest);
      return null;
    }
    Cell best=null;
    Cell next=null;
    if(markCounter>=Integer.MAX_VALUE) {
      Msg.err("Untangle.aStar(): markCounter>=Integer.MAX_VALUE");
      markCounter=0;
    }
    // A new generation makes every other cell's search data stale, so accept treats them as
    // unseen.
    markCounter++;
    src.setLeftVertex(src);
    src.mark=markCounter;
    src.curCost=0;
    src.estTotal=src.estimate(dest);
    src.parent=null;
    openQueue.reset();
    openQueue.enqueue(src);
    // next is a shortcut slot: a newly accepted cell no worse than the queue's best is held there
    // and taken on the next round without passing through the heap.
    while(openQueue.size()!=0 || next!=null)
    {
      if(next==null) {
	best=openQueue.dequeue();
      } else {
	best=next;
	next=null;
	stat.hit++;
      }
      // estTotal never exceeds the true cost of completing the path, so once the best candidate
      // reaches oldcost, no cheaper route can remain.
      if(best.estTotal>=oldcost) break;
      int nextbest;
      if(openQueue.size()!=0) {
	nextbest=openQueue.get(0).estTotal;
      } else {
	nextbest=Integer.MAX_VALUE;
      }

      if(best.reached(dest)) {
	return best;
      }
      if(dest.rown>best.rown)
	next=expandDown(best,next,nextbest,dest,oldcost,chain);
      else
	next=expandUp(best,next,nextbest,dest,oldcost,chain);
    }
    return null;
  }

  private Cell expandDown(Cell best, Cell next, int nextbest,
			  Cell dest, int oldcost, VirtualEdge chain[])
  {
    if(best.rown>=dest.rown) return null; // Already reached dest row.
    // The segment whose tail lies in best's row; it is the one placed between best and the next
    // row.
    VirtualEdge e=chain[best.rown];
    int crosscost=0;
    Cell beforeParent=best.leftVertex;
    Cell beforeChild=null;		/* for computing
                                           lower bound */
    Cell children[]=theMap[best.rown+1];
    for(int c=0;c<children.length;c++) {
      Cell child=children[c];
      // beforeChild tracks the nearest vertex-like cell at or left of the current column, which
      // crossAfter needs.
      if(child.type>=Cell.ERASED) beforeChild=child;
      // Only gaps and cells vacated by this chain are candidates; cells occupied by other vertices
      // are not.
      if(child.type==Cell.SPACE || child.type==Cell.ERASED) {
	crosscost=crossAfter(best,child,beforeParent,beforeChild,e);
	// Pruned early: this child could not beat the old cost even before the BASICFACTOR is added.
	if(best.curCost+crosscost>=oldcost)
	  continue;
	if(child.accept(best,dest,e,crosscost,oldcost,openQueue)) {
	  next=enqueue(child,nextbest,next);
	  if(next!=null) nextbest=next.estTotal;
	  // Recorded for when this child is expanded in turn, where it serves as beforeParent.
	  child.setLeftVertex(beforeChild);
	}
      }
    }
    return next;
  }

  private Cell expandUp(Cell best, Cell next, int nextbest,
			Cell dest, int oldcost, VirtualEdge chain[])
  {
    if(best.rown<=dest.rown) return null; // Already reached dest row.
    int crosscost=0;
    Cell beforeChild=best.leftVertex;
    Cell beforeParent=null;		/* for computing
                                           lower bound */
    Cell parents[]=theMap[best.rown-1];
    // The segment from the row above down to best's row, matching how eraseTrail indexes curChain
    // by tail row.
    VirtualEdge e=chain[best.rown-1];
    for(int c=0;c<parents.length;c++) {
      Cell parent=parents[c];
      if(parent.type>=Cell.ERASED) beforeParent=parent;
      if(parent.type==Cell.SPACE || parent.type==Cell.ERASED) {
	crosscost=crossAfter(parent,best,beforeParent,beforeChild,e);
	if(best.curCost+crosscost>=oldcost)
	  continue;
	if(parent.accept(best,dest,e,crosscost,oldcost,openQueue)) {
	  next=enqueue(parent,nextbest,next);
	  if(next!=null) nextbest=next.estTotal;
	  parent.setLeftVertex(beforeParent);
	}
      }
    }
    return next;
  }

  /**
   * A cell no worse than nextbest replaces the held shortcut, and the previously held cell goes
   * into the heap; worse cells go into the heap directly.
   */
  private Cell enqueue(Cell cell, int nextbest, Cell next)
  {
    if(cell.estTotal<=nextbest) {
      if(next!=null) openQueue.enqueue(next);
      next=cell;
    } else {
      openQueue.enqueue(cell);
    }
    return next;
  }

  /** @param end points to the final goal cell, which is an A-star goal node.
      @param isdown indicates if the traversal is down the ranks or up.
      @param ret receives the sequence of Cell's between src and end (goal).
  */
  private void getPath(Cell end, boolean isdown, CellList ret)
  {
    // A downward search ends at the bottom, so parents are emitted first. An upward search ends at
    // the top, so the goal is emitted first. Either way the list runs top to bottom, which
    // installPath relies on.
    if(isdown) {
      if(end.parent!=null)
        getPath(end.parent,isdown,ret);
      ret.add(end);
    } else {
      ret.add(end);
      if(end.parent!=null)
        getPath(end.parent,isdown,ret);
    }
  }

  private void staticCost()
  {
    // Recomputes crossCost tables for every pair of adjacent ranks with no segment ignored.
    int total=0;
    int rn=0;
    for(int r=graph.minRank;r<graph.maxRank;r++,rn++) {
      total+=rankCost(r,null);
    }
  }

  private void updateRankCost(VirtualEdge chainhead, boolean isdown)
  {
    // Walks to the chain's last segment to find its far vertex, then recomputes crossCost tables
    // for the ranks the chain spans.
    VirtualVertex tail=chainhead.tail;
    while(chainhead.next!=null)
      chainhead=chainhead.next;
    VirtualVertex head=chainhead.head;
    if(isdown) {
      for(int r=tail.rank;r<=head.rank;r++)
        rankCost(r,null);
    } else {
      for(int r=tail.rank-1;r<head.rank;r++)
        rankCost(r,null);
    }
  }
}

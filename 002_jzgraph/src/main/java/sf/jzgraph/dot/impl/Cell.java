package sf.jzgraph.dot.impl;

import sf.blacksun.util.Msg;

//* Represents a cell in the rectangularized LineRouter. Each Cell is either:
//* a VirtualVertex (VERTEX, VIRTUAL or BUS), a VirtualVertex's expansion
//* space (BLOCKED), an explored cell (ERASED), or free space (SPACE).
public class Cell { 
   private static final String NAME ="Cell";
   private static final boolean DEBUG =false;
   
   private static final boolean USEBLOCKED =true; 
   
   // cell types
   public static final int SPACE =0; 
   public static final int BLOCKED =1;        // expanded from VirtualVertex
   /**
    * The order of these values matters: findLeftVertex stops at any type >= ERASED, which covers
    * ERASED, VERTEX, VIRTUAL and BUS.
    */
   public static final int ERASED =2;         // explored
   public static final int VERTEX =3;         // a vertex
   public static final int VIRTUAL =4;        // a virtual vertex
   public static final int BUS =5;            // a long vertical or horizontal BUS-line
   
   // search states
   public static final int REJECT = 0;       
   public static final int QUEUE = 1;
   public static final int REQUEUE = 2;
   
   // default mark
   private static int fMARKCOUNTER =0;
   /**
    * Equals fMARKCOUNTER only for cells accepted in the current search, so bumping the counter
    * clears every mark at once.
    */
   private int mark;
      
   // Search instance state:
   int heapIndex;           // 0..heapSize
   int curCost;             // computed cost ala EdgeRouter.findShortestPath()
   int estTotal;            // estimated total cost ala EdgeRouter.findShortestPath()
   Cell parent;            // nearest parent wrt curCost   
   
   // State about the cell's contents:
   int type;         // BUS, VERTEX, VIRTUAL, ERASED, BLOCKED, SPACE
   int rown;          // row index (0..<rows)
   int coln;          // column index (0..<cols)
   VirtualVertex vertex;  // contains or is adjacent to [BLOCKED]
   int[] crossCost;         // crossing cost
   int[] crossSaved;
   boolean isCrossSaved;
   
   // Path State
   Cell leftVertex;      // left cell that is closest to this cell (not necessarily touching); may be null
      
   // Config values
   private static int fCELL_XDIV;
   private static int fCELL_BASICCOST, fCELL_DISTCOST, fCELL_TURNCOST;
   private static int fXSpacing;
   
   static void configure(VirtualGraph graph) {
      fCELL_XDIV =graph.fCELL_XDIV;
      fCELL_BASICCOST =graph.fCELL_BASICFACTOR;
      fCELL_DISTCOST =graph.fCELL_DISTFACTOR;
      fCELL_TURNCOST =graph.fCELL_TURNFACTOR;
      fXSpacing =graph.getVertexSpacing();
      // New cells have mark 0, so resetMark must run before a search, or every cell would look
      // already queued.
      fMARKCOUNTER =0;
   }
   
   static void resetMark() {
      // At the limit the counter is logged and restarts at 1.
      if (fMARKCOUNTER >=Integer.MAX_VALUE) {
         Msg.err("fMarkCounter>=Integer.MAX_VALUE");
         fMARKCOUNTER =0;
      }
      fMARKCOUNTER++;         
   }
   
   // CREATION
   
   static Cell newVertexCell(final int rn, final int cn, final VirtualVertex v) {
      if (v.isReal()) {
         return new Cell(VERTEX,rn,cn,v);
      } else if (v.isBus()) {
         return new Cell(BUS,rn,cn,v);
      } else if (v.isEdge()) {
         return new Cell(VIRTUAL,rn,cn,v);
      }
      Msg.err(new StringBuffer()
         .append(NAME).append(".newVertexCells(): Invalid type for VERTEX cell: v=")
         .append(v.getName()).append(", type=").append(v.getType()).toString());
      // An unrecognised vertex type is logged and gives a SPACE cell without the vertex.
      return new Cell(rn,cn); 
   }
   
   static Cell newBlockedCell(final int rn, final int cn, final VirtualVertex v) {     
      if (v.isReal()) {
         return new Cell(BLOCKED,rn,cn,v);
      }
      // Only real vertices reserve BLOCKED space; any other vertex gives a plain SPACE cell.
      return new Cell(rn,cn);
   }
   
   static Cell newSpaceCell(final int rn, final int cn) {     
      return new Cell(rn,cn);
   }
   
   // CONSTRUCTORS
   
   Cell(int esttotal) {
      // Only estTotal is set, so this cell is SPACE at row 0, column 0 with no vertex.
      this.estTotal= esttotal;
   }
   
   private Cell(final int rn, final int cn) {
      this.type= SPACE;
      this.rown= rn;
      this.coln= cn;
   }
   
   private Cell(final int type, final int rn, final int cn, final VirtualVertex v) {
      this.type= type;  // mark=0
      this.rown= rn;
      this.coln= cn;
      this.vertex= v;
   }
   
   // Nulls state about this Cell for a new search.
   void init() {
      // mark is left alone, because resetMark and accept decide whether the cell is queued in a
      // search.
      heapIndex= 0;
      curCost= 0;      // note: cost is really undefined until a Cell is added
      estTotal= 0;
      parent= null;
   }
   
   VirtualVertex getVertex() { return vertex; }
   
   Cell save() {
      // The copy keeps type, position and vertex, which is what restore() puts back; costs and
      // cross costs are not copied.
      return new Cell(type,rown,coln,vertex);
   }
   
   void saveCrossCost() {
      // The buffer is allocated once and reused, and crossCost must already be set. Only one level
      // is kept, so a second save overwrites the first.
      if (crossSaved==null) {
         crossSaved =new int[crossCost.length];
      }
      System.arraycopy(crossCost,0,crossSaved,0,crossCost.length);
      isCrossSaved =true;
   }
   
   void restoreCrossCost() {
      // A restore without a prior save is logged and changes nothing. A successful restore uses up
      // the save.
      if (!isCrossSaved) {
         Msg.err("Cell.restoreCrossCost(): !crossSaved");
         return;
      }
      System.arraycopy(crossSaved,0,crossCost,0,crossCost.length);
      isCrossSaved =false;
   }
   
   boolean checkSavedCrossCost() {
      if (!isCrossSaved) {
         Msg.err("Cell.checkSavedCrossCost(): !crossSaved");
         return false;
      }
      {
         boolean ok =true;
         for (int i=0; i<crossCost.length; i++) {
            if (crossSaved[i]!=crossCost[i]) {
               System.err.println(new StringBuffer()
                  .append(NAME).append(".checkSavedCrossCost(): mismatch: cell=")
                  .append(toString()).append(", i=").append(i)
                  .append(", saved=").append(crossSaved[i])
                  .append(", current=").append(crossCost[i]).toString());
               ok =false;
            }
         }
         return ok;
      }
   }
   
   // Sets the contents of this Cell to that of c.
   void restore(final Cell c) {
      type =c.type;
      vertex =c.vertex;
   }
   
   // Changes the contents of this Cell to that of `v', setting the proper
   // <CODE>type</CODE> field. `map' is used to set surrounding free
   // Cells to BLOCKED.
   void setVertex(VirtualVertex v, final Cell[][] map) {
      if (v.isReal()) {
         type =VERTEX;
      } else if (v.isBus()) {
         type =BUS;
      } else if (v.isEdge()) {
         type =VIRTUAL;
      } else {
         Msg.err(new StringBuffer()
            .append(NAME).append(".setVertex(): Invalid type for VERTEX cell: v=")
            .append(v.getName()).append(", type=").append(v.getType()).toString());
         type =VERTEX;
      }
      vertex =v;
      
      // Compute ranges of columns west and east of the Vertex
      int left =fCELL_XDIV*(v.x-v.leftWidth)/fXSpacing;
      int right =fCELL_XDIV*(v.x+v.rightWidth)/fXSpacing+1;
      Cell[] row =map[rown];
      if (right>=row.length) {
         right =row.length-1;
      }
      
      // Set cells west and east of the VERTEX to BLOCKED.
      for (int i=coln-1; i>=left; i--) {
         // A cell is blocked only while it and the next cell outward are both SPACE, so the
         // outermost free cell of a run stays SPACE and column 0 is never blocked. The walk stops
         // at the first cell that fails this test.
         Cell c =row[i];
         if (c.type==SPACE && i>0 && row[i-1].type==SPACE) {
            c.type =BLOCKED;
            c.vertex =v;
         } else {
            break;
         }
      }
      // right was clamped, so i<right keeps row[i+1] inside the row, and the cell at right itself
      // is never blocked.
      for (int i=coln+1; i<=right; i++) {
         Cell c =row[i];
         if (c.type==SPACE && i<right && row[i+1].type==SPACE) {
            c.type =BLOCKED;
            c.vertex =v;
         } else {
            break;
         }
      }
   }
   
   /**
    * Used by the distance search algorithm.
    * Returns an approximate distance estimate to the destination cell.
    */
   int estimate(Cell dest) {
      // Each row of distance costs fCELL_BASICCOST. A real destination adds dx squared over
      // dy*fCELL_DISTCOST, so dy=2, dx=4, basic=10 and dist=2 give 20+16/4=24. dest must have a
      // vertex and fCELL_DISTCOST must be non-zero.
      int dy =Math.abs(dest.rown-rown);
      int cost =dy*fCELL_BASICCOST;
      if (dest.vertex.isReal()) {   
         int dx =dest.coln-coln;        
         if (dy==0) {
            // On the same row only the column term is returned.
            return dx*dx/fCELL_DISTCOST;  // return horizontal distance
         } else {
            cost +=(dx*dx/(dy*fCELL_DISTCOST)); // gets large when dy small
         }
      }
      return cost;
   }
   
   void setLeftVertex(Cell c) {
      leftVertex =c;
   }
   
   //* Traverses from `this' to the left until an ERASED, VERTEX,
   //* VIRTUAL or BUS Cell is found in `map`. The
   //* resulting Cell becomes `this's `leftVertex'.
   Cell findLeftVertex(Cell[][] map) {
      // The scan starts at this cell itself. If nothing is found, null is returned and leftVertex
      // keeps its old value.
      Cell[] r =map[rown];
      for (int cn=coln; cn>=0; cn--) {
         Cell c =r[cn];
         if (c.type>=ERASED) {
            this.leftVertex =c;
            return leftVertex;
         }
      }
      return null;
   }
   
   //* Sets this cell to ERASED, and the adjacent BLOCKED cells of its
   //* vertex to SPACE. All modified cells are saved in `ret`.
   void erase(final CellList ret, final Cell[][] map) {
      if (vertex==null) {
         Msg.err(new StringBuffer()
            .append(NAME).append(".erase(): vertex==null: cell=")
            .append(this).toString());
      }
      // Only BLOCKED cells of this vertex that run unbroken from this cell are freed, and each is
      // saved before it changes so the caller can restore it.
      if (vertex!=null) {
         // Erase any adjacent BLOCKED cells also.
         VirtualVertex v =vertex;
         Cell[] r =map[rown];
         for (int cn=coln-1; cn>=0; cn--) {
            Cell c =r[cn];
            if (c.type==BLOCKED && c.vertex==v) {
               ret.add(c.save());
               c.type =SPACE;
               c.vertex =null;
            } else {
               break;
            }
         }
         for (int cn=coln+1; cn<r.length; cn++) {
            Cell c =r[cn];
            if (c.type==BLOCKED && c.vertex==v) {
               ret.add(c.save());
               c.type =SPACE;
               c.vertex =null;
            } else {
               break;
            }
         }
      }         
      
      // All cells must be saved even if not used... but should do better
      ret.add(save());
      // The cell is saved and becomes ERASED even when vertex is null.
      this.type =ERASED;
   }
   
   //* Returns true is Cell dest has been reached by this Cell.  
   //* Note that the caller's getFinish() cell must be a VIRTUAL,
   //* BUS, or VERTEX cell.
   //* @param dest is VIRTUAL, BUS, or VERTEX cell. 
   boolean reached(Cell dest) {      
      // A BUS destination is reached anywhere on its row, and a real one only at its column. A
      // VIRTUAL destination never returns true. dest.vertex must be non-null.
      if (this.rown==dest.rown) {
         if (dest.vertex.isBus()) { 
            return true; 
         } 
         if (dest.vertex.isReal() && coln==dest.coln) {
            return true;
         }
      }
      return false;
   }
   
   //* Returns the accumulated cost from this Cell to parent, using distCost
   //* only.
   int distCostFrom(Cell parent) {
      int cost =fCELL_BASICCOST;
      cost +=(coln-parent.coln)*(coln-parent.coln)/fCELL_DISTCOST;
      return cost;
   }
   
   //* Returns the accumulated cost from this Cell to parent, adding the
   //* turn cost if the direction from grandparent to parent differs.
   int travelCostFrom(Cell parent, Cell grandparent) {
      // Both branches give the squared column step. Turn cost is added when this step differs from
      // the step into parent, so columns 3,5,7 add none but 3,5,6 do.
      int cost =fCELL_BASICCOST;
      if (parent.coln>coln) {
         cost +=(parent.coln-coln)*(parent.coln-coln)/fCELL_DISTCOST;
      }
      else {
         cost +=(coln-parent.coln)*(coln-parent.coln)/fCELL_DISTCOST;
      }
      if (grandparent!=null) {
         int dx =coln-parent.coln;
         if (dx!=(parent.coln-grandparent.coln)) {
            cost +=fCELL_TURNCOST;
         }
      }
      return cost;
   }
   
   //* Returns 1 if this Cell is cheaper than a, -1 if dearer, else 0.
   public int lowerCostThan(Cell a) {
      // A tie on estTotal favours the larger curCost.
      if (estTotal < a.estTotal) { return 1; }
      if (estTotal > a.estTotal) { return -1; }
      if (curCost > a.curCost) { return 1; }
      if (curCost < a.curCost) { return -1; }
      return 0; 
   }
   
   public int accept(final Cell parent, final Cell dest, int cost) {
      // A mark from this search means the cell was already accepted. It takes the new parent and
      // cost only if the cost is lower, and heapIndex is kept.
      if (this.mark ==fMARKCOUNTER) {
         if (cost < curCost) {
         
            // Added to queue: set properties.
            curCost =cost;
            estTotal =cost+estimate(dest);
            this.parent =parent;
            return REQUEUE;
            
         } else {
         
            // already in Q with best cost
            return REJECT;
         }
      } else {
      
         // added to q
         mark =fMARKCOUNTER;
         
         // Set properties.
         heapIndex =0;
         curCost =cost;
         estTotal =(cost+estimate(dest));
         this.parent =parent;
         return QUEUE;
      }
   }
   
   public void reset() {}
   
   public boolean equals(Object o) {
      if (!(o instanceof Cell)) { return false; }
      Cell a =(Cell)o;
      // Cells that share row, column and type but hold different vertices are logged and compare
      // unequal.
      if (a.rown !=rown || a.coln !=coln || a.type !=type) {
         return false;
      }
      if ((vertex==null && a.vertex==null) || 
          (vertex !=null && vertex.equals(a.vertex))) 
      {
         return true;
      }
      Msg.err(new StringBuffer()
         .append(NAME).append(".equals(): vertex not equals:\n\tthis=")
         .append(toString()).append("\n\ta=").append(a).toString());
      return false;
   }
   
   // ---------- Object ----------
   
   public String toString() {
      String ret ="SPACE";
      String order ="";
      {
         if (type==BLOCKED) { ret ="BLOCKED "; }
         else if (type==ERASED) { ret ="ERASED "; }
         if (vertex !=null) {
            ret =vertex.getName();
            order =new StringBuffer()
               .append(" ").append(vertex.order).append(" ").toString();
         }
         return new StringBuffer()
            .append(ret).append(" (")
            .append(rown).append(",").append(coln)
            .append(order).append(" cost=").append(curCost)
            .append("/").append(estTotal).append(")").toString();
      }
   }   
   
   public void toGeneralPath(final StringBuffer buf, String fill)  {     
      int unit =10;
      // Each cell is drawn as a 10x10 square at (column*10, row*10), and a null fill picks the
      // colour by type.
      int xx =coln*unit;
      int yy =rown*unit;
      if (fill ==null) {
         fill ="red";
         if (type==SPACE) { fill ="lightgray"; }
         else if (type==VERTEX) { fill ="black"; }
         else if (type==BUS) { fill ="blue"; } 
         else if (type==VIRTUAL) { fill ="deepskyblue"; }
         else if (type==BLOCKED) { fill ="white"; }
         else if (type==ERASED) { fill ="pink"; }
      }
      buf.append(new StringBuffer()
         .append("<rect color=\"white\" fill=\"").append(fill).append("\">")
         .append(xx).append(",").append(yy).toString());
      buf.append("  ").
      append(unit).append(",").append(unit);
      buf.append("</rect>\n");
   }
}

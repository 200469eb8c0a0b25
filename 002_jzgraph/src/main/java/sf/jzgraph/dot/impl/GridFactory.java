/*
 * Hands out pooled Grid cells and tracks, for each rank, the x ranges taken by vertices and the x
 * positions where a routing cell may sit. The constructor derives spacings from the graph and
 * builds the space table of vertex borders. initGrid() then recomputes the valid x list for each
 * rank between source and destination with ValidXIterator, and empties that rank's grid slots.
 * GridIterator fills those slots lazily with cells from get(), and clear() rewinds the pool so the
 * same Grid objects are handed out again. When vertices change or move, updateSpaceTable and
 * moveVertex keep the space table in step.
 */
package sf.jzgraph.dot.impl;

import java.util.Arrays;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;
import sf.blacksun.util.Sprint;
import sf.blacksun.util.struct.IntList;

/**
 * Provides pooled Grids and tracks, for each rank, the spaces taken by
 * vertices and the x positions where grids can be located.
 */
public class GridFactory
{
    private static final String NAME = "GridFactory";
    private static final boolean DEBUG = false;
    private static boolean CHECK = Debug.isCheck();

    /**
     * Initial number of pre-built Grid objects in the pool.
     */
    private static final int CAPACITY = 4196;
    
    /**
     * High-water mark of pool use, shared by all factories.
     */
    private static int fMAXSIZE = 0;

    VirtualGraph fGraph;
    
    Grid[] fPool;
    /**
     * Single-slot buffer filled by unget(); get() returns it before touching the pool.
     */
    Grid fSpare;
    
    int fSize;
    
    /**
     * For each rank: slot 0 holds 0, vertex of order k has its left border at slot 2k+1 and right
     * border at 2k+2, and the last slot holds fMaxX.
     */
    int[][] fSpaceTable;        // tracks spaces in each rank: [vertex end][vertex start]...
    IntList[] fValidXTable;     // tracks where grid can be located in rank
    /**
     * Slot i caches the Grid at the i-th x of fValidXTable for the same rank.
     */
    Grid[][] fGridTable;        // tracks the Grids in each rank
    
    int fMaxX;
    
    VirtualVertex fSrc;
    VirtualVertex fDest;
    
    private int fXDIV_EDGES;
    private int fXDIV_XEDGE;
    private int fCELL_DISTFACTOR;
    private int fXESpacing;
    private int fESpacing;
    private int fHalfESpacing;
    private int fVVWidth;
    private int fStep;

    GridFactory() 
    {
    }
    
    public GridFactory(VirtualGraph graph, int griddiv)
    {
        fGraph = graph;
        
        fXDIV_EDGES = fGraph.fXDIV_EDGES;
        fXDIV_XEDGE = fGraph.fXDIV_XEDGE;
        fCELL_DISTFACTOR = fGraph.fCELL_DISTFACTOR;
        
        // Example: vertex spacing 40 and edge divisor 4 give fESpacing 10 and fHalfESpacing 5;
        // griddiv 2 then gives fStep 5.
        int vspacing = graph.getVertexSpacing();
        fXESpacing = vspacing / fXDIV_XEDGE;
        fESpacing = vspacing / fXDIV_EDGES;
        fHalfESpacing = fESpacing / 2;
        
        // fStep must come out positive, because ValidXIterator takes x modulo it.
        fStep = fESpacing / griddiv;

        fPool = new Grid[0];
        growTo(CAPACITY);
        
        // Tables are indexed by the rank number itself, so they have maxRank+1 entries and those
        // below minRank stay null.
        int height = graph.maxRank + 1;
        fSpaceTable = new int[height][];
        fValidXTable = new IntList[height];
        fGridTable = new Grid[height][];
        initSpaceTable();
                
        for(int r=graph.minRank; r<=graph.maxRank; r++)
        {
            fValidXTable[r] = new IntList(256);   // rule of thumb
        }
    }
    
    /**
     * Fills border pairs in vertex order and records the largest right border of any rank. It then
     * widens that value by two edge spacings and writes it into the last slot of every rank, so
     * all ranks end at the same bound.
     */
    void initSpaceTable()
    {
        int maxvts = 0;
        for(int r=fGraph.minRank; r<=fGraph.maxRank; r++)
        {
            VirtualGraph.Rank rank = fGraph.ranks[r];
            if (rank.nVts > maxvts) maxvts = rank.nVts;
            int[] spaces = new int[rank.nVts * 2 + 2];  // reserve buffer
            
            int cn = 0;
            spaces[0] = 0;      // initial
            for(int i=0; i<rank.nVts; i++) 
            {
                VirtualVertex v = rank.vts[i];
                spaces[++cn] = leftBorder(v);
                spaces[++cn] = rightBorder(v);
            }
            fSpaceTable[r] = spaces;
            if (spaces[cn] > fMaxX) fMaxX = spaces[cn];
        }
        
        fMaxX += fXESpacing * 2;            // avoid end of diagram
        for(int r=fGraph.minRank; r<=fGraph.maxRank; r++)
        {
            int[] spaces = fSpaceTable[r];
            spaces[spaces.length-1] = fMaxX;
            if (CHECK) TestUtil.checkMonotonic(spaces, new StringBuffer("r=").append(r).toString());
        }
    }
    
    /**
     * For a real vertex: x - leftWidth - half the edge spacing, minus the left neighbour's
     * padding. Example: x 100, leftWidth 20, fXESpacing 10, padding 3 gives 72. For a virtual
     * vertex only leftWidth is taken.
     */
    public int leftBorder(VirtualVertex v)
    {
        if (v.isReal())
        {
            // consider same positioned vertex
            int x = v.x - v.leftWidth - fXESpacing/2;
            VirtualGraph.Rank rank = fGraph.ranks[v.rank];
            if (v.order > 0) 
            {
                x -= rank.vts[v.order-1].padding;
            }
            return x;
        }
        else
        {
            // padding is included
            return v.x - v.leftWidth;
        }
    }
    
    public int rightBorder(VirtualVertex v)
    {
        if (v.isReal())
        {
            int x = v.x + v.rightWidth + fXESpacing/2;
            VirtualGraph.Rank rank = fGraph.ranks[v.rank];
            if (v.order < rank.nVts-1) 
            {
                x += rank.vts[v.order+1].padding;
            }
            return x;
        }
        else
        {
            return v.x + v.rightWidth;
        }
    }
    
    /**
     * dest must be non-null because its rank bounds the loop; a bus destination is kept out of
     * fDest, so only the source column is forced. Both endpoint x values are forced so that a cell
     * lies exactly on each column. Ranks are covered after the source up to and including the
     * destination, in either direction: source rank 5 and destination rank 2 give ranks 4, 3 and
     * 2.
     */
    public void initGrid(VirtualVertex src, VirtualVertex dest)
    {
        fSrc = src;
        fDest = (dest == null || dest.isBus() ? null : dest);
        clear();
        
        int[] forced;
        if (fDest != null && fDest.x != fSrc.x)
        {
            if (fSrc.x < fDest.x) forced = new int[] { fSrc.x, fDest.x };
            else forced = new int[] { fDest.x, fSrc.x };
        } else {
            forced = new int[] { fSrc.x };
        }
        
        int start = src.rank;
        int end = dest.rank;
        int dir = (end>start ? 1 : -1);
        for (int r=start+dir; r!=end+dir; r+=dir)
        {
            IntList valids = fValidXTable[r]; 
            valids.clear();
            
            // find the erased space so can be counted twice
            // we also have to clean up the GridTable...
            int[] spaces = fSpaceTable[r];
            VirtualVertex[] vts = fGraph.ranks[r].vts;
            // Only the first erased vertex of the rank is passed on, and its span is treated as
            // free space.
            int erasedindex = -1;
            for (int i=0; i<fGraph.ranks[r].nVts; i++)
            {
                if (vts[i].isErased())
                {
                    erasedindex = i;
                    break;
                }
            }

            ValidXIterator it = new ValidXIterator(spaces, forced, erasedindex, fSrc.x, fESpacing, fStep);
            int i = it.first();
            while(i < fMaxX)                    // grid that exceeds MAXX wont be created
            {
                valids.add(i);
                i = it.next();
            }

            // Reuses the rank's slot array when it is large enough and nulls it, so GridIterator
            // builds fresh cells for the new positions.
            if (fGridTable[r] != null && valids.size() <= fGridTable[r].length)
            {
                Arrays.fill(fGridTable[r], null);
            }
            else
            {
                fGridTable[r] = new Grid[valids.size()];
            }
        }
    }
    
    /**
     * Recalculates the space table entries of the vertex.
     * Assumes v is already in the rank.
     */
    public void updateSpaceTable(VirtualVertex v) 
    {
        // Rewrites the border pair at slots 2*order+1 and 2*order+2 from the vertex's current x
        // and widths.
        int[] spaces = fSpaceTable[v.rank];
        int index = v.order*2 + 1;
        spaces[index] = leftBorder(v);
        spaces[index+1] = rightBorder(v);
    }
    
    /**
     * When moving the vertex's order, the space table is affected as well.
     */
    void moveVertex(VirtualVertex v, int from, int to)
    {
        if (to == from) return;
        int[] spaces = fSpaceTable[v.rank];
        // Orders become slot indices of left borders; example: moving order 1 to order 3 gives
        // from 3 and to 7, then 8.
        from = from * 2 + 1;
        to = to * 2 + 1;
        if (to > from) to++;
        else from++;    // we want to move both boundaries at the same time
        Msg.move(spaces, from, to);
        Msg.move(spaces, from, to);
    }
    
    int[][] getSpaceTable()
    {
        return fSpaceTable;
    }
    
    /**
     * Pooled Grids keep their old field values; the caller must set rank, x, vertex and the search
     * state. When the pool runs out it grows to twice its length plus one.
     */
    public Grid get()
    {
        if (fSpare != null)
        {
            Grid ret = fSpare;
            fSpare = null; 
            return ret;
        } else {
            if (fSize >= fPool.length) 
            {
                growTo(fPool.length * 2 + 1);
            }
            return fPool[fSize++];
        }
    }
    
    /**
     * Sets the cell up on the vertex itself, like Grid.newVertexGrid, but takes the object from
     * the pool.
     */
    public Grid get(VirtualVertex v)
    {
        Grid ret = get();
        ret.rank = v.rank;
        ret.x = v.x;
        ret.vertex = v;
        ret.leftVertex = v;
        return ret;
    }
    
    /**
     * Holds at most one grid; a second unget while the spare is still held is ignored. The
     * returned grid stays counted in fSize.
     */
    public void unget(Grid grid) 
    { 
        if (fSpare == null) 
        {
            fSpare = grid; 
        }
    }

    public int size()
    {
        return fSize;
    }
    
    public int getMaxSize()
    {
        if (fSize > fMAXSIZE) fMAXSIZE = fSize;
        return fMAXSIZE;
    }
    
    /**
     * After this call, Grids handed out earlier will be handed out again, so references kept from
     * the previous search must not be used.
     */
    public void clear()
    {
        if (fSize > fMAXSIZE) fMAXSIZE = fSize;
        fSize = 0;
    }
    
    /**
     * Keeps the existing Grid objects at their indices and fills only the new slots with fresh
     * ones.
     */
    private void growTo(int n)
    {
        Grid[] grown = new Grid[n];
        System.arraycopy(fPool, 0, grown, 0, fPool.length);
        for(int i=fPool.length; i<grown.length; i++)
        {
            grown[i] = new Grid();
        }
        fPool = grown;
    }
    
    /**
     * Checks that each vertex x lies strictly between its left and right border entries, and logs
     * each rank where it does not.
     */
    public boolean sanityCheck()
    {
        boolean ret = true;
        for(int r=fGraph.minRank; r<=fGraph.maxRank; r++)
        {
            VirtualGraph.Rank rank = fGraph.ranks[r];
            int[] spaces = fSpaceTable[r];
            for(int i=0, index=1; i<rank.nVts; i++, index+=2)
            {
                int x = rank.vts[i].x;
                int left = spaces[index];
                int right = spaces[index+1];
                if (!(left < x && x < right))
                {
                    Msg.err(new StringBuffer()
                        .append("GridFactory.sanityCheck(): vertex out of bounds: ")
                        .append("r=").append(r)
                        .append(", left=").append(left)
                        .append(", right=").append(right)
                        .append(", x=").append(x)
                        .append("\nv=").append(rank.vts[i])
                        .append(", spaces[r]:").append(Sprint.array("", "%6d ", spaces)).toString());
                    
                    ret = false;
                }
            }
        }
        System.err.println(new StringBuffer().append("GridFactory.sanityCheck(): pool size=").append(fSize).append(", OK").toString());
        return ret;
    }
    
    /**
     * Walks the cells of one rank in increasing x. It starts at the valid x nearest to x minus the
     * horizontal reach that distcost buys, clamped at 0. Example: distcost 6.25 with distance
     * factor 4 reaches 5, so from x 100 it starts near 95.
     */
    class GridIterator
    {
        int fR;
        int fX;
        int[] fSpaces;
        Grid[] fGrids;
        IntList fValidX;
        int fIndex;
        VirtualVertex[] fVts;
        
        public GridIterator(int r, int x, float distcost)
        {
            fR = r;
            fX = x;
            int dx = Grid.distCostToX(distcost);
            dx = x - dx;
            if (dx <= 0) dx = 0;
            
            fSpaces = fSpaceTable[r];
            fGrids = fGridTable[r];
            fValidX = fValidXTable[r];
            fIndex = fValidX.insertionIndex(dx);
            fVts = fGraph.ranks[r].vts;
        }
        
        boolean hasNext()
        {
            if (fIndex < fValidX.size()) return true;
            else return false;
        }
        
        Grid next() 
        {
            // A filled slot is returned as is, so each valid x has a single Grid per initGrid
            // call.
            if (fIndex >= fValidX.size()) return null;
            Grid ret = fGrids[fIndex];
            if (ret != null)
            {
                fIndex++;
                return ret;
            }
            
            int x = fValidX.get(fIndex);
            int index = Msg.insertionIndex(fSpaces, x);
            
            VirtualVertex v = null;
            // Maps the space-table index to the vertex whose border pair holds x, or the vertex
            // just before it; indices 0 and 1 mean no vertex lies on the left.
            if (index > 1) v = fVts[index/2-1];
            else v = null;

            // new grid
            ret = get();
            ret.init();
            if (v == null)
            {
                ret.vertex = null;
                ret.leftVertex = null;
            } 
            else if (x < v.x) 
            {
                ret.vertex = null;
                if (v.order > 0) ret.leftVertex = fVts[v.order - 1];
                else ret.leftVertex = null;
            } 
            else if (x > v.x)
            {
                ret.vertex = null;
                ret.leftVertex = v;
            } 
            else 
            {
                ret.vertex = v;
                ret.leftVertex = v;
            }
            
            ret.rank = fR;
            ret.x = x;

            fGrids[fIndex] = ret;
            fIndex++;
            return ret;
        }
    }
    
    /**
     * Iterates over the x positions where the space is large enough
     * to hold an edge.
     */
    static final class ValidXIterator
    {
        private static final String NAME = "ValidXIterator";
        private static final boolean DEBUG = false;
        
        int[] fSpaces;
        int[] fForced;          // list of X where grid must go into
        int fErasedIndex;       // index for the erased vertex A..B
        int fESpacing;
        int fStep;
        
        int fX;                 // the next x to try
        int fPrevX;
        int fOffset;
        int fHalfESpacing;
        int fMaxX;

        ValidXIterator(int[] spaces, int[] forced, int erasedindex, int srcx, int espacing, int step)
        {
            fSpaces = spaces;
            // Stored as the slot of the erased vertex's right border, so border lookups can step
            // over the vertex's whole span.
            fErasedIndex = (erasedindex >= 0 ? erasedindex * 2 + 2 : -1);
            fForced = forced;
            fESpacing = espacing;
            fHalfESpacing = espacing/2;
            fMaxX = spaces[spaces.length-1];
            fStep = step;
            // Aligns the step grid with the source x; example: source x 103 with step 5 gives
            // offset 3, so candidates run 13, 18, 23 and so on.
            fOffset = srcx % fStep;
            fX = fESpacing + fOffset;
            fPrevX = 0;   // must be less than possible x
        }

        /**
         * Advances from the current fX until fitBetween accepts a gap. It may move fX to the
         * adjusted position, and returns fMaxX or more when no gap remains.
         */
        int first()
        {
            while(fX < fMaxX)
            {
                // find available space
                int index = Msg.insertionIndex(fSpaces, fX);

                // An odd index means x falls between a vertex's borders. The gap checked is then
                // the space table pair next to that index, widened past the erased vertex when it
                // is adjacent.
                if (index%2 == 1){
                    // in a vertex's range
                    int left = (index-1 == fErasedIndex ? fSpaces[index-2] : fSpaces[index-1]);
                    int right = (index+1 == fErasedIndex ? fSpaces[index+1] : fSpaces[index]);
                    if (fitBetween(left, right)) break;
                }
                else if (index == fErasedIndex)
                {
                    // erased vertex counts double
                    if (fitBetween(fSpaces[index-2], fSpaces[index+1])) break;
                }
                nextX();
            }
            return fX;
        }
        
        public int next()
        {
            nextX(); return first();
        }
        
        /**
         * Rounds fX down to the aligned step, forces it past the previous x, then snaps back to
         * any forced x in (fPrevX, fX]. Example: step 5, offset 3, fPrevX 13 gives 18, and a
         * forced x of 15 pulls it to 15.
         */
        int nextX()
        {
            fPrevX = fX;
            fX = fX - fX % fStep + fOffset;        // rounds it to the granularity
            if (fX <= fPrevX) fX+=fStep;     // force to real next step
            
            // if real x is landed on a forced x, we must step inside it, or miss it completely
            for(int i=0; i<fForced.length; i++)
            {
                if (fPrevX - fForced[i] < 0 && fX - fForced[i] >= 0) {
                    fX = fForced[i]; break;
                }
            }
            
            if (fX <= fPrevX) 
            {
                Msg.err(new StringBuffer().append("ValidXIterator.first(): fX<=fPrevX: fPrevX=").append(fPrevX).append(", fX=").append(fX).toString());
                return fMaxX;
            }
            else 
                return fX;
        }

        /**
         * Pushes x to at least half the edge spacing from left, and accepts it if half the spacing
         * remains to right. Otherwise, in a gap of at least a full spacing below fMaxX, it tries
         * right minus half, if that is past fPrevX. Example: left 70, right 80, fX 72 gives 75. On
         * success fX is overwritten.
         */
        boolean fitBetween(int left, int right)
        {
            int x = fX;
            if (x - left < fHalfESpacing) x = left + fHalfESpacing;

            if (right - x >= fHalfESpacing)            // padding included in half-spacing
            {
                fX = x;
                return true;
            }
            else if (right - left >= fESpacing && right < fMaxX)
            {
                x = right - fHalfESpacing;
                if (x > fPrevX) {
                    fX = x;
                    return true;
                }
            }
            
            return false;
		}
    }
}

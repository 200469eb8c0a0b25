/*
 * Represents one cell of the grid searched when routing an edge across ranks, and holds the cost
 * formulas for moving between ranks. Each cell keeps its own search state: mark, heapIndex,
 * curCost, fEstimate, estTotal and parent. accept() fills that state and lowerCostThan() orders
 * cells by cost plus estimate. configure(graph) must run before any cost is computed, because
 * every formula reads the static factors it sets. resetMarks() starts a new search by making all
 * earlier marks stale, so cells need no explicit clearing.
 */
package sf.jzgraph.dot.impl;

import sf.blacksun.util.Msg;

/**
 * Represents a cell.
 */
public class Grid
{
    private static final String NAME = "Grid";
    private static final boolean DEBUG = false;
    private static final boolean CHECK = true;

    public static final int SPACE = 0;
    public static final int ERASED = 1;
    
    /**
     * Return codes of accept(): REJECT when the offered cost is no better, QUEUE when the cell is
     * not yet in the heap (heapIndex 0), REQUEUE when it is already queued and must be
     * repositioned.
     */
    public static final int REJECT = 0;
    public static final int QUEUE = 1;
    public static final int REQUEUE = 2;
    
    private static int fCELL_BASICFACTOR;
    private static int fCELL_DISTFACTOR;
    private static int fCELL_TURNFACTOR;
    /**
     * Generation number; a cell whose mark differs from it is treated as unvisited by accept().
     */
    private static int fMARKCOUNTER;
    private static int fXSPACING;
    
    int x;          // x-position in graph
    int rank;       // adjacent cells in same rank are consecutive
        
    /** the vertex on this cell, null if the cell is a space-grid. */
    VirtualVertex vertex;
    
    /** nearest vertex on the left. Is the vertex itself for a vertex-grid. */
    VirtualVertex leftVertex;
    
    int mark;           // is the cell accepted or not
    int heapIndex;      // so we dont have to search for insertion pos
    
    float fEstimate;    // estimated cost to dest
    float curCost;      // the min cumulative travel cost from source
    float estTotal;     // estimate + cost
    
    Grid parent;        // the best parent so far
    
    /**
     * Copies the cost factors from the graph into statics shared by all cells and restarts the
     * mark generation at 0.
     */
    public static void configure(VirtualGraph graph)
    {
        fCELL_BASICFACTOR = graph.fCELL_BASICFACTOR;
        fCELL_DISTFACTOR = graph.fCELL_DISTFACTOR;
        fCELL_TURNFACTOR = graph.fCELL_TURNFACTOR;
        fXSPACING = graph.getVertexSpacing();
        fMARKCOUNTER = 0;
    }
    
    /**
     * Bumping the generation makes every stored mark stale at once, so accept() reinitialises each
     * cell lazily on its first visit.
     */
    public static void resetMarks()
    {
        fMARKCOUNTER++;
    }
    
    /**
     * Step cost = basic factor + dx squared / distance factor, plus the turn factor when the x
     * offset changes direction or size. Example: basic 10, dist 4, dx 3 gives 10 + 9/4 = 12.25.
     * Ranks that are not adjacent are only logged, and the cost is still returned.
     */
    public static float travelCostTo(VirtualVertex child, VirtualVertex parent, VirtualVertex grandparent)
    {
        if (Math.abs(parent.rank - child.rank) != 1)
        {
            Msg.err(new StringBuffer()
                .append("Grid.travelCostTo(): parent and child is more than 1 rank apart: ")
                .append("parent.rank=").append(parent.rank)
                .append(", child.rank=").append(child.rank)
                .append("\n\tparent=").append(parent.getName())
                .append("\n\tchild=").append(child.getName())
                .toString());
        }
        float cost = fCELL_BASICFACTOR;
        cost += (float)((parent.x - child.x)*(parent.x - child.x)) / fCELL_DISTFACTOR;
        // Compares the previous x offset with the current one: grandparent 0, parent 2, child 4
        // gives (0-2)-(2-4) = 0, so there is no turn.
        if (grandparent != null && Math.abs(grandparent.x - parent.x - (parent.x - child.x)) >= 1)
        {
            cost += fCELL_TURNFACTOR;
        }

        return cost;
    }
    
    /**
     * distCostOf and distCostToX are inverses up to truncation: dx 5 with factor 4 gives 6.25, and
     * sqrt(6.25*4) gives back 5.
     */
    public static float distCostOf(int dx)
    {
        return (float)(dx*dx) / fCELL_DISTFACTOR;
    }
    
    public static int distCostToX(float distcost)
    {
        return (int)(Math.sqrt(distcost * fCELL_DISTFACTOR));
    }
        
    /**
     * Walks the chain from fChainTail along next, adding for each edge the tail's crossing cost at
     * the head's order times the edge penalty, plus the step cost with the previous tail as
     * grandparent.
     */
    static float pathCost(VirtualChain chain)
    {
        float cost = 0.0f;
        float crosscost;
        float travelcost;
        
        VirtualEdge e = chain.fChainTail;
        VirtualVertex grandparent = null;
        VirtualVertex tail = e.tail;
        VirtualVertex head;
        while(e != null)
        {
            head = e.head;
            crosscost = tail.crossCost[head.order] * e.xPenalty;
            cost += crosscost;
            
            travelcost = Grid.travelCostTo(head, tail, grandparent);
            cost += travelcost;
            
            grandparent = tail;
            tail = head;
            e = e.next;
        }
        return cost;
    }
    
    public static Grid newVertexGrid(VirtualVertex v)
    {
        return new Grid(v);
    }
    
    public static Grid newSpaceGrid(int rank, int x, float cost, float est)
    {
        return new Grid(rank, x, cost, est);
    }
    
    Grid() { }
    
    Grid(float est)
    {
        estTotal = est;
    }
    
    private Grid(VirtualVertex v)
    {
        rank = v.rank;
        x = v.x;
        vertex = v;
        leftVertex = v;
    }
    
    private Grid(int r, int x, float cost, float est)
    {
        rank = r;
        this.x = x;
        curCost = cost;
        estTotal = est;
    }
    
    /**
     * Clears the mark only; accept() decides freshness by comparing the mark with the current
     * generation.
     */
    public void init()
    {
        mark = 0;
    }
    
    /**
     * A bus destination counts as reached anywhere in its rank; any other destination only on the
     * cell that carries it.
     */
    public boolean reached(VirtualVertex dest)
    {
        // invariants:
        //  dest cannot be space
        //  grid cannot be erased
        //
        if (dest.isBus()) {
            if (rank == dest.rank) return true;
            else return false;
        } else {
            if (vertex == dest) return true;
            else return false;
        }
    }
    
    /**
     * The first visit in a generation stamps the mark, clears heapIndex and computes a new
     * estimate. A later visit keeps the cached fEstimate and only takes the cost if it is strictly
     * lower. Example: fEstimate 5 and an offered cost 15 below curCost 20 give estTotal 20.
     */
    public int accept(Grid parent, VirtualVertex dest, float cost)
    {
        int queue;
        if (mark == fMARKCOUNTER) {
            if (cost < curCost) {
                curCost = cost;
                estTotal = cost + fEstimate;
                this.parent = parent;
                queue = (heapIndex == 0 ? QUEUE : REQUEUE);
            } else {
                queue = REJECT;
            }
        } else {
            mark = fMARKCOUNTER;
            heapIndex = 0;
            curCost = cost;
            estTotal = cost + estimate(dest);
            this.parent = parent;
            queue = QUEUE;
        }
        return queue;
    }
    
    public void setVertex(VirtualVertex v)
    {
        vertex = v;
    }
    
    public void setLeftVertex(VirtualVertex v)
    {
        leftVertex = v;
    }
    
    /**
     * Same formula as travelCostTo, applied to grid cells instead of vertices.
     */
    public float travelCostFrom(Grid parent, Grid grandparent)
    {
        if (Math.abs(parent.rank - rank) != 1)
        {
            Msg.err(new StringBuffer()
                .append("Grid.travelCostTo(): parent and child is more than 1 rank apart: ")
                .append("parent.rank=").append(parent.rank)
                .append(", rank=").append(rank)
                .append("\n\tparent=").append(parent)
                .append("\n\tthis=").append(this)
                .toString());
        }
        
        float cost = fCELL_BASICFACTOR;
        cost += (float)((parent.x - x)*(parent.x - x)) / fCELL_DISTFACTOR;
        if (grandparent != null && Math.abs(grandparent.x - parent.x - (parent.x - x)) >= 1)
        {
            cost += fCELL_TURNFACTOR;
        }
        
        return cost;
    }
    
   
    /**
     * This is a fair estimate for the grid-graph.
     */
    public float estimate(VirtualVertex dest)
    {
        int dy = Math.abs(rank - dest.rank);
        fEstimate = dy * fCELL_BASICFACTOR;
        if (dest.isReal()) {
            float dx = x - dest.x;
            if (dy <= 0) dy = 1;
            fEstimate += (dx*dx)/(dy*fCELL_DISTFACTOR);
        }

        return fEstimate;
    }
    
    /**
     * Insertion is heaviest first.
     * Thus, lowerCostThan() should return 1 if
     * my total cost estimate is lower than other's.
     */
    public int lowerCostThan(Grid other)
    {
        if (estTotal < other.estTotal) return 1;
        else if (estTotal > other.estTotal) return -1;
        else {
            // On equal estimates the cell with the larger curCost, which is further along its
            // path, ranks first.
            if (curCost > other.curCost) return 1;
            if (curCost < other.curCost) return -1;
            return 0;
        }
    }
    
    public void toGeneralPath(StringBuffer buf, String color)
    {
    }
    
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        if (vertex == null) {
            buf.append("SPACE (r=");
        } else {
            buf.append(vertex.getName()).append("   (r=");
        }
        buf.append(rank).append(",x=").append(x).append(",left=");
        if (leftVertex != null)
        {
            buf.append(leftVertex.getName()).append(")");
        } else buf.append("null)");
        return buf.toString();
    }
}

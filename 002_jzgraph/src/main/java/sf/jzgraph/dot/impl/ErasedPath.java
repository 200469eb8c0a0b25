package sf.jzgraph.dot.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sf.blacksun.util.Debug;

/**
   @brief this class represents an erase path data structure

   represent the erased path of a chain, with its vertices and edges,
   so that it can be restored later.
*/

public class ErasedPath
{
    private static final String NAME = "ErasedPath";
    private static final boolean DEBUG = false;

    private static final boolean CHECK = true;
    private static boolean VERBOSE = Debug.isVerbose();

    private final int MAXSLACK=0;
    
    //================================================================================

    VirtualGraph fGraph;
    VirtualGraph.Rank[] fRanks;  
    int fMinRank, fMaxRank;
    
    VirtualChain fChain;          // old chain
    List vertices;                // a list of virtualvertex objects, includes src and dest
    
    //! edges of the erased chain, indexed by the rank of their tail vertex
    VirtualEdge[] edges;           

    //! top/bottom rank and route info of the erased chain
    VirtualVertex src, dest;
    int topRank, bottomRank;    
    boolean isDown;
    
    //! cost of the old chain route
    float oldCost;
    
    //grid information 
    private int fCELL_XDIV;           
    private int fCELL_BASICFACTOR;
    private int fCELL_TURNFACTOR;
    private int fCELL_DISTFACTOR;
    private float fFAST_DISTCOST;
    
    //================================================================================
    
    ErasedPath(VirtualGraph graph)
    {
        fGraph=graph;            
        fMinRank=graph.minRank; fMaxRank=graph.maxRank;
        fRanks=graph.ranks;
        fCELL_XDIV=fGraph.fCELL_XDIV;           
        fCELL_BASICFACTOR=fGraph.fCELL_BASICFACTOR;
        fCELL_TURNFACTOR=fGraph.fCELL_TURNFACTOR;
        fCELL_DISTFACTOR=fGraph.fCELL_DISTFACTOR;
        fFAST_DISTCOST=Grid.distCostOf(graph.getVertexSpacing());
        
        vertices=new ArrayList();
        // Indexed by each edge's tail rank, so every tail rank on an erased chain must be below
        // fMaxRank.
        edges=new VirtualEdge[fMaxRank];
    }
    
    //================================================================================

    int size()
    {
        return vertices.size();
    }

    VirtualEdge edge(int r)
    {
        return edges[r];
    }

    VirtualVertex get(int i)
    {
        return (VirtualVertex)vertices.get(i);
    }

    void clear()
    {
          vertices.clear();
          Arrays.fill(edges, null);        
          oldCost = 0.0f;
    }

    boolean isBusRoute()
    {
        // dest is set only by erase(), so call this after it.
        return dest.isBus();
    }
    
    boolean isDown()
    {
        return isDown;
    }
    
    float fastCost()
    {
        // E.g. ranks 2 to 5, basic factor 10, turn factor 5, fast distance cost 3 gives
        // 3*10+5+3+1=39.
        return (bottomRank-topRank)*fCELL_BASICFACTOR + fCELL_TURNFACTOR + fFAST_DISTCOST + 1;
    }
    
    /**
       @return cost of the old chain path, or 0 if that cost is already minimal
               and nothing is erased.
    */

    float erase(VirtualChain chain, boolean isdown)
    {
        // Drops the previous call's results so the instance can be reused.
        clear();        
        fChain=chain;
        isDown=isdown;
        VirtualEdge e=chain.fChainTail;
        VirtualVertex head=null, tail=e.tail;
        vertices.add(tail);
        // Collects the first edge's tail, then each head in chain order, and files each edge under
        // its tail rank.
        for(; e!=null; e=e.next) {
            tail=e.tail;
            head=e.head;
            vertices.add(head);
            edges[tail.rank]=e;
        }
        src=isdown? chain.fTail : chain.fHead;
        dest=isdown? chain.fHead : chain.fTail;
        topRank=isdown? src.rank : dest.rank;
        bottomRank=isdown? dest.rank : src.rank;
        // The src slot is nulled so the erase and restore loops skip it, and toString prints it as
        // null.
        vertices.set(isdown? 0 : vertices.size()-1, null);
        
        oldCost=Grid.pathCost(chain);
        // One basic-factor step per edge; e.g. 4 vertices give 3*fCELL_BASICFACTOR. At or below
        // this, or at zero, nothing is erased or saved and 0 is returned, though vertices and
        // edges stay filled.
        float mincost=(vertices.size()-1)*fCELL_BASICFACTOR + 0;
        
        if(oldCost==0 || oldCost<=mincost) {
            if(VERBOSE)  System.err.println("ErasedPath.erase(): old cost is minimal="+oldCost);
            return 0;
        }

        /**
           save the existing cross cost and set the crosscost adjustment for later
           cost calculation.
        */

        if(isdown==false && chain.fTail.rank>fMinRank ) {
            // Going up, the rank above the chain's tail is saved too. The guard keeps rank-1 at or
            // above fMinRank.
            fRanks[chain.fTail.rank-1].saveCrossCost();
        }
        for(e=chain.fChainTail; e!=null; e=e.next) {
            // Saved before rankCostRemoveEdge changes it, so restore() can put the earlier value
            // back.
            fRanks[e.tail.rank].saveCrossCost();
            fGraph.rankCostRemoveEdge(e);
        }

        //! remove the mid vertices
        int max=vertices.size();
        for(int i=0; i<max; i++) {
            VirtualVertex v = (VirtualVertex)vertices.get(i);
            if(v==null) continue;
            v.erase();
        }

        return oldCost;
    }

    /**
       @brief restore the erased vertices and the saved cross costs of the ranks
    */

    void restore()
    {
        // update vetices
        for(int i=0; i<vertices.size(); i++) {
            VirtualVertex v=(VirtualVertex)vertices.get(i);
            if(v==null) continue;
            v.restore();
        }
        
        // Restores the costs saved in erase(): the rank above an upward chain's tail, and each edge
        // tail rank.
        if(isDown==false && fChain.fTail.rank>fMinRank ) {
            fRanks[fChain.fTail.rank-1].restoreCrossCost();
        }
        for(VirtualEdge e=fChain.fChainTail; e!=null; e=e.next) {
            fRanks[e.tail.rank].restoreCrossCost();
        }
    }
    
    /**
     * src and dest must be set, so call this only after erase().
     */
    public String toString()
    {
      VirtualVertex v;
        StringBuffer buf=new StringBuffer("ErasedPath: top rank="+topRank+", bottom rank="+bottomRank+", cost="+oldCost);
        buf.append("\n\tsrc="+src.getName()+"    (order="+src.order+", x="+src.x+")");
        buf.append("\n\tdest="+dest.getName()+"    (order="+dest.order+", x="+dest.x+")");
        
        for(int i=0; i<vertices.size(); i++) {
            v = (VirtualVertex) vertices.get(i);
            buf.append("\n\t" + (v==null? "null" : v.getName()+ "    (order="+v.order+", x="+v.x+")" ));            
        }
        return buf.toString();
    }
}

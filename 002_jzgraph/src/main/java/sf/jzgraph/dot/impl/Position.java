package sf.jzgraph.dot.impl;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;
import sf.blacksun.util.StopWatch;
import sf.jzgraph.IEdge;
import sf.jzgraph.IVertex;

/**
 * Compute the x,y positions of the nodes on the virtual graph.
 * <p>
 * The y positions are assigned rank by rank.  The x positions are
 * computed by running network simplex on an auxiliary graph built
 * from the ranks and the edges of the virtual graph.
 */
public class Position {
    private static final String NAME = "Position";
    private static final boolean DEBUG = false;
    private static final boolean VERBOSE = Debug.isVerbose();
    
    private int fXMargin;
    private int fYMargin;
    
    /** Stub edge connecting the median vertex of the first rank to the next rank. */
    private VirtualEdge fDummy = null;

    Map fVertexMap = null;
        
    // Configurations for vertex spacing.

    /** Divisor of the vertex spacing that gives the spacing next to virtual vertices. */
    private int fXDIV_EDGES;

    private int fXDIV_XEDGE;

    /** Rank spacing between two adjacent ranks that both contain bus vertices. */
    private int fYSPACING_BUSBUS;

    /** Rank spacing between two adjacent ranks where only one contains bus vertices. */
    private int fYSPACING_XBUS;

    /** Weight multiplier for edges between two virtual vertices. */
    private int fWEIGHT_VIRTUALFACTOR;
    
    //--------------------------------------------------------------
    // main API to position vts
    
    /**
     * Compute the x,y positions of the vertices in the graph.
     *
     */
    public static int dotPosition(VirtualGraph g) {
        return new Position().position(g);
    }

    /**
     * Save the position of the vts in the original graph.
     */ 
    public static void saveResult(VirtualGraph g) {
        VirtualVertex[] vertices = g.getVertices();
        for (int i = 0; i < vertices.length; i ++) {
            VirtualVertex v = vertices[i];
            // Only real vertices get a position on their original vertex.
            if (v.isReal()) {
                IVertex iv = (IVertex)v.getOriginal();
                iv.setAttr("pos", new Point2D.Double(v.x, v.y));
            }
        }
    }

    // visualize the position graph.
    public static void printPositionGraph(VirtualGraph g) {
        final int scale = 2;
        StringBuffer ret = new StringBuffer("digraph "+g.getName()+"_xposition {\n");
        int w = g.getWidth()*scale;
        int h = g.getHeight()*scale;
        ret.append("  graph [ bb=\""+0+","+0+","+w+","+h+"\"];\n");
        VirtualVertex[] vertices = g.getVertices();
        for (int i = 0; i < vertices.length; i ++) {
            VirtualVertex v = vertices[i];
            String name = v.getName();
            ret.append("  \""+name+"\" [label=\""+name+"\"");
            // Names starting with "$" are drawn dotted, others filled.
            if (name.startsWith("$")) {
                ret.append(",style=dotted");                
            } else {
                ret.append(",style=filled,fillcolor=yellow");
            }
            // y is flipped because the output has y growing upward.
            ret.append(",pos=\""+(v.x*scale)+","+(h-v.y*scale)+"\"");
            ret.append(",width=\""+(v.leftWidth+v.rightWidth)/80.+"\",height=\""+(v.top+v.bottom)/80.+"\"");
            ret.append("];\n");
        }
        ret.append("}\n");
        System.err.println(ret.toString());	    
    }
    //--------------------------------------------------------------
    // Dot implementation

    public int position(VirtualGraph g) {
        int nvts = g.getVertices().length;
        // An empty graph costs 0 and is left untouched.
        if (nvts == 0) {
            return 0;
        }
        
        fYSPACING_XBUS = g.fYSPACING_XBUS;
        fYSPACING_BUSBUS = g.fYSPACING_BUSBUS;
        fXDIV_EDGES = g.fXDIV_EDGES;
        fXDIV_XEDGE = g.fXDIV_XEDGE;
        fWEIGHT_VIRTUALFACTOR = g.fWEIGHT_VIRTUALFACTOR;        
        
        int xspacing = g.vertexSpacing;
        int yspacing = g.getRankSpacing();
        int margin = g.getMargin();
        // Both margins are counted in units of the spacing on their axis.
        fXMargin = xspacing*margin;
        fYMargin = yspacing*margin;
        if (VERBOSE) {
            System.err.println("Position.position(): xspacing="+xspacing+", yspacing="+yspacing
                             +", margin="+margin
                             +", xmargin="+fXMargin+", ymargin="+fYMargin);
        }

        expandGraph(g);
        
        // y position
        yPosition(g);
        
        // x position
        int cost = xPosition(g);
        
        cleanupGraph(g);
        
        aspectRatio(g);

        return cost;
    }
    
    
    //----------------------------------------------------------------------
    // Implementation.

    //----------------------------------------------------------------------
    // expandGraph

    private void expandGraph(VirtualGraph g) {
    }
    
    //----------------------------------------------------------------------
    // yPosition

    /**
     * Map rank number into coordinates.
     */
    private void yPosition(VirtualGraph g) {
        // Find the max height of each rank.
        int maxheight = 0;
        for (int r = g.minRank; r <= g.maxRank; r ++) {
            VirtualGraph.Rank rank = g.ranks[r];
            for (int iv = 0; iv < rank.nVts; iv ++) {
                VirtualVertex v = rank.vts[iv];
                // Rank top and bottom are only raised here, to the largest extent among the rank's
                // vertices.
                if (v.top > rank.top) {
                    rank.top = v.top;
                }
                if (v.bottom > rank.bottom) {
                    rank.bottom = v.bottom;
                }
            }
            int max = rank.top+rank.bottom;
            if (max > maxheight) {
                maxheight = max;
            }
        }

        // Starting at the minRank, assign the y coordinate of each rank.
        int y = fYMargin;
        int rankspacing = g.getRankSpacing();
        // bit 1: previous rank has a bus vertex, bit 2: current rank has one.
        int bus = 0;
        int halfmaxheight = maxheight/2;
        VirtualGraph.Rank rank = g.ranks[g.minRank];
        for (int i = 0; i < rank.nVts; i ++) {
            if (rank.vts[i].isBus()) bus = 2;
        }
        for (int r = g.minRank; r <= g.maxRank; r ++) {
            if (r != g.minRank) {
                if (rankspacing != 0) {
                    // With rank spacing, the step between two rank lines is previous bottom +
                    // spacing + current top. Example: bottom 10, spacing 30 and top 15 give 55.
                    y += rank.bottom;
                    rank = g.ranks[r];
                    // Shifting moves the current-rank flag into the previous-rank bit and clears
                    // the current bit before this rank is tested.
                    bus = bus>>1;
                    for (int i = 0; i < rank.nVts; i ++) {
                        if (rank.vts[i].isBus()) {
                            bus |= 2;
                            break;
                        }
                    }
                    switch (bus) {
                    case 3:
                        y += fYSPACING_BUSBUS;
                        break;
                    case 1:
                    case 2:
                        y += fYSPACING_XBUS;
                        break;
                    default:
                        y += rankspacing;
                        break;
                    }
                } else {
                    // With no rank spacing, every rank takes the same pitch and its top and bottom
                    // are reset to half the tallest rank. Example: maxheight 40 puts successive
                    // ranks 60 apart, 40 here plus a top of 20.
                    y += maxheight;
                    rank = g.ranks[r];
                }
            }
            if (rankspacing == 0) {
                rank.top = halfmaxheight;
                rank.bottom = halfmaxheight;
            }
            y += rank.top;
            for (int i = 0; i < rank.nVts; i ++) {
                rank.vts[i].y = y;
            }
        }
        // Height runs to the bottom of the last rank plus the margin.
        y += rank.bottom+fYMargin;

        g.setHeight(y);
        if (VERBOSE) {
            System.err.println("Position.yPosition(): graph yMargin="+fYMargin+", height="+y);
        }
    }
     
    //----------------------------------------------------------------------
    // xPosition

    /**
     * Compute the x coordinates by running network simplex on the auxiliary graph.
     */
    private int xPosition(VirtualGraph g) {
        SpanGraph dotgraph = initGraph(g);
        
        // nslimit defaults to 1 when the graph does not set it.
        double nslimit = g.getOriginal().getAttrDouble("nslimit", 1);
        int cost = NetworkSimplex.dotRank(dotgraph, nslimit, false);
        // The stub edge only serves the auxiliary graph, so it is taken off both ends once simplex
        // is done. Later checks then see the first rank as edgeless again.
        if (fDummy != null) {
            fDummy.tail.removeOut(fDummy);
            fDummy.head.removeIn(fDummy);
        }
        
        // Set the .x of VirtualVertex from SpanVertex.
        // Find the left/right boundary, and make it 0 with margin.
        SpanVertex[] vts = dotgraph.getVertices();
        VirtualGraph.Rank rank = g.ranks[g.minRank];
        // The first rank is edgeless when none of its vertices has an edge to another rank; flat
        // edges and other ranks' vertices without edges do not make it so.
        boolean edgeless = true;
        for (int i = 0; i < rank.nVts; i ++) {
            edgeless &= rank.vts[i].ins.length == 0 && rank.vts[i].outs.length == 0;
        }
        int minx = Integer.MAX_VALUE;
        int maxx = 0;
        int nv = 0;
        int nvv = 0;
        for (int i = 0; i < vts.length; i ++) {
            SpanVertex v = vts[i];
            VirtualVertex vv = (VirtualVertex)v.getOriginal();
            // Only nodes made from vertices have an original; edge nodes are skipped here.
            if (vv != null) {
                nv ++;
                // The simplex rank of a node is used directly as its x coordinate.
                vv.x = v.rank;
                
                // the vertices of an edgeless first rank do not count for the boundary.
                if (edgeless && vv.rank == g.minRank) {
                    continue;
                }

                nvv ++;
                int min = vv.x - vv.leftWidth;
                int max = vv.x + vv.rightWidth;
                if (min < minx) {
                    minx = min;
                }
                if (max > maxx) {
                    maxx = max;
                }
            }
        }
        // If no vertex counted, minx is still Integer.MAX_VALUE, so both bounds fall back to maxx.
        if (minx > maxx) {
            minx = maxx;
        }

        //------------------------------
        // Center the first rank when its vertices have no edges.

        VirtualVertex[] vvts = g.getVertices();
        if (nv != vvts.length) {
            Msg.err("Position.xPosition(): nv!=vvts.length:  vvts.length="+vvts.length+", nv="+nv);
        }
        
        VirtualVertex vv = rank.vts[0];
        
        // When the first rank is edgeless, it was left out of the bounds. Here it is shifted so
        // its free space on each side is equal, and the bounds are widened if it sticks out.
        // Example: left margin 10 and right margin 30 give offset 10, leaving 20 on each side.
        if (edgeless) {
            
            // count the vertices of the first rank as well.
            nvv += rank.nVts;
            
            int leftmargin = vv.x - vv.leftWidth - minx;
            vv = rank.vts[rank.nVts-1];
            int rightmargin = maxx - vv.x - vv.rightWidth;
            int offset = (leftmargin+rightmargin)/2 - leftmargin;
            if (offset != 0) {
                for (int i = 0; i < rank.nVts; i ++) {
                    rank.vts[i].x += offset;
                }
            }
            if (vv.x + vv.rightWidth > maxx) {
                maxx = vv.x + vv.rightWidth;
            }
            vv = rank.vts[0];
            if (vv.x-vv.leftWidth < minx) {
                minx = vv.x - vv.leftWidth;
            }
        }
        
        // Every vertex should have been counted either here or with the edgeless first rank; a
        // mismatch is only reported.
        if (nvv != vvts.length) {
            Msg.err("Position.xPosition(): number of vertices counted for margin, nvv!=vvts.length: vvts.length="+vvts.length+", nvv="+nvv);
            for (int i = 0; i < rank.nVts; i ++) {
                vv = rank.vts[i];
                System.err.println("\t"+vv.ins.length+","+vv.outs.length+": "+rank.vts[i]);
            }
        }
        
        for (int i = 0; i < vvts.length; i ++) {
            // Shift so the left bound lands on the margin. Example: minx -30 and margin 20 add 50
            // to every x.
            vvts[i].x -= minx-fXMargin;
        }
        maxx -= minx-fXMargin;                

        g.setWidth(maxx+fXMargin);
        if (VERBOSE) {
            System.err.println("Position.xPosition(): graph width,height="+g.getWidth()+","+g.getHeight()+", cost="+cost);
        }
        return cost;
    }
    
    //----------------------------------------------------------------------
    // cleanupGraph

    private void cleanupGraph(VirtualGraph g) {
    }

    //----------------------------------------------------------------------
    // aspectRatio
    
    private void aspectRatio(VirtualGraph g) {
    }


    //-------------------------------------------------------------------
    // Local methods.
    
    /**
     * Build the auxiliary graph whose ranks are the x coordinates.
     */
    private SpanGraph initGraph(VirtualGraph g) {
        final String METHOD = "Position.initGraph(): ";
        StopWatch timer = null;
        if (VERBOSE) {
            timer = new StopWatch().start();
        }
        
        VirtualVertex[] vvts = g.getVertices();
       
        int xspacing = g.vertexSpacing;
        int espacing = xspacing/fXDIV_EDGES; 
            
        fVertexMap = new LinkedHashMap();

        // If the median of the first rank has no edges, sort the rank by name
        // and tie the median to the next rank with a stub edge.
        VirtualGraph.Rank rank = g.ranks[g.minRank];
        VirtualVertex v = rank.vts[rank.nVts/2];
        // A next rank must exist for the stub edge. Sorting the rank by name changes positions, so
        // order is renumbered to match the array; a rank with flat edges keeps its flat order.
        if (g.maxRank > g.minRank && v.ins.length == 0 && v.outs.length == 0) {
            if (rank.flatMatrix == null) Arrays.sort(rank.vts, new VirtualVertex.NameComparator());
            for (int i = 0; i < rank.nVts; i ++) {
                rank.vts[i].order = i;
            }

            rank = g.ranks[g.minRank+1];
            VirtualVertex left = rank.vts[rank.nVts/2];
            fDummy = VirtualEdge.newStubEdge(left, v, null, g);	
        }

        //--------------------------------------------------
        // for each rank of vertices, starting with left-most:
        for (int r = g.minRank; r <= g.maxRank; r ++) {
            rank = g.ranks[r];
            if (rank.nVts > 0) {
                int xpos = 0;
                
                VirtualVertex left = rank.vts[0];
                SpanVertex tail = createDotVertex(left);
                
                for (int vi = 1; vi < rank.nVts; vi ++) {
                    VirtualVertex right = rank.vts[vi];

                    int width;
                    // Separation: both virtual gives at least espacing; one virtual adds espacing;
                    // both real adds the full vertex spacing. Example: spacing 40 and fXDIV_EDGES
                    // 4 give espacing 10.
                    if (left.isVirtual() && right.isVirtual()) {
                        width = left.rightWidth + right.leftWidth;
                        width = Math.max(width, espacing);	
                    } else if (left.isVirtual()) {
                        width = right.leftWidth + left.rightWidth + espacing;
                    } else if (right.isVirtual()) {
                        width = left.rightWidth + right.leftWidth + espacing;
                    } else {
                        width = left.rightWidth + right.leftWidth + xspacing;
                    }
                    width += left.padding + right.padding;
                    
                    // Reserve room for each self edge of the left vertex.
                    for (int i = 0; i < left.selves.length; i ++) {
                        IEdge se = left.selves[i].getOriginals()[0];
                        int lw = 0, rw = 0;
                        Rectangle2D bound = (Rectangle2D)se.getAttr("-bounds");
                        if (bound != null) {
                            lw = (int)(bound.getWidth()/2);
                            rw = lw;
                        }
                        // Example: selfEdgeSize 18, a 20 wide label (lw = rw = 10) and spacing 40
                        // reserve max(28, 60) = 60.
                        width += Math.max(g.selfEdgeSize+rw, xspacing+lw+rw);
                    }
                    
                    SpanVertex head = createDotVertex(right);
                    // A weight 0 edge only forces right.x - left.x >= width. The chain of these
                    // edges keeps each rank in its order without pulling vertices together.
                    createDotEdge(head, tail, width, 0);

                    // Flat edges into the left vertex.
                    if (left.hasFlat()) {
                        for (int i = 0; i < left.flatIns.length; i ++) {
                            VirtualEdge e = left.flatIns[i];
                            // A flat edge whose tail is the left vertex is an extra separation
                            // edge widened by its label. Otherwise the left vertex is held at or
                            // to the right of the edge's tail, which must already be mapped.
                            if (e.tail.equals(left)) {
                                IEdge[] a = e.getOriginals();
                                IEdge se = a[0];
                                
                                int lw = 0, rw = 0; 
                                Rectangle2D bound = (Rectangle2D)se.getAttr("-bounds");
                                if (bound != null) {
                                    lw = (int)(bound.getWidth()/2);
                                    rw = lw;
                                }
                                createDotEdge(head, tail, width+lw+rw, e.weight); 
                            } else {
                                SpanVertex dotv = (SpanVertex)fVertexMap.get(e.tail);
                                if (dotv == null) {
                                    Msg.err(METHOD+"dotv==null: e.tail="+e.tail);
                                } else {
                                    createDotEdge(tail, dotv, 0, e.weight);
                                }
                            }	    
                        }
                    }
                    
                    xpos += width;
                    left = right;
                    tail = head;
                }
                // The last vertex is never left above, so its flat in-edges are held here.
                for (int i = 0; i < left.flatIns.length; i ++) {
                    SpanVertex dotv = (SpanVertex)fVertexMap.get(left.flatIns[i].tail);
                    if (dotv != null && dotv != tail) createDotEdge(tail, dotv, 0, left.flatIns[i].weight);
                }
                
            } else {
                Msg.err(METHOD+"rank.nVts<=0: r="+r);
            }
        }
       
        // Each edge becomes a vertex tied to both of its ends, offset by the port positions.
        for (int vi = 0; vi < vvts.length; vi ++) {
            v = vvts[vi];
            SpanVertex tail = (SpanVertex)fVertexMap.get(v);
            for (int ei = 0; ei < v.outs.length; ei ++) {
                VirtualEdge e = v.outs[ei];
                int weight = e.weight;
                if (e.head.isVirtual() && e.tail.isVirtual()) {
                    // Edges between two virtual vertices are weighted more, which favours straight
                    // runs of long edges.
                    weight *= fWEIGHT_VIRTUALFACTOR;
                }
                
                // Each edge becomes an auxiliary node with an edge to both ends. The simplex cost
                // then comes out as weight*(|tail.x - head.x - offset| + offset + x + 2), so it is
                // least when the ports line up, tail.x + tailPortDx == head.x + headPortDx.
                // Example: head port dx 5 and tail port dx 2 give offset 3 and x 0, and the cost
                // is least when tail.x = head.x + 3.
                int offset = e.getHeadPortDx()-e.getTailPortDx();
                SpanVertex dotv = createDotVertex(e);
                int x;
                if (offset > 0) {
                    x = 0;
                } else {
                    x = -offset;
                    offset = 0;
                }
                SpanVertex head = (SpanVertex)fVertexMap.get(e.head);
                createDotEdge(tail, dotv, offset+1, weight);	
                createDotEdge(head, dotv, x+1, weight);	                
            }
         }

        // Convert map to vts array.
        SpanVertex[] vts = new SpanVertex[fVertexMap.size()];
        int nvts = 0;
        for (Iterator it = fVertexMap.values().iterator(); it.hasNext();) {
            vts[nvts ++] = (SpanVertex)it.next();
        }
        // The map is only needed while the auxiliary graph is built.
        fVertexMap = null;

        if (VERBOSE) {
            timer.stop();
            System.err.println(METHOD+nvts+" DotVertex: elapsed="+timer.toString());
        }
        return new SpanGraph(g.getName(), vts);
    }

    private SpanVertex createDotVertex(VirtualVertex v) {
        SpanVertex ret = new SpanVertex(v.getName(), 0);
        ret.setOriginal(v);
        SpanVertex old;
        // Vertices and edges share one map. A second mapping of the same key replaces the first
        // and is reported.
        if ((old = (SpanVertex)fVertexMap.put(v, ret)) != null) {
            Msg.err("Position.createDotVertex(VirtualVertex): duplicated mapping: v=\n\t"+v+"\n, old=\n\t"+old+", new=\n\t"+ret);
        }
        return ret;
    }
    private SpanVertex createDotVertex(VirtualEdge e) {
        SpanVertex ret = new SpanVertex(0);
        SpanVertex old;
        if ((old = (SpanVertex)fVertexMap.put(e, ret)) != null) {
            Msg.err("Position.createDotVertex(VirtualEdge): duplicated mapping: e=\n\t"+e+"+\n, old=\n\t"+old+", new=\n\t"+ret);
        }
        return ret;
    }
    /**
     * This edge points from tail to head; the arguments come head first.
     */
    private SpanEdge createDotEdge(SpanVertex head, SpanVertex tail, int minlen, int weight) {
        SpanEdge ret = new SpanEdge(head, tail, minlen, weight);
        head.addIn(ret);
        tail.addOut(ret);
        return ret;
    }

    
    //-------------------------------------------------------------------
    // Debugging code.
    
    //----------------------------------------------------------------------
    // printXPositionGraph
    
    private void printXPositionGraph(SpanGraph g) {
        StringBuffer ret = new StringBuffer("digraph "+g.getName()+"_xposition {\n");
        SpanVertex[] vertices = g.getVertices();
        for (int i = 0; i < vertices.length; i ++) {
            SpanVertex v = vertices[i];
            String name = v.getName();
            VirtualVertex vv = (VirtualVertex)v.getOriginal();         
            ret.append("  \""+name+"\" [label=\""+name+"("+v.rank);
            if (vv != null) {
                ret.append(",r="+vv.rank+",o="+vv.order);
            }
            if (name.startsWith("$")) {
                ret.append(")\",style=dotted");
            } else {
                ret.append(")\",style=filled,fillcolor=gray");
            }
            ret.append("];\n");
        }
        ret.append("\n");
        for (int i = 0; i < vertices.length; i ++) {
            SpanVertex v = vertices[i];
            for (int en = 0; en < v.outSize(); en ++) {
                SpanEdge e = v.outs[en];
                sprintXPositionEdge(ret, e);
                // More edges are chained from each out edge through next.
                while ((e = e.next) != null) {
                    sprintXPositionEdge(ret, e);
                }
            }
        }
        ret.append("}\n");
        System.err.println(ret.toString());

    }

    private void sprintXPositionEdge(StringBuffer ret, SpanEdge e) {
        SpanVertex head =  e.head;
        SpanVertex tail =  e.tail;
        ret.append("  \""+tail.getName()+"\"->\""+head.getName()+"\" [label=\""+e.cutValue+",l="+e.minLength+",w="+e.weight+"\"");
        // Reversed edges are drawn red, and edges with a negative tree index are drawn dotted.
        if (e.isReversed()) {
            ret.append(",color=red");
        }
        if (e.treeIndex < 0) {
            ret.append(",style=dotted");
        }
        ret.append("];\n");
    }
    
    private void appendAttr(StringBuffer ret, IVertex v, String name) {
        String s = v.getAttrAsString(name);
        if (s != null) {
            ret.append(", \""+name+"\"=\""+s+"\""); 
        }
    }
    private void appendAttr(StringBuffer ret, IEdge e, String name) {
        String s = e.getAttrAsString(name);
        if (s != null) {
            ret.append(", \""+name+"\"=\""+s+"\""); 
        }
    }
};

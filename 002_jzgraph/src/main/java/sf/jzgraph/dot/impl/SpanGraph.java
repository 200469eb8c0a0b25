/*
 * Builds an acyclic ranking graph of SpanVertex and SpanEdge objects from an IDotGraph and later
 * writes the resulting ranks back onto it. The constructor gives each plain vertex its own
 * SpanVertex and each subgraph that carries a rank attribute a single SpanVertex, leaving clusters
 * out. It then wires one shared SpanEdge per boundary-crossing edge through fVertexMap and
 * fEdgeMap. Next it flips the edges of forced min/max rank vertices, picks the depth-first start
 * with the lowest reversal cost, and breaks cycles by reversing or merging back edges. Finally it
 * puts a nameless pseudo-top vertex at index 0, linked to each vertex left without incoming edges.
 * saveRanks reads each vertex's rank, compacts the values into consecutive integers and copies
 * them to the source graph; clear drops the references afterwards.
 */
package sf.jzgraph.dot.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;
import sf.blacksun.util.Sprint;
import sf.blacksun.util.StopWatch;
import sf.blacksun.util.struct.Heap;
import sf.blacksun.util.struct.IHeap;
import sf.jzgraph.IDotGraph;
import sf.jzgraph.IEdge;
import sf.jzgraph.IVertex;

/**
   *** Create DOT ranking graph from IDotGraph
   *** to make graph acyclic, use depth-first search to remove cycles
**/

public class SpanGraph
{
      //___________________________________________________________________________
   private static final String  NAME         = "DotAcyclicGraph";
   private static final String  PACKAGENAME  = "sf.jzgraph.dot.impl";
   private static final String  CLASSNAME    = PACKAGENAME + "." + NAME;
   private static final int     VERSION      = 0x0101;
   private static final String  VERSIONNAME  = "v0.1";

   private static final boolean DEBUG        = false;
   /**
    * Set once in the static block below. When true, the constructor creates the StopWatch it later
    * stops, so both checks see the same value.
    */
   private static      boolean VERBOSE;

   static {
      // Registers CLASSNAME with Debug and reads the verbose flag once, when the class loads; it
      // gates all timing and trace output.
      Debug.add(CLASSNAME);
      VERBOSE = Debug.isVerbose();
   }
      
      //___________________________________________________________________________
   private static final int    NONE         = 0;

   private static final int    ROOTGRAPH    = 0;
   private static final int    CLUSTER      = 1;
   private static final int    SUBGRAPH     = 2;

      // original properties
   protected String          fName      = null;
   protected int             fType      = ROOTGRAPH;
   /**
    * Source graph. It stays null when the object is built through the name-and-array constructor;
    * saveRanks writes -minrank and -maxrank onto it.
    */
   protected IDotGraph fOriginal  = null;

      // minimum and maximum rank for this graph, updated by saveRanks()
   protected int             fMinRank   = 0;
   /**
    * Both bounds start at 0 and saveRanks only widens them, so fMinRank stays at or below 0 and
    * fMaxRank at or above 0.
    */
   protected int             fMaxRank   = 0;

      // Map<IVertex or IDotGraph> to SpanVertex
   protected Map             fVertexMap = new HashMap();

   
      // Map<e> to DotEdge
   private Map               fEdgeMap   = new HashMap();

      // array containing all vertices and subgraphs
      // first one is always the pseudo-top vertex
   private SpanVertex[] fVertices = null;

      //___________________________________________________________________________
   private final class AcyclicData
   {
      /**
       * Dry runs pass false so the DFS only counts what it would change; the final run passes true
       * and edits the edges in place.
       */
      public AcyclicData(boolean doreverse)
      {
         fDoReverse  = doreverse;
      }

        // arguements
      boolean fDoReverse = false;

        // intermediate data
      int     fNMerged   = 0;
      /**
       * fNMerged counts back edges folded into an existing opposite edge. fNReversed counts back
       * edges flipped, and meeting the same edge a second time takes the count back down.
       */
      int     fNReversed = 0;

        // output data
      int     fNCritical = 0;
      /**
       * Critical or noreverse back edges reversed during the real run, in the order met; anneal
       * consumes them from the front.
       */
      List    fCritical  = new LinkedList();

      /**
       * Each critical unit weighs 100 and each merge saves one reversal: 1 critical, 3 reversed
       * and 2 merged give 100+3-2 = 101. A noreverse edge adds 100 units to fNCritical, so it
       * alone costs 10000.
       */
      public int cost() { return fNCritical*100 + fNReversed - fNMerged; }

      public String toString() {
         return new StringBuffer("critical=")
            .append(fNCritical)
            .append(", reverse=")
            .append(fNReversed)
            .append(", merge=")
            .append(fNMerged)
            .append(", cost=")
            .append(cost())
            .toString();
      }
   }

      //___________________________________________________________________________
   /**
        Make DotGraph from the given name and DotVertex array.
    */
   public SpanGraph(String name, SpanVertex[] vlist)
   {
      // Takes the array as given: no edges are imported, no acyclic pass runs and no pseudo-top is
      // added, so index 0 holds whatever the caller put first.
      fName    = name;
      fVertices = vlist;
   }

      //___________________________________________________________________________
   /**
    *** Create graph from IDotGraph.
    *** Note: rank attributes at both graph and vertices level are considered.
    *** Result should have no cycle
    **/
   public SpanGraph(IDotGraph g)
   {
      fName          = g.getName();
      fOriginal      = g;

      // timer stays null unless VERBOSE, and it is only touched again under the same flag.
      StopWatch timer = null;
      if ( VERBOSE ) { 
         timer = new StopWatch().start();
      }

         // vertices contains all IDotGraph converted to DotVertex
      List vertexList = new ArrayList();

         // traverse IDotGraph tree and collect vertices
      importGraphVertex(g, vertexList);

      // Copies into an array and sorts by name. This fixes the order that acyclic's start indices
      // and the pseudo-top pass walk, whatever order the sets inside importGraphVertex iterate in.
      fVertices = new SpanVertex[vertexList.size()];
      int max = vertexList.size();
      for ( int i = 0;  i < max;  i++  ) {
         fVertices[i] = (SpanVertex)vertexList.get(i);
      }
      Arrays.sort(fVertices, new SpanVertex.NameComparator());
      if ( VERBOSE ) {
         System.err.println(new StringBuffer("DotAcyclicGraph(): nVertices=")
                            .append(fVertices.length)
                            .toString());
      }


         // traverse all vertices and import edges crossing their boundary (incoming and outgoing)
      List   in      = null;
      List   out     = null;

      // Each SpanVertex gathers the IEdges crossing its boundary, and initEdges turns them into
      // SpanEdges. An edge seen from its second endpoint reuses the SpanEdge made for the first
      // one through fEdgeMap.
      for (int nv = 0;  nv < fVertices.length;  nv++ ) {
         SpanVertex dotv = fVertices[nv];
         in      = new ArrayList();
         // Fresh lists on each pass keep one vertex's edges from being added to the next vertex.
         out     = new ArrayList();

            // import out of bound edges
         if ( dotv.isGraph() ) {
            // A rank subgraph stands for all its members, so only edges with one end outside it
            // are collected.
            importGraphEdge(
               (IDotGraph)dotv.getOriginal(),
               in, out);
         }
         else {
            // Self-loops are dropped by importVertexEdge; every other incident edge is collected.
            importVertexEdge(
               (IVertex)dotv.getOriginal(),
               in, out);
               }

         initEdges(dotv, in, out);
      }


      // Forced min/max rank edges are flipped before the cycle pass, so acyclic already sees them
      // in their final direction.
      minMaxRanked(fVertices);

      // Breaks every cycle among the imported vertices; its returned cost is not used here.
      acyclic(fVertices);

      // Nameless pseudo-top. saveRanks recognizes it by its empty name and leaves it out of the
      // rank compaction.
      SpanVertex root = new SpanVertex("", 0);
      int ndummy = 0;
      for (int i = 0;  i < fVertices.length;  i++  ) {
         SpanVertex dotv = fVertices[i];
         // Only vertices that still have no incoming edge after acyclic get a dummy edge.
         if ( dotv.inSize() != 0 ) { continue; }

         SpanEdge dote = null;
         // A vertex with no edges at all gets an edge toward root: root records it as incoming,
         // the vertex as outgoing.
         if ( dotv.outSize() == 0 ) {
            // create a dummy edge
            dote = new SpanEdge(root, dotv, 1, 0);
            root.addIn(dote);
            dotv.addOut(dote);
         }
         else {
            // create a top dummy edge to a root
            dote = new SpanEdge(dotv, root, 1, dotv.isForceTopRank() ? 1024 : 0);
            // The edge built above runs from root to the source vertex, so root precedes it. Its
            // last argument is 1024 for a vertex forced to top rank and 0 otherwise.
            root.addOut(dote);
            dotv.addIn(dote);
         }
         ndummy++;
         if ( VERBOSE ) {
            System.err.println(new StringBuffer("DotAcyclicGraph.initGraph(): dummy virtual edge: ")
                               .append(dote)
                               .toString());
         }
      }

      // Shifts everything one slot right so root lands at index 0. The array grows by one, which
      // saveRanks relies on when it dequeues length-1 vertices.
      SpanVertex[] shifted  = new SpanVertex[fVertices.length+1];
      System.arraycopy(fVertices,0, shifted,1, fVertices.length);
      shifted[0] = root;
      fVertices = shifted;
            

      if ( VERBOSE ) {
         timer.stop();

         System.err.println(Sprint.f(" * %s(IDotGraph): %d vertices %d edges mapped, %d DotVertex %d DotEdges: elapsed=%.2f sec\n")
               .a(NAME)
               .a(fVertexMap.size())
               .a(fEdgeMap.size())
               .a(fVertices.length)
               .a(fEdgeMap.size() + ndummy)
               .a(timer.elapsed())
               .end());
      }

         // edge map is no longer needed
      fEdgeMap = null;
   }

      //___________________________________________________________________________
   private void initEdges(SpanVertex dotv, List in, List out)
   {
      // For in-edges dotv is the head, and the tail is looked up lazily. Example: for edge a->b
      // with a sorted first, a's out pass creates SpanEdge(b,a,e) and stores it; b's in pass then
      // finds it in fEdgeMap and only adds it to b's in list.
      for (int i = 0, max = in.size();  i < max;  i++  ) {

         IEdge e    = (IEdge)in.get(i);
         SpanEdge  dote = (SpanEdge)fEdgeMap.get(e);

         if ( dote == null ) {

               // lazy mapping tail vertex
            SpanVertex dottail = (SpanVertex)fVertexMap.get(e.getTail());
            // A tail that was never imported, e.g. one in a cluster, leaves the edge out.
            if ( dottail == null ) { continue; }
            dote         = new SpanEdge(dotv, dottail, e);
            // The critical and noreverse attributes are copied once, when the SpanEdge is created,
            // so both endpoints share the same flags.
            dote.setCritical(e.getAttrBool("critical"));
            dote.setNoReverse(e.getAttrBool("noreverse"));
            fEdgeMap.put(e, dote);
         }

         // Reached only for edges whose far end is mapped, whether just created or found in the
         // map.
         dotv.addIn(dote);
      }


      for (int i = 0, max = out.size();  i < max;  i++  ) {

         IEdge e    = (IEdge)out.get(i);
         SpanEdge  dote = (SpanEdge)fEdgeMap.get(e);

         if ( dote == null ) {
               // lazy mapping head verte
            SpanVertex dothead = (SpanVertex)fVertexMap.get(e.getHead());
            // Same rule as for tails: an unmapped head leaves the edge out of this vertex.
            if ( dothead == null ) { continue; }
            dote         = new SpanEdge(dothead, dotv, e);
            dote.setCritical(e.getAttrBool("critical"));
            dote.setNoReverse(e.getAttrBool("noreverse"));
            fEdgeMap.put(e, dote);
         }
         dotv.addOut(dote);
      }
   }

      //___________________________________________________________________________
   private void importVertexEdge(IVertex v, List in, List out)
   {
      // Comparing the other endpoint with v filters self-loops, which would each form a one-vertex
      // cycle.
      for (int i = 0, max = v.inSize();  i < max;  i++  ) {
         IEdge e = v.getIn(i);
         if ( e.getTail().equals(v) ) { continue; }
         in.add(e);
      }
      for (int i = 0, max = v.outSize();  i < max;  i++  ) {
         IEdge e = v.getOut(i);
         if ( e.getHead().equals(v) ) { continue; }
         out.add(e);
      }
   }

      //___________________________________________________________________________
   private void importGraphEdge(IDotGraph g, List in, List out)
   {
      // Membership is tested against allVertices, the same set importGraphVertex maps to this
      // subgraph's SpanVertex, so edges between members never leave it.
      Set vset = g.allVertices();
      Iterator iv = vset.iterator();
      while ( iv.hasNext() ) {
         IVertex   v = (IVertex)iv.next();

         for (int i = 0, max = v.outSize();  i < max;  i++  ) {

            IEdge e    = v.getOut(i);
            IVertex   head = e.getHead();
            if ( !vset.contains(head) ) {
               // An outside end with no SpanVertex, for example one inside a cluster, is reported
               // but the edge is still passed on; initEdges then drops it.
               if ( fVertexMap.get(head) == null ) {
                  Msg.err(new StringBuffer("DotAcyclicGraph(\t): head not exists in DotGraph: e=")
                          .append(e)
                          .toString());
               }
               out.add(e);
            }
         }
         
         for (int i = 0, max = v.inSize();  i < max;  i++  ) {
            IEdge e    = v.getIn(i);
            if ( !vset.contains(e.getTail()) ) {
               if ( fVertexMap.get(e.getTail()) == null ) {
                  Msg.err(new StringBuffer("DotAcyclicGraph(IDotGraph): tail not exists in DotGraph: e=")
                          .append(e)
                          .toString());
               }
               in.add(e);
            }
         }
      }
   }

      //___________________________________________________________________________
   private void importGraphVertex(IDotGraph g, List ret)
   {
      // A cluster and everything under it gets no SpanVertex, so edges touching it are dropped
      // later in initEdges.
      if ( g.isCluster() ) {
            // clusters are skipped
         return;
      }

         // special hack, determine sub graph by checking by rank attribute
      String info = g.getAttrString("rank");
      // The rank value itself is not examined here. A subgraph that is already mapped returns
      // without doing anything.
      if ( info != null ) {
            // this is a subgraph, any subgraph is noticed as one new vertex
            // and merge all internal vertex into one
         if ( fVertexMap.get(g) == null ) {
            SpanVertex dotv = new SpanVertex(g);

            if ( fVertexMap.put(g, dotv) != null ) {
               Msg.err(new StringBuffer("DotAcyclicGraph.addGraph(): duplicated graph: ")
                       .append(g.getName())
                       .toString());
            }
            else {
               ret.add(dotv);
            }

                  // map all vertices in IDotGraph in one DotVertex
            Set vset = g.allVertices();
            for (Iterator it = vset.iterator();  it.hasNext();  ) {
               // Every member vertex is mapped to the subgraph's SpanVertex, so edges to any
               // member resolve to the subgraph. A member mapped before is reported and then
               // remapped.
               if ( fVertexMap.put(it.next(), dotv) != null ) {
                  Msg.err(new StringBuffer("DotAcyclicGraph.addGraph(): duplicated vertex: dotv=")
                          .append(dotv.getName())
                          .toString());
               }
            }
                  // no internal vertex or lower subgraph will be exposed
            return;
         }

         return;
      }

         // combined all vertex to this graph
      Set vset = g.getVertexSet();
      // Plain vertices of this level each get their own SpanVertex; a duplicate is reported and
      // kept out of ret.
      for (Iterator it = vset.iterator();  it.hasNext();  ) {
         IVertex v = (IVertex)it.next();
         SpanVertex dotv = new SpanVertex(v);
         if ( fVertexMap.put(v, dotv) != null ) {
            Msg.err(new StringBuffer("DotAcyclicGraph.addGraph(): duplicated vertex: ")
                    .append(v.getName())
                    .toString());
         }
         else {
            ret.add(dotv);
         }
      }
         
         // drill down to children graph to combine their vertex to one
      List subs = g.getSubGraphs();
      // Recurses depth-first into child subgraphs, and each child applies the same cluster and
      // rank rules.
      for (int i = 0, max = subs.size();  i < max;  i++  ) {
         g = (IDotGraph)subs.get(i);
         importGraphVertex(g, ret);
      }

   }

      //___________________________________________________________________________
   private void minMaxRanked(SpanVertex[] vts)
   {
         // reverse all min or max edges
      for (int i = 0;  i < vts.length;  i++  ) {
         SpanVertex v = vts[i];
         // A vertex forced to min rank has all its incoming edges flipped, leaving it with none.
         // The continue means min takes precedence when both flags are set.
         if ( v.isForceMinRank() ) {
            // From the end, since reverse() takes each edge out of the list.
            for (int j = v.inSize() - 1;  j >= 0;  j--  ) {
               v.ins[j].reverse();
            }
            continue;
         }

         if ( v.isForceMaxRank() ) {
            // Max rank flips every outgoing edge, also walking from the end of the list.
            for (int j = v.outSize() - 1;  j >= 0;  j--  ) {
               v.outs[j].reverse();
            }
            continue;
         }
      }
   }

      //___________________________________________________________________________
   private List decompose()
   {
      final String METHOD = "DotAcyclicGraph.decompose(): ";

      // Splits the vertices into weakly connected groups. Each vertex not yet visited starts a
      // search over both out and in edges, and its group lists vertices in post-order.
      List islands = new ArrayList();

         // depth first search, cluster of unconnected graph part (island)
      Set visited = new HashSet();
      for (int i = 0;  i < fVertices.length;  i++  ) {
         SpanVertex v = fVertices[i];
         // add returns false for a vertex already placed in an earlier island, so each vertex
         // lands in exactly one island.
         if ( !visited.add(v) ) {
            continue;
         }

         List island = decompose(v, visited, new ArrayList());
         islands.add(island);
         if ( VERBOSE ) {
            System.err.println(
               new StringBuffer("DotAcyclicGraph.decompose(): island ")
                  .append(islands.size())
                  .append(",size=")
                  .append(island.size())
                  .toString());
         }
      }

      if ( VERBOSE ) {
         System.err.println(
            new StringBuffer("DotAcyclicGraph.decompose(): nIsland=")
               .append(islands.size())
               .toString());
      }

      return islands;
   }

      //___________________________________________________________________________
   private List decompose(SpanVertex start, Set visited, List ret)
   {
      final String METHOD = "DotAcyclicGraphdecompose(): ";

      SpanEdge[] edges = start.getOuts();
      // Follows heads, then tails, so edge direction is ignored; recursion depth grows with the
      // longest search path.
      for (int i = 0, max = start.outSize();  i < max;  i++  ) {
         SpanVertex v = edges[i].getHead();
         if ( v == null ) {
            Msg.err(new StringBuffer("DotAcyclicGraphdecompose(): e.head==null: e=")
                       .append(edges[i])
                       .toString());
         }
         if ( !visited.add(v) ) { continue; }
         decompose(v, visited, ret);
      }

      edges = start.getIns();
      for (int i = 0, max = start.inSize();  i < max;  i++  ) {
         SpanVertex v = edges[i].getTail();
         if ( v == null ) {
            Msg.err(new StringBuffer("DotAcyclicGraphdecompose(): e.tail==null: e=")
                       .append(edges[i])
                       .toString());
         }
         if ( !visited.add(v) ) { continue; }
         decompose(v, visited, ret);
      }

      // start is appended only after everything reached through it, giving post-order with the
      // island's first vertex last.
      ret.add(start);
      return ret;
   }

      //___________________________________________________________________________
   private int acyclic(SpanVertex[] vts)
   {
      // Tries every start index with a dry run and keeps the first lowest cost because of the
      // strict <, so ties go to the smaller index. The worst values only feed the verbose report.
      int beststart   = 0;
      int worststart  = 0;
      int bestcost    = Integer.MAX_VALUE;
      int worstcost   = Integer.MIN_VALUE;
      int start    = 0;
      int cost     = 0;

      for (start = 0;  start < vts.length;  start++  ) {
         cost = acyclic(vts, start, false);
         if ( cost < bestcost  ) {
            bestcost = cost;
            beststart = start;
         }
         if ( cost > worstcost ) {
            worstcost = cost;
            worststart = start;
         }
      }

      if ( VERBOSE ) {
         System.err.println(new StringBuffer("DotAcyclicGraph.acyclic(): worst start=")
                            .append(worststart)
                            .append("(cost=")
                            .append(worstcost)
                            .append("), best start=")
                            .append(beststart)
                            .append("(cost=")
                            .append(bestcost)
                            .append(")")
                            .toString());
      }

      // Only this last call changes edges, using the chosen start.
      return acyclic(vts, beststart, true);
   }

   //___________________________________________________________________________
   private int acyclic(SpanVertex[] vts, int start, boolean doreverse)
   {
      // visited, ancestors and reversed span the whole pass, so an edge met twice as a back edge
      // cancels out in the counts.
      Set visited = new HashSet();
      Set ancestors = new HashSet();
      Set reversed = new HashSet();
      SpanVertex v = null;
      int len = vts.length;
      AcyclicData data = new AcyclicData(doreverse);

      for (int i = 0;  i < len;  i++  ) {
         // Rotated order: with len 5 and start 3 the roots are tried as 3,4,0,1,2, and each DFS
         // skips vertices already reached from earlier roots.
         int index = start + i;
         if ( index >= len ) {
            index -= len;
         }
         v = vts[index];
         if ( !visited.add(v) ) {
            continue;
         }
         acyclic(v, visited, ancestors, reversed, data);
      }

      // anneal runs only on the real pass, and only when a critical or noreverse edge had to be
      // reversed.
      if ( doreverse && data.fNCritical > 0 ) { anneal(data); }

      if ( VERBOSE ) {
         System.err.println(new StringBuffer("DotAcyclicGraph.acyclic(): start=")
                            .append(start)
                            .append(", ")
                            .append(data)
                            .toString());
      }

      return data.cost();
   }

   //___________________________________________________________________________
   private void acyclic(SpanVertex start, Set visited, Set ancestors, Set reversed, AcyclicData data)
   {
      // ancestors holds the vertices on the current DFS path; an out edge whose head is on it is a
      // back edge that closes a cycle.
      ancestors.add(start);

      for (int i = 0, max = start.outSize();  i < max;  i++  ) {

         
         // Indexed from start.outs at every step because the real run takes edges out of that list
         // below.
         SpanEdge e = start.outs[i];
         SpanVertex v = e.getHead();

         if ( ancestors.contains(v) ) {

               // handle critical edges by forcing to reverse
            if ( e.isCritical() || e.isNoReverse() ) {
               // A noreverse edge counts 100 units and a critical one counts 1. Toggling
               // membership in reversed undoes the count if the same edge is met again.
               int n = e.isNoReverse() ? 100 : 1;
               if ( reversed.remove(e) ) {
                  Msg.err(new StringBuffer("reversing an reversed edge: e=")
                          .append(e)
                          .toString());
                  data.fNCritical -= n;
               }
               else {
                  reversed.add(e);
                  data.fNCritical += n;
               }

               // In the real run a critical or noreverse back edge is always reversed and listed
               // so anneal can try to undo it.
               if ( data.fDoReverse ) {
                  if ( VERBOSE ) {
                  System.err.println(new StringBuffer("\treverse critical=")
                                     .append(e)
                                     .toString());
                  }
                  data.fCritical.add(e);
                  e.reverse();
               }
            }
            else {
               if ( reversed.remove(e) ) {
                  Msg.err(new StringBuffer("DotAcyclicGraph.acyclic(): reversing an reversed edge: e=")
                          .append(e)
                          .toString());
                  data.fNReversed--;
               }
               else {
                  data.fNReversed++;
                  reversed.add(e);
               }
            

                  // not critical edge, opportunity to merge reverse edge
               SpanEdge rev = e.findReverseEdge();
               // If an opposite edge already exists, e is merged into it instead of being flipped,
               // which lowers the cost by one.
               if ( data.fDoReverse ) {
                  if ( rev != null ) {
                     rev.merge(e);
                     data.fNMerged++;

                     if ( VERBOSE ) {
                        System.err.println(new StringBuffer("\tmerge:\trev=")
                                           .append(rev)
                                           .append("\n\t\te=")
                                           .append(e)
                                           .toString());
                     }
                  }
                  else {
                     if ( VERBOSE ) {
                        System.err.println(new StringBuffer("\treverse=")
                                           .append(e)
                                           .toString());
                     }
                     e.reverse();
               
                  }
               }
               else {
                  // In a dry run an opposite edge that has itself been counted as reversed would
                  // be flipped too, so no merge is counted with it.
                  if ( reversed.contains(rev) ) {
                     rev = null; // don't reverse the reverse edge
                  }
                  if ( rev != null ) { // if reverse exists, hypothetically merge
                     data.fNMerged++;
                  }
               }
            }

            // After a reverse or merge, slot i is read again and the bound shrinks by one,
            // matching e having left start's out list. Dry runs keep the list intact and simply
            // move on.
            if ( data.fDoReverse ) {
               i--;
               max--;
            }
         }
         else {
            // Heads not yet visited are explored; heads already finished are reached by forward or
            // cross edges, which need no change.
            if ( visited.add(v) ) {
               acyclic(v, visited, ancestors, reversed, data);
            }
         }
      }

      // Removing start on return keeps ancestors equal to the current path.
      ancestors.remove(start);
   }

   //___________________________________________________________________________
   private void anneal(AcyclicData data)
   {
      final String METHOD = "DotAcyclicGraph.anneal(): ";

      // Tries to return each reversed critical edge to its original direction and re-runs the DFS
      // from its tail to break the cycles this re-creates. The DFS shares data, so any back edges
      // it meets are reversed or merged, and critical ones are appended to fCritical and counted
      // again.
      Set fixed = new HashSet();
      boolean abort = false;
      // The cap of four times the starting list size keeps the loop finite when the re-run passes
      // keep appending critical edges.
      int max = data.fCritical.size()*4;
      for (int iter = 0;  !abort && iter < max &&  data.fCritical.size() > 0;  iter++  ) {
         SpanEdge e = (SpanEdge)data.fCritical.remove(0);
         data.fNCritical--;
         // An edge whose reversed flag is already clear is dropped from the list without a new
         // pass.
         if ( e.reversed ) {
            e.reverse();
            fixed.add(e);
         }
         else {
            continue;
         }
         if ( VERBOSE ) {
            System.err.println(new StringBuffer(METHOD)
                               .append("e=")
                               .append(e)
                               .toString());
         }

         // Fresh visited, ancestor and reversed sets limit the search to what is reachable from
         // the restored edge's tail.
         Set visited = new HashSet();
         visited.add(e.tail);
         acyclic(e.tail, visited, new HashSet(), new HashSet(), data);
      }

      if ( VERBOSE ) {
         System.err.println(new StringBuffer(METHOD)
                            .append(data)
                            .toString());
      }
   }

      //___________________________________________________________________________
   public String getName() { return fName;}

      //___________________________________________________________________________
   public IDotGraph getOriginal() { return fOriginal;}

      //___________________________________________________________________________
   public SpanVertex[] getVertices() { return fVertices;}


      //___________________________________________________________________________
   public void saveRanks()
   {
         // convert rank format to integer based
         // created sorted rank tree
      IHeap heap = new Heap(new SpanVertex.RankComparator(), fVertices.length);

         // filter out pseudo top
      for (int i = 0;  i <  fVertices.length;  i++  ) {
         // Skips the pseudo-top by its empty name, so the heap holds length-1 vertices.
         if ( fVertices[i].getName().length() == 0 ) { continue; }
         heap.enqueue(fVertices[i]);
      }
      int rank = -1;
      int prev = -1;
      // Dequeuing length-1 entries drains the heap. In dequeue order each change in getRank()
      // starts the next dense rank, so values 0,0,3,7 become 0,0,1,2.
      for (int i = 0;  i < fVertices.length-1;  i++  ) {
         SpanVertex v = (SpanVertex)heap.dequeue();
         if ( v.getRank() != prev ) {
            rank++;
            prev = v.getRank();
         }
         v.rank = rank;
      }

         // set vertex and graph rank value
      for (int i = 0;  i < fVertices.length;  i++  ) {
         SpanVertex v = fVertices[i];

         // The second pass records the bounds and copies each rank to the source graph as the
         // -rank attribute.
         if ( v.getName().length() == 0 ) { continue; }
         rank = v.getRank();
         if ( rank < fMinRank ) { fMinRank = rank; }
         if ( rank > fMaxRank ) { fMaxRank = rank; }
         if ( v.isGraph() ) {
            // A rank subgraph passes its single rank to every member vertex.
            Set vset = ((IDotGraph)v.getOriginal()).allVertices();
            for (Iterator it = vset.iterator();  it.hasNext();  ) {
               ((IVertex)it.next()).setAttr("-rank", rank);
            }
         }
         else {
            IVertex original = (IVertex)v.getOriginal();
            // Vertices without an original object get no attribute.
            if ( original != null ) {
               original.setAttr("-rank", rank);
            }
         }
      }

      fOriginal.setAttr("-minrank", fMinRank);
      fOriginal.setAttr("-maxrank", fMaxRank);
   }

   /**
    * After clear the vertex array is gone, so toString, saveRanks, checkAcyclic and the debug
    * printer can no longer be called.
    */
   public void clear()
   {
         // deref for GC
      fOriginal  = null;
      fVertexMap = null;
      fVertices  = null;
   }

   /***********************************************************************
   ************************************************************************
   ************ Verbose ***************************************************
   ************************************************************************
   ***********************************************************************/
      //___________________________________________________________________________
   public String toString()
   {
      // Lists every vertex, then each edge under the tail whose out list holds it.
      StringBuffer ret = new StringBuffer(new StringBuffer("### DotGraph: ")
                                          .append(fName)
                                          .append(" {\n")
                                          .toString());

      for (int i = 0;  i < fVertices.length;  i++  ) {
         SpanVertex v = fVertices[i];
         ret.append(new StringBuffer("  ")
                    .append(v)
                    .append("\n")
                    .toString());
      }
      ret.append("\n");

      for (int i = 0;  i < fVertices.length;  i++  ) {
         SpanVertex v = fVertices[i];
         for (int en = 0;  en < v.outSize();  en++  ) {
            SpanEdge e = v.outs[en];
            ret.append(new StringBuffer("  ")
                       .append(e)
                       .append("\n")
                       .toString());
         }
      }
      ret.append("\n");

      return ret.toString();
   }

   /***********************************************************************
   ************************************************************************
   ************ Check **********************************************
   ************************************************************************
   ***********************************************************************/
      //___________________________________________________________________________
   private boolean checkAcyclic(SpanVertex v, Set visited, Set ancestors)
   {
         // already visited vertex
      if ( !visited.add(v) ) {
         // The shown callers never pass a vertex that is already visited, so this return only
         // guards a direct call.
         return false;
      }

      ancestors.add(v);

      for (int i = 0;  i < v.outSize();  i++  ) {
         SpanEdge e = v.outs[i];
         SpanVertex w = e.head;
         
         // A head on the current path means a cycle. The check stops at the first one without
         // restoring ancestors, which is harmless because the sets are then discarded.
         if ( ancestors.contains(w) ) {
            Msg.err(new StringBuffer("DotAcyclicGraph.checkAcyclic(): cycle involving: ")
                    .append(v)
                    .append(", ")
                    .append(w)
                    .toString());
            return false;
         }

            // successor already checked
         if ( visited.contains(w) ) {
            // A head finished by an earlier search was already proven cycle-free.
            continue;
         }
         if ( !checkAcyclic(w, visited, ancestors) ) {
            return false;
         }
      }

      // v leaves the path only after all its successors are checked.
      ancestors.remove(v);

      return true;
   }

   /**
    * Starts a search from each vertex not yet reached, sharing visited so each vertex is searched
    * once. It returns true only if no search finds a back edge.
    */
   public boolean checkAcyclic()
   {
      HashSet visited = new HashSet();
      HashSet ancestors = new HashSet();

      for (int i = 0;  i < fVertices.length;  i++  ) {
         if ( visited.contains(fVertices[i])  ) {
            continue;
         }

         if ( !checkAcyclic(fVertices[i], visited, ancestors) ) {
            return false;
         }
      }

      return true;
   }

   /***********************************************************************
   ************************************************************************
   ************ Debug ***************************************************
   ************************************************************************
   ***********************************************************************/
   public String sprintRankDebugGraph()
   {
      // Produces DOT text in which each vertex is labelled name(rank) and each edge carries its
      // cut value.
      StringBuffer ret = new StringBuffer(new StringBuffer("digraph ")
                                          .append(fName)
                                          .append("DebugRank {\n")
                                          .toString());

      for (int i = 0;  i < fVertices.length;  i++  ) {
         SpanVertex v = fVertices[i];
         ret.append(new StringBuffer("  \"")
                    .append(v.getName())
                    .append("\" [label=\"")
                    .append(v.getName())
                    .append("(")
                    .append(v.rank)
                    .append(")\"];\n")
                    .toString());
      }
      ret.append("\n");

      for (int i = 0;  i < fVertices.length;  i++  ) {
         SpanVertex v = fVertices[i];
         for (int en = 0;  en < v.outSize();  en++  ) {
            SpanEdge e = v.outs[en];
            sprintRankDebugEdge(ret, e);
            // Besides the edge in the out list, every edge chained through next after it is
            // printed as well.
            while ( (e = e.next) != null ) {
               sprintRankDebugEdge(ret, e);
            }
         }
      }
      ret.append("}\n");

      return ret.toString();
   }

   private void sprintRankDebugEdge(StringBuffer ret, SpanEdge e)
   {
      // The edge label is the cut value; red marks reversed edges and dotted marks those with a
      // negative treeIndex.
      SpanVertex head = e.head;
      SpanVertex tail = e.tail;

      ret.append(new StringBuffer("  \"")
                 .append(tail.getName())
                 .append("\"->\"")
                 .append(head.getName())
                 .append("\" [label=")
                 .append(e.cutValue)
                 .toString());

      if ( e.isReversed() ) {
         ret.append(",color=red");
      }

      if ( e.treeIndex < 0 ) {
         ret.append(",style=dotted");
      }

      ret.append("];\n");
   }

}

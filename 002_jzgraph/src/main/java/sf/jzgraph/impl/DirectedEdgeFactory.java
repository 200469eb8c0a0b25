package sf.jzgraph.impl;

import sf.jzgraph.IEdge;
import sf.jzgraph.IEdgeFactory;
import sf.jzgraph.IGraph;
import sf.jzgraph.IVertex;
import sf.jzgraph.IVertexPort;

/**
 *
 * Graph edge factory.
 *
 *
 */
public class DirectedEdgeFactory implements IEdgeFactory {

  private static final String NAME = "DirectedEdgeFactory";

  /**
   * Creates a new directed edge.
   *
   * @param tail edge tail vertex
   * @param head edge head vertex
   * @param name edge name
   * @param label edge data
   * @param owner owner of this edge
   */
  public IEdge newEdge(IVertex tail, IVertex head, String name, Object label, IGraph owner) {
    // Every edge is an Edge directed from tail to head in argument order. Swapping the two
    // arguments reverses the edge.
    return new Edge(tail, head, name, label, owner);
  }


  /**
   * The same, but includes also tail and head ports.
   */
  public IEdge newEdge(IVertex tail, IVertexPort oport, IVertex head, IVertexPort iport, String name, Object label, IGraph owner) {
    // oport belongs to the tail vertex and iport to the head vertex.
    return new Edge(tail, oport, head, iport, name, label, owner);
  }

}

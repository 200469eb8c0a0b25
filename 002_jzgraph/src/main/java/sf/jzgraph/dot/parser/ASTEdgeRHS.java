/*
 * Parse-tree node for the right-hand side of an edge, holding an operator code plus a vertex set
 * and an edge list supplied through init. GenGraphVisitor takes the head vertex from its first
 * child.
 */
package sf.jzgraph.dot.parser;

import java.util.List;
import java.util.Set;

public class ASTEdgeRHS extends SimpleNode {
  public ASTEdgeRHS(int id) {
    super(id);
  }

  public ASTEdgeRHS(DotParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(DotParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  private int edgeType = 0;
  private Set vertices = null;
  private List edges = null;

  /**
   * Stores the given collections as they are, so getVertices and getEdges hand back the same
   * objects, or null before init.
   */
  public void init(int type, Set dest, List edges) {
    this.edgeType = type;
    this.vertices = dest;
    this.edges = edges;
  }

  public int getOp() {
    return this.edgeType;
  }

  public Set getVertices() {
    return this.vertices;
  }

  public List getEdges() {
    return this.edges;
  }
}

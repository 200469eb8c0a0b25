/*
 * Parse-tree node for an edge chain: its first child is the tail vertex, and later children are
 * edge right-hand sides or attribute lists.
 */
package sf.jzgraph.dot.parser;

public class ASTEdgeStatement extends SimpleNode {
  public ASTEdgeStatement(int id) {
    super(id);
  }

  public ASTEdgeStatement(DotParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(DotParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

}

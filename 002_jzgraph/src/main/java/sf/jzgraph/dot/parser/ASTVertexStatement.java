/*
 * Parse-tree node for a vertex statement: child zero is the vertex, and an optional second child
 * is its attribute list.
 */
package sf.jzgraph.dot.parser;

public class ASTVertexStatement extends SimpleNode {
  public ASTVertexStatement(int id) {
    super(id);
  }

  public ASTVertexStatement(DotParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(DotParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

}

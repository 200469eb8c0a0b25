/*
 * Parse-tree node grouping statements; visitors walk its children in order and pass the same graph
 * along.
 */
package sf.jzgraph.dot.parser;

public class ASTStatementList extends SimpleNode {
  public ASTStatementList(int id) {
    super(id);
  }

  public ASTStatementList(DotParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(DotParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

}

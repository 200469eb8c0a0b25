/*
 * Parse-tree node for a subgraph whose init only records the name in the inherited field;
 * GenGraphVisitor rejects these nodes.
 */
package sf.jzgraph.dot.parser;

public class ASTSubGraph extends SimpleNode {
  public ASTSubGraph(int id) {
    super(id);
  }

  public ASTSubGraph(DotParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(DotParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  public void init(String name) {
    this.name = name;
  }
}

/*
 * Parse-tree node that groups attribute children; it carries no data of its own and only
 * dispatches visitors to its visit overload.
 */
package sf.jzgraph.dot.parser;

public class ASTAttributeList extends SimpleNode {
  public ASTAttributeList(int id) {
    super(id);
  }

  public ASTAttributeList(DotParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(DotParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

}

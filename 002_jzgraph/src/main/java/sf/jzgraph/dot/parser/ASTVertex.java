/*
 * Parse-tree node naming a vertex with an optional port; init stores both, and a null port means
 * no VertexPort is created.
 */
package sf.jzgraph.dot.parser;

public class ASTVertex extends SimpleNode {
  public ASTVertex(int id) {
    super(id);
  }

  public ASTVertex(DotParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(DotParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  private String portName = null;

  public void init(String name, String port) {
    this.name = name;
    this.portName = port;
  }

  public String getPortName() {
    return this.portName;
  }
}

/*
 * Double-dispatch visitor over the parse tree: each node's jjtAccept calls the overload for its
 * own class. The data argument and the return value carry whatever the visitor threads through,
 * such as the graph being built.
 */
package sf.jzgraph.dot.parser;

public interface DotParserVisitor {

  public Object visit(SimpleNode node, Object data);

  public Object visit(ASTUnit node, Object data);
  public Object visit(ASTStatementList node, Object data);
  public Object visit(ASTAttributeStatement node, Object data);
  public Object visit(ASTAttributeList node, Object data);
  public Object visit(ASTAttribute node, Object data);
  public Object visit(ASTVertexStatement node, Object data);
  public Object visit(ASTVertex node, Object data);
  public Object visit(ASTEdgeStatement node, Object data);
  public Object visit(ASTEdgeRHS node, Object data);
  public Object visit(ASTSubGraph node, Object data);

}

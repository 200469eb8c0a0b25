/*
 * Double-dispatch visitor over the DOT parse tree: one visit overload per AST node class, with the
 * data argument handed in and a result returned as Object.
 */
package sf.jzgraph.llk.parser;

public interface ILLKDotParserVisitor {
    public Object visit(ASTAttribute node, Object data);
    public Object visit(ASTAttributeStatement node, Object data);
    public Object visit(ASTDotGrammar node, Object data);
    public Object visit(ASTEdgeRHS node, Object data);
    public Object visit(ASTEdgeStatement node, Object data);
    public Object visit(ASTNodePort node, Object data);
    public Object visit(ASTNodeStatement node, Object data);
    public Object visit(ASTStatement node, Object data);
    public Object visit(ASTStatements node, Object data);
    public Object visit(ASTSubGraph node, Object data);
    /**
     * Overload chosen for nodes whose static type is LLKNode.
     */
    public Object visit(LLKNode node, Object data);
}

/*
 * Adds no fields to LLKNode; accept selects the visitor overload taking ASTEdgeStatement, so this
 * type reaches its own visit method.
 */
package sf.jzgraph.llk.parser;

public class ASTEdgeStatement extends LLKNode
{
    public ASTEdgeStatement(int id) {
		super(id);
    }

    public Object clone()
	throws CloneNotSupportedException
	{
	    return super.clone();
	}

    public Object accept(ILLKDotParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
    }
}

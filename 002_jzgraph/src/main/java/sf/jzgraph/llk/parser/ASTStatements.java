/*
 * Adds no fields to LLKNode; accept picks the visitor overload taking ASTStatements at compile
 * time.
 */
package sf.jzgraph.llk.parser;

public class ASTStatements extends LLKNode
{
    public ASTStatements(int id) {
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

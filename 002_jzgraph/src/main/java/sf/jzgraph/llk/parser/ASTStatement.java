/*
 * Adds no fields to LLKNode; accept picks the visitor overload taking ASTStatement at compile
 * time.
 */
package sf.jzgraph.llk.parser;

public class ASTStatement extends LLKNode
{
    public ASTStatement(int id) {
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

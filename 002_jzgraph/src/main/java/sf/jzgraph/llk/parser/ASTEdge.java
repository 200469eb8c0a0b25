/*
 * Parse-tree node whose init records whether the edge is directed; accept routes the node to the
 * visitor overload for this type.
 */
package sf.jzgraph.llk.parser;

public class ASTEdge extends LLKNode
{
    /**
     * False until init runs.
     */
    boolean isDirected;

    public ASTEdge(int id)
	{
	    super(id);
	}

    public Object clone()
	throws CloneNotSupportedException
	{
	    return super.clone();
	}

    public Object accept(ILLKDotParserVisitor visitor, Object data)
	{
	    return visitor.visit(this, data);
	}
    
    public void init(boolean isDirected)
	{
	    this.isDirected = isDirected;
	}

    public boolean isDirected()
	{
	    return isDirected;
	}
}

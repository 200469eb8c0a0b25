/*
 * Parse-tree node carrying an attribute list given through setAttributes; accept forwards the node
 * to the matching visitor overload.
 */
package sf.jzgraph.llk.parser;

import java.util.List;

public class ASTEdges extends LLKNode
{
    /**
     * Null until setAttributes is called.
     */
    List attributes;

    public ASTEdges(int id)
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

    public void setAttributes(List l)
    {
		attributes = l;
    }
    
    public List getAttributes()
    {
		return attributes;
    }
}

/*
 * Parse-tree node that records an integer attribute type through init; accept passes this node to
 * the visitor overload taking ASTAttributeStatement.
 */
package sf.jzgraph.llk.parser;

public class ASTAttributeStatement extends LLKNode
{
    /**
     * Stays 0 until init sets it.
     */
    int attributeType;

    public ASTAttributeStatement(int id)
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

    public void init(int attributeType)
	{
	    this.attributeType = attributeType;
	}

    public int getAttributeType()
	{
	    return attributeType;
	}
}

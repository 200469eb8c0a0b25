/*
 * Parse-tree node holding an attribute; init fills the inherited name field and the value string
 * that getAttrValue returns, and accept hands this node to the matching visitor overload.
 */
package sf.jzgraph.llk.parser;

public class ASTAttribute extends LLKNode
{
    String valueString;

    public ASTAttribute(int id)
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

    public void init(String name, String valueString)
	{
	    this.name = name;
	    this.valueString = valueString;
	}

    public String getAttrValue()
	{
	    return valueString;
	}

}

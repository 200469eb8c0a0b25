/*
 * Parse-tree node whose init stores the graph name in the inherited name field plus an integer
 * graph type; accept forwards this node to the matching visitor overload.
 */
package sf.jzgraph.llk.parser;

public class ASTDotGrammar extends LLKNode
{
    int graphType;

    public ASTDotGrammar(int id)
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

    public void init(String graphName, int graphType)
		{
			this.name = graphName;
			this.graphType = graphType;
		}

    public int getGraphType()
	{
	    return graphType;
	}
}

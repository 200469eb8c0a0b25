/*
 * Parse-tree node holding a vertex set and an edge list given through init; accept forwards it to
 * the matching visitor overload.
 */
package sf.jzgraph.llk.parser;

import java.util.List;
import java.util.Set;

public class ASTEdgeRHS extends LLKNode
{
    Set vertices;
    List edges;

    public ASTEdgeRHS(int id)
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

    public void init(Set vertices, List edges)
	{
	    // The caller's collections are kept by reference, so later changes to them show through
	    // the getters.
	    this.vertices = vertices;
	    this.edges = edges;
	}

    public Set getVertices()
	{
	    return vertices;
	}

    public List getEdges()
	{
	    return edges;
	}
}

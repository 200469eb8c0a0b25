/*
 * Numeric ids for each parse-tree node kind, with jjtNodeName giving a display name for each. An
 * id is the index of its name in that array, so the ids and the array must change together.
 */
package sf.jzgraph.dot.parser;

public interface DotParserTreeConstants {
	public int JJTUNIT = 0;
	public int JJTSTATEMENTLIST = 1;
	public int JJTVOID = 2;
	public int JJTATTRIBUTESTATEMENT = 3;
	public int JJTATTRIBUTELIST = 4;
	public int JJTATTRIBUTE = 5;
	public int JJTVERTEXSTATEMENT = 6;
	public int JJTVERTEX = 7;
	public int JJTEDGESTATEMENT = 8;
	public int JJTEDGERHS = 9;
	public int JJTSUBGRAPH = 10;

	public String[] jjtNodeName = {
		"Unit",
		"StatementList",
		"void",
		"AttributeStatement",
		"AttributeList",
		"Attribute",
		"VertexStatement",
		"Vertex",
		"EdgeStatement",
		"EdgeRHS",
		"SubGraph",
	};
}

/*
 * Root parse-tree node for a whole graph: init records an integer graph type and the graph name,
 * and GenGraphVisitor builds a DotGraph from them.
 */
package sf.jzgraph.dot.parser;

public class ASTUnit extends SimpleNode {
	public ASTUnit(int id) {
		super(id);
	}

	public ASTUnit(DotParser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. * */
	public Object jjtAccept(DotParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	private int graphType = 0;

	public void init(int type, String name) {
		this.graphType = type;
		this.name = name;
	}

	public int getGraphType() {
		return this.graphType;
	}
}

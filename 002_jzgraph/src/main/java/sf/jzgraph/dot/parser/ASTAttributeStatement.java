/*
 * Parse-tree node for an attribute statement. Its integer kind is set by init and is zero before
 * that, and it decides which attribute table the node's attribute children fill.
 */
package sf.jzgraph.dot.parser;

public class ASTAttributeStatement extends SimpleNode {
	public ASTAttributeStatement(int id) {
		super(id);
	}

	public ASTAttributeStatement(DotParser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. * */
	public Object jjtAccept(DotParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	private int attrType = 0;

	public void init(int type) {
		this.attrType = type;
	}

	public int getAttrType() {
		return this.attrType;
	}
}

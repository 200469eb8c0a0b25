/*
 * Parse-tree node for one attribute: init puts the name into the inherited name field and the
 * value into attrValue, which getAttrValue returns.
 */
package sf.jzgraph.dot.parser;

public class ASTAttribute extends SimpleNode {
	public ASTAttribute(int id) {
		super(id);
	}

	public ASTAttribute(DotParser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. * */
	public Object jjtAccept(DotParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	private String attrValue = null;

	public void init(String name, String value) {
		this.name = name;
		this.attrValue = value;
	}

	public String getAttrValue() {
		return this.attrValue;
	}
}

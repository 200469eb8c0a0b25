package sf.jzgraph.dot.parser;

/**
 * The base of the parse tree nodes that JJTree builds from DotParser.jjt; each node has a name
 * that its init method sets.
 */
public class SimpleNode implements Node {
	protected Node parent;
	protected Node[] children;
	protected int id;
	protected DotParser parser;
	protected String name;

	public SimpleNode(int id) {
		this.id = id;
	}

	public SimpleNode(DotParser p, int id) {
		this(id);
		parser = p;
	}

	public void jjtOpen() {
	}

	public void jjtClose() {
	}

	public void jjtSetParent(Node n) {
		parent = n;
	}

	public Node jjtGetParent() {
		return parent;
	}

	/** Puts n at index i, growing the children as needed. */
	public void jjtAddChild(Node n, int i) {
		if (children == null) {
			children = new Node[i + 1];
		} else if (i >= children.length) {
			Node[] c = new Node[i + 1];
			System.arraycopy(children, 0, c, 0, children.length);
			children = c;
		}
		children[i] = n;
	}

	public Node jjtGetChild(int i) {
		return children[i];
	}

	public int jjtGetNumChildren() {
		return (children == null) ? 0 : children.length;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** Accept the visitor. */
	public Object jjtAccept(DotParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	/** Has each child accept the visitor, with the same data; returns data. */
	public Object childrenAccept(DotParserVisitor visitor, Object data) {
		for (int i = 0; i < jjtGetNumChildren(); i++) {
			children[i].jjtAccept(visitor, data);
		}
		return data;
	}

	public String toString() {
		return DotParserTreeConstants.jjtNodeName[id] + ((name == null) ? "" : " " + name);
	}
}

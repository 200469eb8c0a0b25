/*
 * Parse-tree node contract. Each node carries a type code, name, text, source location, modifier
 * bits as in ILLKModifiers, and the first and last tokens it spans. Children are reachable through
 * first-child and next-sibling links as well as by index, with operations to insert, remove and
 * detach them. accept and childrenAccept dispatch to ILLKDotParserVisitor, and the hasDescendent
 * family searches below a node by type code.
 */
package sf.jzgraph.llk.parser;

import java.util.List;

public interface ILLKNode extends Cloneable, ISourceLocation {
    public int getType();
    public String getName();
    public String getText();
    public ILLKNode getParent();
    public ILLKNode getFirstChild();
    public ILLKNode getNextSibling();

    public int childrenCount();
    public boolean hasChildren();
    public boolean hasSingleChild();

    public ILLKNode getChild(final int index);

    public void setType(int type);
    public void setName(final String name);
    public void setText(final String text);
    public void setParent(final ILLKNode parent);

    public void setFirstChild(final ILLKNode newChild);
    public void setNextSibling(final ILLKNode newSibling);

    public void prependChild(ILLKNode child);
    public void addChild(final ILLKNode child);
    public void addChild(final ILLKNode node, final ILLKNode after);
    public void addAll(final ILLKNode node, final ILLKNode after);

    public void removeChild(ILLKNode node);

    public ILLKNode removeChildren();

    public ILLKNode detach();

    public int indexOf(ILLKNode node);

    public String getLocationString();

    public Object clone() throws CloneNotSupportedException;
    public Object accept(final ILLKDotParserVisitor visitor, final Object data);
    public Object childrenAccept(ILLKDotParserVisitor visitor, Object data);

    public void init(int mod, String name);
    public void setModifier(int mod);
    public int getModifier();
    public boolean hasModifier(int mod);
    public void addModifier(int mod);
    public void removeModifier(int mod);

    public void setFirstToken(ILLKToken t);
    public void setLastToken(ILLKToken t);
    public ILLKToken getFirstToken();
    public ILLKToken getLastToken();

    /**
     * These take type codes such as ILLKDotParser.ASTEdgeStatement or token codes.
     */
    public boolean hasAncestor(int type);
    public boolean hasDescendent(int type);
    public boolean hasDescendent(int[] types);
    public boolean hasOnlyDescendent(int type);
    public boolean hasOnlyDescendent(int[] types);
    public int countDescendent(int[] types);
    public List findDescendent(int type, List ret);
    public boolean structuralEquals(ILLKNode n);
    public String ASSERT();
}

/*
 * Implements a parse-tree node stored as a first-child/next-sibling linked structure: each node
 * holds its parent, its first child and its next sibling, so child lists are walked one link at a
 * time and most child operations cost time in proportion to the number of children. Beside the
 * links it keeps an integer type, a bitmask modifier, a name, a text and the first and last tokens
 * it was parsed from, and source location queries are answered from the first token. The add,
 * remove and detach methods keep the parent and sibling links in step. The recursive searches walk
 * the subtree depth first and cast each child to LLKNode, so subtrees searched this way must hold
 * only LLKNode instances.
 */
package sf.jzgraph.llk.parser;

import java.util.List;

public class LLKNode implements ILLKNode
{

    /**
     * Node kind, compared by the ancestor and descendant searches and by structuralEquals.
     */
    protected int type;
    /**
     * Bit set of flags: addModifier combines with |, removeModifier clears with & ~, and
     * hasModifier tests for any shared bit.
     */
    protected int modifier;

    protected String name;

    protected String text;

    /**
     * Tree links: a node's children are first followed by first's next chain, and parent points
     * back up; every add method sets parent on the nodes it links in.
     */
    protected ILLKNode parent;
    protected ILLKNode first;
    protected ILLKNode next;

    /**
     * Tokens spanning this node; only firstToken feeds the filename, offset, line, column and
     * location string getters.
     */
    protected ILLKToken firstToken;
    protected ILLKToken lastToken;

    public LLKNode(int type)
    {
        this.type = type;
    }

    ////////////////////////////////////////////////////
    //
    // Tree reading

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies every field, so at first the copy shares the child chain and both
        // tokens with this node; the chain is then dropped and rebuilt from clones of each child,
        // while firstToken and lastToken stay shared. Each copy is inserted after the previous
        // one, so children A, B, C give A at the head, then B after A, then C after B, keeping the
        // order.
        LLKNode ret = (LLKNode) super.clone();
        ILLKNode prev = null;
        ret.first = null;
        for (ILLKNode t = this.first; t != null; t = t.getNextSibling())
        {
            ILLKNode tt = (ILLKNode) t.clone();
            ret.addChild(tt, prev);
            prev = tt;
        }
        // The copy starts as a root, not linked into the original's parent or sibling chain.
        ret.parent = null;
        ret.next = null;
        return ret;
    }

    @Override
    public int getType()
    {
        return type;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public ILLKNode getParent()
    {
        return parent;
    }

    @Override
    public ILLKNode getFirstChild()
    {
        return first;
    }

    @Override
    public ILLKNode getNextSibling()
    {
        return next;
    }

    @Override
    public ILLKNode getChild(int n)
    {
        // Steps n links from the first child; an n past the end gives null and a negative n gives
        // the first child, so children A, B, C with n = 2 give C.
        ILLKNode t = first;
        while (t != null && n > 0)
        {
            n--;
            t = t.getNextSibling();
        }
        return t;
    }

    @Override
    public int childrenCount()
    {
        // Counted by walking the whole sibling chain, not cached.
        int ret = 0;
        for (ILLKNode t = first; t != null; t = t.getNextSibling())
        {
            ret++;
        }
        return ret;
    }

    @Override
    public boolean hasChildren()
    {
        if (first != null)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasSingleChild()
    {
        if (first != null && first.getNextSibling() == null)
        {
            return true;
        }
        return false;
    }

    ////////////////////////////////////////////////////
    //
    // Tree writing

    @Override
    public void setType(int type)
    {
        this.type = type;
    }

    @Override
    public void setName(String text)
    {
        this.name = text;
    }

    @Override
    public void setParent(ILLKNode n)
    {
        this.parent = n;
    }

    @Override
    public void setFirstChild(ILLKNode n)
    {
        this.first = n;
    }

    @Override
    public void setNextSibling(ILLKNode n)
    {
        this.next = n;
    }

    @Override
    public int indexOf(ILLKNode c)
    {
        int ret = 0;
        // Compares by identity, not equals, and returns -1 when c is not a direct child.
        for (ILLKNode t = first; t != null; t = t.getNextSibling())
        {
            if (t == c)
            {
                return ret;
            }
            ret++;
        }
        return -1;
    }

    @Override
    public void prependChild(ILLKNode c)
    {
        // Constant time; c's old next link is overwritten, so c must not still be needed in
        // another sibling chain.
        c.setParent(this);
        c.setNextSibling(first);
        this.first = c;
    }

    @Override
    public void addChild(ILLKNode c)
    {
        // c becomes the new tail, so its next link is cleared before the walk to the current last
        // child.
        c.setParent(this);
        c.setNextSibling(null);

        if (first != null)
        {
            ILLKNode t, n;
            // Empty loop body: it stops when n has no next sibling, that is, when n is the last
            // child.
            for (n = first; (t = n.getNextSibling()) != null; n = t)
                ;
            n.setNextSibling(c);
        } else
        {
            first = c;
        }
    }

    @Override
    public void addChild(ILLKNode node, ILLKNode child)
    {
        // Inserts node right after child, or at the head when child is null or this node has no
        // children; children X, Y with child X give X, node, Y. clone relies on the null case to
        // place its first copy at the head.
        node.setParent(this);
        if (first != null && child != null)
        {
            node.setNextSibling(child.getNextSibling());
            child.setNextSibling(node);
        } else
        {
            node.setNextSibling(first);
            first = node;
        }
    }

    @Override
    public void addAll(ILLKNode list, ILLKNode child)
    {
        if (list == null)
        {
            return;
        }
        // list is the head of a sibling chain; each node in it gets this as parent, and last ends
        // at the chain's tail so the whole chain can be spliced in.
        ILLKNode last = list;
        for (ILLKNode t = list; t != null; t = t.getNextSibling())
        {
            last = t;
            t.setParent(this);
        }
        // Same placement as addChild(node, child): children X, Y, a list P then Q and child X give
        // X, P, Q, Y, while a null child gives P, Q, X, Y.
        if (first != null && child != null)
        {
            last.setNextSibling(child.getNextSibling());
            child.setNextSibling(list);
        } else
        {
            last.setNextSibling(first);
            first = list;
        }
    }

    @Override
    public void removeChild(ILLKNode c)
    {
        // Only the sibling chain changes; c keeps its own parent and next links, unlike detach,
        // which clears them.
        if (first == c)
        {
            first = c.getNextSibling();
            return;
        }
        ILLKNode t, n;
        // The walk has no end check, so c must be a child of this node.
        for (n = first; (t = n.getNextSibling()) != c; n = t)
            ;
        n.setNextSibling(c.getNextSibling());
    }

    @Override
    public ILLKNode removeChildren()
    {
        // Returns the old head of the child chain; the removed nodes still name this node as their
        // parent.
        ILLKNode ret = first;
        first = null;
        return ret;
    }

    @Override
    public ILLKNode detach()
    {
        // A node with no parent is not in any child list, so nothing changes and null is returned.
        if (parent == null)
        {
            return null;
        }
        // Finds this node's predecessor in the parent's child list and links it to next, or moves
        // the parent's first child on when this node is the head.
        ILLKNode c = parent.getFirstChild();
        ILLKNode t;
        if (c != this)
        {
            while ((t = c.getNextSibling()) != this)
            {
                c = t;
            }
            c.setNextSibling(next);
        } else
        {
            parent.setFirstChild(next);
        }
        // The former next sibling is returned, so the caller gets the node that now follows the
        // removed one.
        c = next;

        parent = null;
        next = null;

        return c;
    }

    @Override
    public void setText(String text)
    {
        this.text = text;
    }

    @Override
    public String getText()
    {
        return this.text;
    }

    @Override
    public void setLocation(String filename, int offset, int line, int column)
    {
        // The location comes from firstToken, so this implementation rejects setting it directly
        // with an AssertionError.
        throw new AssertionError("This ILLKNode implementation do not support modification of source location.");
    }

    @Override
    public String getFilename()
    {
        // Each location getter reads firstToken; without one they give null, -1 or "(?,?)".
        if (firstToken == null)
        {
            return null;
        }
        return firstToken.getFilename();
    }

    @Override
    public int getOffset()
    {
        if (firstToken == null)
        {
            return -1;
        }
        return firstToken.getOffset();
    }

    @Override
    public int getLine()
    {
        if (firstToken == null)
        {
            return -1;
        }
        return firstToken.getLine();
    }

    @Override
    public int getColumn()
    {
        if (firstToken == null)
        {
            return -1;
        }
        return this.firstToken.getColumn();
    }

    @Override
    public String getLocationString()
    {
        if (firstToken == null)
        {
            return "(?,?)";
        }
        return new StringBuffer("(").append(firstToken.getLine()).append(",").append(firstToken.getColumn()).append(")")
                .toString();
    }

    @Override
    public void init(int mod, String name)
    {
        this.modifier = mod;
        this.name = name;
    }

    @Override
    public void setModifier(int mod)
    {
        this.modifier = mod;
    }

    @Override
    public int getModifier()
    {
        return modifier;
    }

    @Override
    public boolean hasModifier(int mod)
    {
        // True if any bit of mod is set, not all of them: with modifier 0b101, hasModifier(0b110)
        // is true through the shared 0b100 bit.
        if ((modifier & mod) != 0)
        {
            return true;
        }
        return false;
    }

    @Override
    public void addModifier(int mod)
    {
        modifier |= mod;
    }

    @Override
    public void removeModifier(int mod)
    {
        // Clears exactly the bits of mod and keeps the rest.
        modifier &= ~mod;
    }

    @Override
    public void setFirstToken(ILLKToken t)
    {
        this.firstToken = t;
    }

    @Override
    public void setLastToken(ILLKToken t)
    {
        this.lastToken = t;
    }

    @Override
    public ILLKToken getFirstToken()
    {
        return this.firstToken;
    }

    @Override
    public ILLKToken getLastToken()
    {
        return this.lastToken;
    }

    //////////////////////////////////////////////////// //
    //
    // Graph searching

    @Override
    public boolean hasAncestor(int type)
    {
        ILLKNode p;
        // Starts at the parent, so this node's own type never counts.
        for (p = parent; p != null; p = p.getParent())
        {
            if (p.getType() == type)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasDescendent(int type)
    {
        ILLKNode child;
        // Depth first in child order, excluding this node, and returns at the first match.
        for (child = first; child != null; child = child.getNextSibling())
        {
            if (child.getType() == type)
            {
                return true;
            }
            // The cast requires every child to be an LLKNode.
            if (((LLKNode) child).hasDescendent(type))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasDescendent(int[] types)
    {
        ILLKNode child;
        for (child = first; child != null; child = child.getNextSibling())
        {
            int type = child.getType();
            for (int k = 0; k < types.length; k++)
            {
                if (type == types[k])
                {
                    return true;
                }
            }
            if (((LLKNode) child).hasDescendent(types))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasOnlyDescendent(int type)
    {
        ILLKNode child;
        // Vacuously true for a node with no children; every node below this one, but not this node
        // itself, must have the given type.
        for (child = first; child != null; child = child.getNextSibling())
        {
            if (child.getType() != type)
            {
                return false;
            }
            if (!((LLKNode) child).hasOnlyDescendent(type))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasOnlyDescendent(int[] types)
    {
        ILLKNode child;
        child = first;
        while (child != null)
        {
            int type = child.getType();
            // Set when the child's type equals any entry of types.
            boolean typeFound = false;
            for (int k = 0; k < types.length; k++)
            {
                if (type == types[k])
                {
                    typeFound = true;
                    break;
                }
            }
            if (!typeFound)
            {
                return false;
            }
            if (!((LLKNode) child).hasOnlyDescendent(types))
            {
                return false;
            }
            child = child.getNextSibling();
        }
        return true;
    }

    @Override
    public int countDescendent(int[] types)
    {
        // A child is counted once per matching entry, so duplicates in types count twice: types
        // {3, 3} and one child of type 3 give 2.
        int count = 0;
        ILLKNode child;
        for (child = first; child != null; child = child.getNextSibling())
        {
            int type = child.getType();
            for (int k = 0; k < types.length; k++)
            {
                if (type == types[k])
                {
                    count++;
                }
            }
            count += ((LLKNode) child).countDescendent(types);
        }
        return count;
    }

    @Override
    public List findDescendent(int type, List ret)
    {
        ILLKNode child;
        // Appends matches to the caller's list in preorder, each node before its own descendants,
        // and returns that same list.
        for (child = first; child != null; child = child.getNextSibling())
        {
            if (child.getType() == type)
            {
                ret.add(child);
            }
            ((LLKNode) child).findDescendent(type, ret);
        }
        return ret;
    }

    @Override
    public boolean structuralEquals(ILLKNode n)
    {
        // Names match when both are null or both are equal; text, modifier and tokens are not
        // compared.
        if (n == null || n.getType() != type || (name != null || n.getName() != null)
                && (name == null || !name.equals(n.getName())))
        {
            return false;
        }
        ILLKNode t1 = first;
        ILLKNode t2 = n.getFirstChild();
        // Children are compared pairwise. If this list ends first, the t1 == null test returns
        // false; if n's list ends first, the recursive call receives null and returns false.
        while (t1 != null || t2 != null)
        {
            if (t1 == null && t2 != null)
            {
                return false;
            }
            if (!((LLKNode) t1).structuralEquals(t2))
            {
                return false;
            }
            t1 = t1.getNextSibling();
            t2 = t2.getNextSibling();
        }
        return true;
    }

    //////////////////////////////////////////////////// //
    // Error checking

    @Override
    public String ASSERT()
    {
        // No checks are made here, and null is always returned.
        return null;
    }

    /**
     * Walks the child lists of a and b in step, recursing into each pair, and stops at the shorter
     * list; the first object found at the same position in both is printed with a stack trace to
     * System.err and makes the result false.
     */
    public boolean checkDistinctChildren(ILLKNode a, ILLKNode b)
    {
        // Make sure children are distinct objects in a subtree
        ILLKNode aa = a.getFirstChild();
        ILLKNode bb = b.getFirstChild();
        while (aa != null && bb != null)
        {
            if (aa == bb)
            {
                System.err
                        .println(new StringBuffer("ERROR: children are not distinct:\n\t").append(aa).append("\n\t")
                                .append(bb).toString());
                new Throwable().printStackTrace();
                return false;
            }
            if (!checkDistinctChildren(aa, bb))
            {
                return false;
            }
            aa = aa.getNextSibling();
            bb = bb.getNextSibling();
        }
        return true;
    }

    @Override
    public Object accept(ILLKDotParserVisitor visitor, Object data)
    {
        // Double dispatch: the visitor's visit method for this node decides the result.
        return visitor.visit(this, data);
    }

    @Override
    public Object childrenAccept(ILLKDotParserVisitor visitor, Object data)
    {
        // Child results are discarded; the same data object is passed to each child in order and
        // then returned.
        for (ILLKNode n = first; n != null; n = n.getNextSibling())
        {
            n.accept(visitor, data);
        }
        return data;
    }

}

package sf.jzgraph.llk.parser;

import java.util.Stack;

import sf.blacksun.util.struct.IntList;

/**
 * Builds the parse tree with node scopes: open(n) marks the node stack, and close(n, true) makes
 * the nodes pushed since then the children of n, in source order, and pushes n. With
 * close(n, false) the nodes stay on the stack for the enclosing scope.
 */
public class LLKTree {
    private static final String NAME = "LLKTree";

    private final Stack nodes = new Stack();
    private final IntList marks = new IntList();

    public LLKTree() {
    }

    public void open(ILLKNode n) {
        marks.add(nodes.size());
    }

    public void close(ILLKNode n, boolean create) {
        int mark = marks.pop();
        if (!create) return;
        while (nodes.size() > mark) {
            n.prependChild((ILLKNode) nodes.pop());
        }
        nodes.push(n);
    }
}

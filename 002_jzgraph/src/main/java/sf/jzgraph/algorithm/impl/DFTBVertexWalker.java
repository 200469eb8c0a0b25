/*
 * Walks the vertices reachable from a start vertex depth first with an explicit stack, recording
 * or visiting each vertex before its descendants. Out-edges are pushed last to first, so the head
 * of the first out-edge is taken next, as a recursive walk would take it.
 */
package sf.jzgraph.algorithm.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import sf.jzgraph.IVertex;
import sf.jzgraph.IVertexVisitor;
import sf.jzgraph.algorithm.IVertexWalker;

public class DFTBVertexWalker implements IVertexWalker {

	private static final boolean DEBUG = false;

	public DFTBVertexWalker() {
	}

	public static List walks(IVertex start) {
		return new DFTBVertexWalker().walk(start);
	}

	public static Object walks(IVertex start, IVertexVisitor visitor, Object data) {
		return new DFTBVertexWalker().walk(start, visitor, data);
	}

	public List walk(IVertex start) {
		final List ret = new ArrayList();
		final Set visited = new HashSet();
		final List stack = new ArrayList();
		int size = 1;
		stack.add(start);
		while (size > 0) {
			IVertex v = (IVertex)stack.remove(--size);
			// A vertex can be pushed several times before it is first popped, because visited is
			// only checked, not updated, when pushing; the later copies are dropped here.
			if (!visited.add(v)) continue;
			ret.add(v);
			// E.g. with out-edges to B then C, C is pushed first and B is popped next.
			for (int i = v.outSize() - 1; i >= 0; i--) {
				final IVertex head = v.getOut(i).getHead();
				if (!visited.contains(head)) {
					stack.add(head);
					size++;
				}
			}
		}

		return ret;
	}

	public Object walk(IVertex start, IVertexVisitor visitor, Object data) {
		final Set visited = new HashSet();
		final Stack stack = new Stack();
		int size = 1;
		stack.push(start);
		while (size > 0) {
			IVertex v = (IVertex)stack.pop();
			size--;
			if (!visited.add(v)) continue;
			// A false result ends the walk before this vertex's children are pushed.
			if (!visitor.visit(v, data)) return data;
			for (int i = v.outSize() - 1; i >= 0; i--) {
				final IVertex head = v.getOut(i).getHead();
				if (!visited.contains(head)) {
					stack.push(head);
					size++;
				}
			}
		}

		return data;
	}

	private void error(String msg, Stack stack) {
		System.err.println("Stack:\n");
		for (int i = 0; i < stack.size(); i++) {
			System.err.println("\ti=" + i + ": " + stack.get(i));
		}

		throw new AssertionError(msg);
	}
}

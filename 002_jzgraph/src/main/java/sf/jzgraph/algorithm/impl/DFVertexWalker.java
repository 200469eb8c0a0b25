/*
 * Produces post-order depth-first walks from a start vertex: a vertex is emitted or visited only
 * after the vertices first reached through its out-edges. The recursive variants seed visited with
 * the start, so a cycle back to it stops. The walk without a caller list uses an explicit stack
 * instead. Static helpers share one lazily created instance.
 */
package sf.jzgraph.algorithm.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sf.blacksun.util.struct.IntList;
import sf.jzgraph.IDFVertexVisitor;
import sf.jzgraph.IVertex;
import sf.jzgraph.IVertexVisitor;
import sf.jzgraph.algorithm.IVertexWalker;

public class DFVertexWalker implements IVertexWalker {
	private static int INIT_SIZE__ = 67;

	private static DFVertexWalker fDefault;

	private static DFVertexWalker getDefault() {
		if (fDefault == null) {
			fDefault = new DFVertexWalker();
		}
		return fDefault;
	}

	public static List walks(final IVertex start, final List ret) {
		return getDefault().walk(start, ret);
	}

	public static List walks(final IVertex start) {
		return getDefault().walk(start);
	}

	public static Object walks(IVertex start, IVertexVisitor visitor,
			Object data) {
		return getDefault().walk(start, visitor, data);
	}

	public static Object walks(IVertex start, IDFVertexVisitor visitor,
			Object data) {
		return getDefault().walk(start, visitor, data);
	}

	/**
	 * Appends to the caller's list instead of making a new one.
	 */
	public List walk(final IVertex start, final List ret) {
		final HashSet visited = new HashSet();
		visited.add(start);
		dfWalk(start, visited, ret);
		return ret;
	}

	public List walk(final IVertex start) {
		final List ret = new ArrayList(32);
		dfWalk(start, ret);
		return ret;
	}

	public Object walk(final IVertex start, final IVertexVisitor visitor,
			Object data) {
		final HashSet visited = new HashSet();
		visited.add(start);
		dfWalk(start, visited, visitor, data);
		return data;
	}

	public Object walk(final IVertex start, final IDFVertexVisitor visitor,
			Object data) {
		final HashSet visited = new HashSet();
		visited.add(start);
		dfWalk(start, visited, visitor, data);
		return data;
	}

	private void dfWalk(final IVertex start, final Set visited, final List ret) {
		for (int i = 0, max = start.outSize(); i < max; i++) {
			IVertex v = start.getOut(i).getHead();
			if (visited.add(v)) {
				dfWalk(v, visited, ret);
			}
		}
		ret.add(start);
	}

	// Iterative post-order walk; marks remember the stack index of each expanded vertex.
	private void dfWalk(IVertex start, final List ret) {
		final Set visited = new HashSet();
		final List stack = new ArrayList();
		final IntList marks = new IntList();
		stack.add(start);
		int size = 1, mark = 0;
		while (size > 0) {
			// The top entry stays on the stack while its children are handled, and is popped only
			// when it is met again as already visited.
			start = (IVertex) stack.get(size - 1);
			if (!visited.add(start)) {
				IVertex v = (IVertex) stack.remove(--size);
				// size equals mark only when the popped entry is the copy this vertex was expanded
				// from; a stale duplicate copy is just dropped. E.g. A->B: A expands at mark 0, B
				// at mark 1; B pops with size 1 and is emitted, then A with size 0, giving B A.
				if (size == mark) {
					ret.add(v);
					mark = marks.pop();
				}
				continue;
			}
			marks.push(mark);
			mark = size - 1;
			for (int i = start.outSize() - 1; i >= 0; i--) {
				final IVertex v = start.getOut(i).getHead();
				if (!visited.contains(v)) {
					stack.add(v);
					size++;
				}
			}
		}
	}

	private void dfWalk(final IVertex start, final HashSet visited,
			final IVertexVisitor visitor, final Object data) {
		for (int i = 0, max = start.outSize(); i < max; i++) {
			IVertex v = start.getOut(i).getHead();
			if (visited.add(v)) {
				dfWalk(v, visited, visitor, data);
			}
		}
		// The visitor's result is ignored here, so this walk cannot stop early.
		visitor.visit(start, data);
	}

	private void dfWalk(final IVertex start, final HashSet visited,
			final IDFVertexVisitor visitor, final Object data) {
		// A false preVisit skips the subtree and this vertex's visit, but the vertex stays in
		// visited and is not reached again by another path.
		if (!visitor.preVisit(start, data)) {
			return;
		}
		for (int i = 0, max = start.outSize(); i < max; i++) {
			IVertex v = start.getOut(i).getHead();
			if (visited.add(v)) {
				dfWalk(v, visited, visitor, data);
			}
		}
		visitor.visit(start, data);
	}
}

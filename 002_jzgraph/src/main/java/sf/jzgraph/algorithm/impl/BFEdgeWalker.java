/*
 * Walks a graph breadth first from a start vertex, following out-edges to their heads, and either
 * collects each edge in the order it is first reached or passes each edge to a visitor that can
 * end the walk. The static walks helpers make a new walker per call, and each walk keeps its sets
 * and queue in locals.
 */
package sf.jzgraph.algorithm.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sf.jzgraph.IEdge;
import sf.jzgraph.IEdgeVisitor;
import sf.jzgraph.IVertex;
import sf.jzgraph.algorithm.IEdgeWalker;

public class BFEdgeWalker implements IEdgeWalker {

	public static List walks(IVertex start) {
		return new BFEdgeWalker().walk(start);
	}

	public static Object walks(IVertex start, IEdgeVisitor visitor, Object data) {
		return new BFEdgeWalker().walk(start, visitor, data);
	}

	public List walk(IVertex start) {
		final Set vvisited = new HashSet();
		final Set evisited = new HashSet();
		final List vqueue = new ArrayList();
		final List equeue = new ArrayList();
		// n is the read index into vqueue and size is its length, so the list works as a queue
		// without removals; e.g. from A with out-edges to B and C, A is read at n=0 and size
		// becomes 3.
		int size = 1, n = 0;
		vqueue.add(start);
		vvisited.add(start);
		while (n < size) {
			IVertex v = (IVertex)vqueue.get(n++);
			for (int i = 0, max1= v.outSize(); i < max1; i++) {
				final IEdge e = v.getOut(i);
				if (evisited.add(e)) equeue.add(e);
				final IVertex head = e.getHead();
				if (vvisited.add(head)) {
					vqueue.add(head);
					size++;
				}
			}
		}

		return equeue;
	}

	public Object walk(IVertex start, IEdgeVisitor visitor, Object data) {
		final Set vvisited = new HashSet();
		final Set evisited = new HashSet();
		final List vqueue = new ArrayList();
		vqueue.add(start);
		vvisited.add(start);
		int size = 1, n = 0;
		while (n < size) {
			IVertex v = (IVertex)vqueue.get(n++);
			for (int i = 0, max1 = v.outSize(); i < max1; i++) {
				final IEdge e = v.getOut(i);
				// The visitor sees an edge only the first time it is met; returning false ends the
				// walk at once and returns data as it was passed in.
				if (evisited.add(e) && !visitor.visit(e, data)) {
					return data;
				}
				final IVertex head = e.getHead();
				if (vvisited.add(head)) {
					vqueue.add(head);
					size++;
				}
			}
		}

		return data;
	}
}

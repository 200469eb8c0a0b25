/*
 * Lists or visits the vertices reachable from a start vertex in breadth-first order, following
 * out-edges to their heads; the static helpers make a new walker per call.
 */
package sf.jzgraph.algorithm.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sf.jzgraph.IVertex;
import sf.jzgraph.IVertexVisitor;
import sf.jzgraph.algorithm.IVertexWalker;

public class BFVertexWalker implements IVertexWalker {

	public static List walks(IVertex start) {
		return new BFVertexWalker().walk(start);
	}

	public static Object walks(IVertex start, IVertexVisitor visitor, Object data) {
		return new BFVertexWalker().walk(start, visitor, data);
	}

	public List walk(IVertex start) {
		final Set visited = new HashSet();
		final List queue = new ArrayList();
		queue.add(start);
		// A vertex is marked visited when it is queued, not when it is read, so each vertex enters
		// the queue once and the returned queue is itself the visit order, with the start first.
		visited.add(start);
		int size = 1, n = 0;

		while (n < size) {
			IVertex v = (IVertex)queue.get(n++);
			for (int i = 0, max1 = v.outSize(); i < max1; i++) {
				final IVertex head = v.getOut(i).getHead();
				if (visited.add(head)) {
					queue.add(head);
					size++;
				}
			}
		}

		return queue;
	}

	public Object walk(IVertex start, IVertexVisitor visitor, Object data) {
		final Set visited = new HashSet();
		final List queue = new ArrayList();
		queue.add(start);
		visited.add(start);
		int size = 1, n = 0;

		while (n < size) {
			IVertex v = (IVertex)queue.get(n++);
			// Returning false stops the walk before this vertex's out-edges are queued.
			if (!visitor.visit(v, data)) return data;
			for (int i = 0, max1 = v.outSize(); i < max1; i++) {
				final IVertex head = v.getOut(i).getHead();
				if (visited.add(head)) {
					queue.add(head);
					size++;
				}
			}
		}

		return data;
	}
}

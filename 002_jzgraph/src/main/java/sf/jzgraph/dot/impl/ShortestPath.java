package sf.jzgraph.dot.impl;

import sf.blacksun.util.Msg;

/**
 * This class finds the shortest path between two points in a polygon.
 * It finds the Euclidean shortest path, NOT the minimum link zigzag path.
 * The polygon is first triangulated, then a "taut string" is pulled
 * through the chain of triangles connecting the two points.
 * Triangulation is O(n^2), shortest path is O(n).
 */

public class ShortestPath {
	/**
	 * Prefix for the messages this class logs.
	 */
	private static final String		NAME = "ShortestPath";

	/** Turn debugging on or off as compile time */
	private final static boolean	DEBUG = false;

	/** ccw values returned by ccw() */
	private final static int ISCCW = 1, ISCW = 2, ISON = 3;

	/** array of polygon points */
	private PointLink[] ptList;

	/** array of triangles */
	private Triangle[] triangles;
	private int nTri;

	/** deqeue used in shortest path algorithm */
	private Dequeue dq;

	/**
	 * An element in our points list.
	 *  Each point links back to the point it was added after, so the
	 *  path can be followed backwards from the destination point.
	 */
	static class PointLink {
		/**
		 * pt is never replaced; the dequeue only rewrites link.
		 */
		DotPoint pt;
		PointLink link;

		/**
		 * link stays null until the point is put into a non-empty dequeue. A point that is never
		 * linked, such as the source, ends the path.
		 */
		public PointLink(DotPoint pt) {
			this.pt = pt;
		}

		public String toString() {
			return pt.toString();
		}
	}

	/**
	 * An edge of our triangles.
	 */
	static class TriEdge {
		PointLink start;
		PointLink end;
		Triangle right;

		public TriEdge(PointLink start, PointLink end, Triangle right) {
			this.start = start;
			this.end = end;
			this.right = right;
		}
	}

	/**
	 * An element in our triangles list.
	 */
	static class Triangle {
		int mark, index;
		TriEdge[] e = new TriEdge[3];

		/**
		 * The edges run p1->p2->p3->p1, so e[i].end is e[(i + 1) % 3].start. Code that finds the
		 * vertex opposite an edge relies on this.
		 */
		public Triangle(PointLink p1, PointLink p2, PointLink p3) {
			e[0] = new TriEdge(p1, p2, (Triangle) null);
			e[1] = new TriEdge(p2, p3, (Triangle) null);
			e[2] = new TriEdge(p3, p1, (Triangle) null);
		}

		/**
		 * True if p is not strictly clockwise of all three edges, or strictly clockwise of all
		 * three. This works for either winding, and a point on an edge counts as inside.
		 */
		public boolean contains(DotPoint p) {
			int sum = 0;
			for (int i = 0; i < 3; i++) {
				if (ShortestPath.ccw(e[i].start.pt, e[i].end.pt, p) != ISCW) sum++;
			}
			if (sum != 3 && sum != 0) return false;
			else return true;
		}

		public String toString() {
			return e[0].start.pt.toString() + "  " + e[1].start.pt.toString()
												+ "  " + e[2].start.pt.toString();
		}
	}

	/**
	 * This class is a deqeue data structure. It is implemented as an array
	 *  and uses indices <code>first</code> to <code>last</code> to get to
	 *  the ends of the dequeue. An array is used since splitIndexOf()
	 *  needs indexed access to the dequeue. The array is initialized with
	 *  twice the number of polygon vertices.
	 */
	static class Dequeue {
		/** array of points */
		PointLink[]	pts;
		/** first used index in pts */
		int first;
		/** last used index in pts */
		int last;
		/** pivot of dequeue */
		int pivot;

		public Dequeue() {
			this(8);
		}

		/**
		 * Starting in the middle leaves room to prepend and to append. Empty means last == first -
		 * 1.
		 */
		public Dequeue(int size) {
			pts = new PointLink[size];
			first = size / 2;
			last = first - 1;
		}

		/** grow dequeue by a fixed size*/
		public void grow(int size) {
			growTo(pts.length + size);
		}

		/** grow dequeue to a new size */
		public void growTo(int size) {
			if (size <= pts.length)
				return;

			PointLink[] nPts = new PointLink[size];
			// Shifts the used block so the new array has room at both ends. For example, length 8,
			// first 2, last 5, size 16 gives offset 88 / 13 = 6, so the block moves to 8..11.
			int offset = (size - pts.length) * (size - last) / (first + size - last);
			System.arraycopy(pts, first, nPts, first + offset, (last - first + 1));
			pts = nPts;

			first += offset;
			last += offset;
			pivot += offset;
		}

		public int size() {
			return (last - first + 1);
		}

		/** add a point to the front */
		public void prepend(PointLink pt) {
			// Each new end links to the old end on its side, which builds the back-chain used to
			// read the path.
			if (last >= first)
				pt.link = pts[first];
			pts[--first] = pt;
		}

		/** add a point to the end */
		public void append(PointLink pt) {
			if (last >= first)
				pt.link = pts[last];
			pts[++last] = pt;
		}

		/** remove all points after index, keeping index */
		public void removeAfter(int iLast) {
			last = iLast;
			if (pivot > last)
				pivot = last;
		}

		/** remove all points before index, keeping index */
		public void removeBefore(int iFirst) {
			first = iFirst;
			if (pivot < first)
				pivot = first;
		}

		/** helper function for "taut string" algorithm */
		public int splitIndexOf(PointLink pt) {
			int i;

			for (i = first; i < pivot; i++) {
				if (ShortestPath.ccw(pts[i + 1].pt, pts[i].pt, pt.pt) == ISCCW) {
					break;
				}
			}

			if (i < pivot)
				return i;

			for (i = last; i > pivot; i--) {
				if (ShortestPath.ccw(pts[i - 1].pt, pts[i].pt, pt.pt) == ISCW) {
					break;
				}
			}

			if (i > pivot)
				return i;

			return pivot;
		}
	}

	/**
	 * Finds the shortest triangulated path between two points inside a polygon.
	 *  The answer is stored into "ret". The function returns 0 if it found a path,
	 *  or -1 if either of the points are not in the polygon.
	 */
	public static int find(DotPolyline bound, DotPoint endPt[], DotPolyline ret) {
		ShortestPath sp = new ShortestPath();
		return sp.shortestPath(bound, endPt, ret);
	}

	/**
	 * Finds the shortest triangulated path between two points inside a polygon.
	 *  The answer is stored into "ret". The function returns 0 if it found a
	 *  path, or -1 if either of the points are not in the polygon.
	 */
	public int shortestPath(DotPolyline bound, DotPoint endPt[], DotPolyline ret) {
		// At most one point per polygon vertex is added on each side, so size * 2 with a centred
		// start fits.
		dq = new Dequeue(bound.size * 2);
		triangles = new Triangle[bound.size];
		nTri = 0;

		ptList = new PointLink[bound.size];
		for (int i = 0; i < bound.size; i++) {
			ptList[i] = new PointLink(bound.pts[i]);
		}

		// Copies of the first two points after the end let triangulate() read pts[i + 1] and pts[i
		// + 2] without wrapping the index.
		PointLink[] nLst = new PointLink[bound.size + 2];
		System.arraycopy(ptList, 0, nLst, 0, bound.size);
		nLst[bound.size] = nLst[0];
		nLst[bound.size + 1] = nLst[1];

		this.triangulate(nLst, bound.size);
		// Neighbours are found by comparing every pair of triangles, which is O(nTri^2).
		for (int i = 0; i < nTri; i++) {
			for (int j = i + 1; j < nTri; j++) {
				connectTriangles(triangles[i], triangles[j]);
			}
		}

		int t1, t2;
		boolean found = false;

		for (t1 = 0; t1 < nTri; t1++) {
			if (triangles[t1].contains(endPt[0])) {
				found = true;
				break;
			}
		}
		if (!found) {
			Msg.err(NAME + ".find(): source point not in any triangle: " + endPt[0].toString());
			return -1;
		}

		found = false;
		for (t2 = 0; t2 < nTri; t2++) {
			if (triangles[t2].contains(endPt[1])) {
				found = true;
				break;
			}
		}
		if (!found) {
			Msg.err(NAME + ".find(): destination point not in any triangle: " + endPt[1].toString());
			return -1;
		}

		// Triangles on the path get mark 1. The walk below sets each visited one to 2, so the only
		// neighbour still marked 1 is the next triangle.
		if (!markTrianglePath(triangles, t1, t2)) {
			Msg.fatal(NAME + ".find(): cannot find triangle path: fsttri=" + t1 + ", lsttri=" + t2);
		}

		/* if source and dest are in same triangle, return */
		if (t1 == t2) {
			ret.add(endPt[0]);
			ret.add(endPt[1]);
			return 0;
		}

		PointLink[] eptList = new PointLink[2];

		eptList[0] = new PointLink(endPt[0]);
		eptList[1] = new PointLink(endPt[1]);
		dq.prepend(eptList[0]);
		// The source is the first apex of the funnel.
		dq.pivot = dq.first;

		PointLink lpt;
		PointLink rpt;
		PointLink pt;

		for (int t = t1; t >= 0;) {
			Triangle tri = triangles[t];
			tri.mark = 2;
			int i = 0;

			// i is the edge shared with the next path triangle. i == 3 means this is the last
			// triangle, where the destination stands in for one portal end.
			while (i < 3 && (tri.e[i].right == null || tri.e[i].right.mark != 1))
				i++;
			if (i == 3) {
				if (ccw(endPt[1], dq.pts[dq.first].pt, dq.pts[dq.last].pt) == ISCCW) {
					lpt = dq.pts[dq.last];
					rpt = eptList[1];
				} else {
					lpt = eptList[1];
					rpt = dq.pts[dq.last];
				}
			} else {
				// The vertex opposite edge i, used to orient the portal as left and right.
				pt = tri.e[(i + 1) % 3].end;
				/* find portal with vertices in correct order */
				if (ccw(tri.e[i].start.pt, pt.pt, tri.e[i].end.pt) == ISCCW) {
					lpt = tri.e[i].end;
					rpt = tri.e[i].start;
				} else {
					lpt = tri.e[i].start;
					rpt = tri.e[i].end;
				}
			}

			if (t == t1) {
				dq.append(lpt);
				dq.prepend(rpt);
			} else {
				// Consecutive portals share one vertex. Only the new end is added, after cutting
				// off funnel points that it hides.
				if (dq.pts[dq.first] == rpt || dq.pts[dq.last] == rpt) {
					dq.removeAfter(dq.splitIndexOf(lpt));
					dq.append(lpt);
				} else {
					dq.removeBefore(dq.splitIndexOf(rpt));
					dq.prepend(rpt);
				}
			}

			t = -1;
			for (i = 0; i < 3; i++) {
				if (tri.e[i].right != null && tri.e[i].right.mark == 1) {
					t = tri.e[i].right.index;
					break;
				}
			}
		}

		// Counts back from the destination along link, then fills ret in reverse so it runs from
		// source to destination.
		int idx = 0;
		for (pt = eptList[1]; pt != null; pt = pt.link) {
			idx++;
		}

		ret.growTo(idx);
		ret.size = idx;
		for (pt = eptList[1]; pt != null; pt = pt.link) {
			ret.pts[--idx] = pt.pt;
		}
		if (idx != 0) {
			Msg.err(NAME + ".find(): n=" + idx);
		}

		return 0;
	}

	/**
	 * This is the O(n^2) function for triangulating the polygon.
	 */
	private void triangulate(PointLink[] pts, int size) {
		// Ear clipping: cut off the ear i, i+1, i+2, drop i+1 by shifting, and recurse. The
		// recursion goes n - 3 levels deep.
		if (size <= 3) {
			loadTriangle(pts[0], pts[1], pts[2]);
			return;
		}

		for (int i = 0; i < size; i++) {
			int ip1 = i + 1;
			int ip2 = i + 2;
			if (isDiagonal(i, ip2, pts, size)) {
				this.loadTriangle(pts[i], pts[ip1], pts[ip2]);
				for (i = ip1 % size; i < size - 1; i++) {
					pts[i] = pts[i + 1];
				}
				// The copies after the end follow the shortened polygon.
				pts[size - 1] = pts[0];
				pts[size] = pts[1];
				triangulate(pts, size - 1);
				return;
			}
		}

		Msg.fatal(NAME + ".triangulate(): max=" + size);
	}

	/**
	 * This function determines whether or not a subchain forms a diagonal of
	 *  a polygon. The subchain is v[i] to v[i+2]. Returns true if v[i]->v[i+2]
	 *  is a valid diagonal, false otherwise.
	 */
	private boolean isDiagonal(int i, int ip2, PointLink[] pts, int size) {
		boolean res;

		int ip1 = (i + 1) % size;
		int im1 = (i + size - 1) % size;
		// At a convex vertex the diagonal must lie inside its cone. At a reflex vertex it only
		// must not lie in the outer cone.
		if (ccw(pts[im1].pt, pts[i].pt, pts[ip1].pt) == ISCCW) {
			res = (ccw(pts[i].pt, pts[ip2].pt, pts[im1].pt) == ISCCW
					&& ccw(pts[ip2].pt, pts[i].pt, pts[ip1].pt) == ISCCW);
		} else {
			res = (ccw(pts[i].pt, pts[ip2].pt, pts[ip1].pt) == ISCW);
		}
		if (!res)
			return false;

		for (int j = 0; j < size; j++) {
			int jp1 = (j + 1) % size;
			// Edges sharing an end with the diagonal touch it at that end and are skipped.
			if (j == i || j == ip2 || jp1 == i || jp1 == ip2)
				continue;
			if (intersects(pts[i].pt, pts[ip2].pt, pts[j].pt, pts[jp1].pt))
				return false;
		}

		return true;
	}

	private void loadTriangle(PointLink lp1, PointLink lp2, PointLink lp3) {
		if (nTri >= triangles.length) {
			Triangle[] nList = new Triangle[triangles.length+20];
			System.arraycopy(triangles, 0, nList, 0, nTri);
			triangles = nList;
		}
		Triangle t = new Triangle(lp1, lp2, lp3);
		t.index = nTri;
		triangles[nTri++] = t;
	}

	private void connectTriangles(Triangle t1, Triangle t2) {
		int i, j;

		for (i = 0; i < 3; i++) {
			for (j = 0; j < 3; j++) {
				if (t1.e[i].start.pt == t2.e[j].start.pt && t1.e[i].end.pt == t2.e[j].end.pt ||
						t1.e[i].start.pt == t2.e[j].end.pt && t1.e[i].end.pt == t2.e[j].start.pt) {
					t1.e[i].right = t2;
					t2.e[j].right = t1;
				}
			}
		}
	}

	/** finds a path from first to second */
	private boolean markTrianglePath(Triangle[] triangles, int first, int last) {
		if (triangles[first].mark != 0)
			return false;
		triangles[first].mark = 1;

		if (first == last)
			return true;

		for (int i = 0; i < 3; i++) {
			if (triangles[first].e[i].right != null) {
				if (markTrianglePath(triangles, triangles[first].e[i].right.index, last))
					return true;
			}
		}

		triangles[first].mark = 0;
		return false;
	}

	/**
	 * Returns relative ccw of three points.
	 */
	static int ccw(DotPoint p1, DotPoint p2, DotPoint p3) {
		double d;

		// d is the negated usual cross product. For (0,0),(1,0),(1,1), d = -1, giving ISCW, so
		// ISCCW means counterclockwise when y grows downward.
		d = (p2.y - p1.y) * (p3.x - p2.x) - (p2.y - p3.y) * (p1.x - p2.x);
		if (d > 0)
			return ISCCW;
		if (d < 0)
			return ISCW;
		return ISON;
	}

	/**
	 * Test for line segment intersection.
	 */
	private static boolean intersects(DotPoint p1, DotPoint p2, DotPoint p3, DotPoint p4) {
		// When no three points are collinear, the segments cross only if each one splits the
		// other's endpoints. Otherwise touching or overlapping counts as intersecting.
		if (ccw(p1, p2, p3) != ISON && ccw(p1, p2, p4) != ISON && ccw(p3, p4, p1) != ISON && ccw(p3, p4, p2) != ISON) {
			boolean rhs, lhs;

			lhs = (ccw(p1, p2, p3) == ISCCW);
			rhs = (ccw(p1, p2, p4) == ISCCW);
			if ((lhs ^ rhs) == false)
				return false;
			lhs = (ccw(p3, p4, p1) == ISCCW);
			rhs = (ccw(p3, p4, p2) == ISCCW);
			if ((lhs ^ rhs) == false)
				return false;
			return true;
		} else {
			if (between(p1, p2, p3) || between(p1, p2, p4) || between(p3, p4, p1) || between(p3, p4, p2))
				return true;
			return false;
		}
	}

	private static boolean between(DotPoint p1, DotPoint p2, DotPoint p3) {
		double a, b, c, d;

		a = p2.x - p1.x;
		b = p2.y - p1.y;
		c = p3.x - p1.x;
		d = p3.y - p1.y;
		if (ccw(p1, p2, p3) != ISON)
			return false;
		// Checks that p3 lies within p1-p2 inclusive. For p1 (0,0), p2 (4,0), p3 (2,0): dot 8 >= 0
		// and 4 <= 16, so true.
		if (c * a + d * b >= 0 && c * c + d * d <= a * a + b * b)
			return true;
		else
			return false;
	}

}

/*
 * Keeps a pool of DotBox objects allocated up front and reuses them: add copies coordinates into
 * the next free slot, reset only rewinds the size, and grow appends fresh boxes when the pool is
 * full.
 */
package sf.jzgraph.dot.impl;

/**
 * A growable list of preallocated DotBox instances.
 */
public class DotBoxList {
	protected DotBox[] fBoxes;
        protected int fSize, fCapacity;
	public DotBoxList( int n) {
		fBoxes = new DotBox[n];
		for( int i=0; i<n; i++)
			fBoxes[i] = new DotBox();
		fSize = 0;
                fCapacity = n;
	}
	public int size() { return fSize; }
	public DotBox get( int i) { return fBoxes[i]; }
	public DotBox getLast() { 
		if( fSize <= 0) return null;
		return fBoxes[fSize-1];
	}
	/**
	 * The returned box is the pooled slot itself, so a later add after reset or removeLast
	 * overwrites it. A full pool of 4 grows by 3 to 7.
	 */
	public DotBox add( int llx, int lly, int urx, int ury) {
		if( fSize >= fCapacity) grow( fCapacity / 2 + 1);
		DotBox b = fBoxes[fSize++];
                b.set( llx, lly, urx, ury);
                return b;
	}
	public DotBox add( DotBox box) {
		if( fSize >= fCapacity) grow( fCapacity / 2 + 1);
		DotBox b = fBoxes[fSize++];
                b.set( box);
                return b;
	}
	/**
	 * Returns a copy because the slot stays in the pool and is reused by the next add.
	 */
	public DotBox removeLast() {
		if( fSize <= 0) return null;
		fSize--;
		return new DotBox( fBoxes[fSize]);
	}
        public void grow( int n) {
            DotBox[] a = new DotBox[fCapacity+n];
            System.arraycopy( fBoxes, 0, a, 0, fCapacity);
            for( int i=fCapacity; i<a.length; i++)
                a[i] = new DotBox();
            fBoxes = a;
            fCapacity=fCapacity+n;
        }
        public void reset(){ fSize=0; }
}

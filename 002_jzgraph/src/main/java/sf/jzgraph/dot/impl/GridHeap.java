package sf.jzgraph.dot.impl;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;

//=========================================================================
/** Min-heap of Grids sorted by Grid.estTotal in ascending order
 * (i.e., minimum on top).
 * <p>
 * The heap is implemented as a plain array.
 */
public class GridHeap
{
    //-------------------------------------------------------------------------
    // STATIC VARS
    //-------------------------------------------------------------------------
    private static final String NAME = "GridHeap";
    
    /**
     * Read once when the class loads. It turns on the extra index and identity checks in
     * requeue().
     */
    private static boolean CHECK = Debug.isCheck();
    
    //-------------------------------------------------------------------------
    // INSTANCE VARS
    //-------------------------------------------------------------------------
    /**
     * Current number of items in this heap.
     */
    private int					size;
    
    /**
     * Heap is 1-based array of ORDERED items.
     * i.e., heap[1] is the top of the binary tree.
     * The "priority" of this component is based on the result of comparison
     * calls to Grid.lowerCostThan().
     */
    private Grid					heap[];
    
    /**
     * Static field to keep track of maximum size of heap observed
     * during the life of this program.
     */
    private static int			MAXSIZE = 0;
    
    //-------------------------------------------------------------------------
    // CONSTRUCTORS
    //-------------------------------------------------------------------------
    public GridHeap()	{ this(100); }
    /**
     * Slot 0 is never used, so the array holds at most _initCapacity-1 items before enqueue()
     * grows it.
     */
    public GridHeap(int _initCapacity)	{ heap = new Grid[_initCapacity]; }
    
    //-------------------------------------------------------------------------
    // PUBLIC METHODS
    //-------------------------------------------------------------------------
    /** Returns the number of items in this heap.
     * NOT designed for iteration over the items.
     */
    public int		size()	{ return size; }
    
    /** Get item at specified index (0-based), without removing it.
     * NOT designed for iteration over the items.
     */
    public Grid get(int i)
    {
	if (i >= size)
	{
	    Msg.err("i>=size: size="+size+", i="+i);
	}
	// Index i is 0-based and maps to 1-based slot i+1, e.g. get(29) reads heap[30].
	return heap[i + 1];
    }
    
    /** Get the smallest Grid by the current sorting scheme.
     * without removing it.
     */
    public Grid peek()	{ return heap[1]; }
    
    
    /** Enqueue item to this heap, keeping the order of the heap intact.
     */
    public void enqueue(Grid _a)
    {
	// A Grid with heapIndex > 0 is taken as already in this heap. A second enqueue only
	// repositions it after a cost change and never adds a duplicate.
	if (_a.heapIndex > 0)
	{
	    requeue(_a);
	    return;
	}
	size++;
	// The new size is the slot to fill, so it must stay below heap.length. With the default length
	// 100, the 100th item grows the array to 201.
	if (size >= heap.length)
	{
	    growTo(2*heap.length+1);
	}
	/*
	 * Check if heap was previously empty -- a special case.
	 */
	int i = 1;
	if (size > 1)
	{
	    /*
	     * Loop upward from the size-level, i.e., the last row of the
	     * binary tree, to insert the new element in the EMPTY last slot.
	     */
	    for (i = size;
		 (i > 1) && (heap[i/2].lowerCostThan(_a)<0);
		 i /= 2)
	    {
		// Move down the ancestor.
		heap[i] = heap[i/2];
		// Every move must update heapIndex, since requeue() and enqueue() find a Grid's slot only
		// through it.
		heap[i].heapIndex = i;
	    }
	}
	_a.heapIndex = i;
	heap[i] = _a;
    }
    
    
    
    /** Dequeue, i.e., remove and return the ordered Grid with the highest
     * priority as defined by the comparison call Grid.lowerCostThan().
     */
    public Grid dequeue()
    {
	if (size == 0)
	{
	    Msg.err("size==0");
	    return null;
	}
	Grid ret = heap[1];
	// The last item fills the root and then sinks back down from there.
	heap[1] = heap[size];
	heap[1].heapIndex = 1;
	size--;
	moveDown(1);
	// A heapIndex of 0 marks the Grid as out of the heap, so a later enqueue() inserts it anew.
	// It is set last, since with a single item the root copy above is the Grid itself.
	ret.heapIndex = 0;
	return ret;
    }
    
    
    /** Called to push up or down the input Grid when its cost/priority
     * had changed, due to external calculation.
     */
    public void requeue(Grid _a)
    {
	if (size == 0)
	{
	    Msg.err("GridHeap.requeue(): size==0");
	    return;
	}
	// heapIndex is this Grid's 1-based slot. A value of 0 or less means it is not in the heap.
	int index = _a.heapIndex;
	if (index <= 0)
	{
	    Msg.err("index<=0: index="+index+"\n\t"+_a);
	    return;
	}
	if (CHECK)
	{
	    if (index > size)
	    {
		Msg.err("index>=size: size="+size+", index="+index+"\n\t"+_a);
		return;
	    }
	    else if (!heap[index].equals(_a))
	    {
		Msg.err("Incorrect item at index: index="+index
		    +", a="+_a
		    +", heap[index]="+heap[index]);
		return;
	    }
	}
	
	
	/* ALGORITHM:   Objective: Maintain the ordering of the heap, to push
	 * the input Grid (_a) from its current index up or down to its proper
	 * place in the heap if necessary, without re-sorting the heap
	 * (ie, dequeue() and enqueue()).
         *
	 * Step 1) Check upward from its current index first.
         *
	 * Step 2) Do the normal downward check from the original index.
	 */
	// ... Step 1) Upward check first.
	int i;
	// Sift up first. In a valid heap, if the Grid moved up, slot index now holds its former
	// ancestor and moveDown(index) leaves it there. Otherwise moveDown sinks the Grid itself, so
	// only one pass moves anything.
	for (i = index;
	     (i > 1) && (heap[i/2].lowerCostThan(_a) < 0);
	     i /= 2)
	{
	    // ... Move down the ancestor.
	    heap[i] = heap[i/2];
	    heap[i].heapIndex = i;
	}
	// ... Now inserts the input Grid at its proper slot.
	heap[i] = _a;
	_a.heapIndex = i;
	
	// ... Step 2) Downward check next.
	moveDown(index);
	
    }
    
    
    public int getMaxSize()
    {
	// MAXSIZE is static: the largest size seen across all GridHeap instances. It is updated only
	// here and in clear().
	if (this.size > MAXSIZE)
	{
	    MAXSIZE = this.size;
	}
	return MAXSIZE;
    }
    public void clear()
    {
	// Record the size before dropping it. Only size is reset; the array keeps its length.
	if (this.size > MAXSIZE)
	{
	    MAXSIZE = this.size;
	}
	// The Grids leave the heap, so a later enqueue() inserts them again.
	for (int i = 1; i <= size; i++)
	{
	    heap[i].heapIndex = 0;
	}
	size = 0;
    }
    
    
    /** Sanity check of the heap ordering.
     * @return	0 if sanity check passed, else the index at which the
     * problem was found.
     */
    public int sanityCheck()
    {
	if (size == 0) { return 0; }
	return sanityCheck(1);
    }
    
    
    /** Recursive worker for sanityCheck() method.
     */
    private int sanityCheck(int _index)
    {
	int i = (2*_index);
	if (i <= size)
	{
	    // A child whose lowerCostThan() against its parent is positive breaks the order. The
	    // parent's index is returned, not the child's.
	    if (heap[i].lowerCostThan(heap[_index]) > 0)
	    {
		return _index;
	    }
	    else
	    {
		// The walk is depth-first, left subtree before right, so the first violation in that order
		// is the one reported.
		int checkI = sanityCheck(i);
		if (checkI != 0) { return checkI; }
	    }
	}
	i++;
	if (i <= size)
	{
	    if (heap[i].lowerCostThan(heap[_index]) > 0)
	    {
		return _index;
	    }
	    else
	    {
		int checkI = sanityCheck(i);
		if (checkI != 0) { return checkI; }
	    }
	}
	return 0;
    }
    
    
    /** Debug method: Prints a visual representation of the heap to the
     * input StringBuffer as an indented tree (node first, then its left
     * and right subtrees), one item per line.
     * Returns the number of lines printed.
     */
    public int printHeap(StringBuffer buf, int _i, String _prefix)
    {
	// _i arrives 0-based and becomes a 1-based slot. The children passed as 2*_i-1 and 2*_i become
	// slots 2*_i and 2*_i+1 after their own increment. Call with 0 to start at the root.
	_i++;
	if (_i > size) { return 0; }
	int ret = 1;
	buf.append(_prefix+heap[_i].estTotal+"\n");
	ret += printHeap(buf, 2*_i-1, _prefix+"  |");
	ret += printHeap(buf, 2*_i  , _prefix+"  |");
	
	return ret;
    }
    
    //=========================================================================
    // PRIVATE METHODS
    //=========================================================================
    /** Move down the node at the index specified.  Called from requeue()
     * and dequeue().
     */
    private void moveDown(int k)
    {
	int j = 2*k;
	
	// ... If k is a leaf node, then j (k's leftchild) > size.
	if (j > size)
	{
	    // ... So return.
	    return;
	}
	
	// ... Else, let j be the index of the left or right child:
	// ... j is the left child by default, or
	//	j is the right child if it is greater.
	j = (((2*k+1) <= size) && (heap[2*k+1].lowerCostThan(heap[2*k]) > 0)) ? (j+1) : j;
	// Swap only when the parent compares below the chosen child. The recursion depth is at most
	// log2(size).
	if (heap[k].lowerCostThan(heap[j]) < 0)
	{
	    // ... if k is less than the larger child, swap with the child.
	    Grid tmp = heap[k];
	    heap[k] = heap[j];
	    heap[k].heapIndex = k;
	    heap[j] = tmp;
	    heap[j].heapIndex = j;
	    moveDown(j);
	}
    }
    
    
    /** Replace the heap array with a larger one, keeping its contents.
     */
    private void growTo(int newLength)
    {
	Grid dest[] = new Grid[newLength];
	// This is called after size was incremented, so copying size slots from 0 covers every item in
	// 1..size-1. The new last slot is filled afterwards by enqueue().
	System.arraycopy(heap, 0, dest, 0, size);
	heap = dest;
    }
    
}

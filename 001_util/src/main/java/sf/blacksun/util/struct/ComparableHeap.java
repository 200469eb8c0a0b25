package sf.blacksun.util.struct;

import sf.blacksun.util.Msg;
import sf.blacksun.util.Sprint;

/**
 * Implementation of heap for Comparable objects. For more details see
 * Aho/Hopcroft/Ullman: Data Structures and Algorithms
 * 
 */
public class ComparableHeap implements IComparableHeap
{
	/** number of heap elements */
	public int size;

	/** The array with heap elements. */
	Comparable[] heap;

	/** Constructs a ComparableHeap with 10 elements. */
	public ComparableHeap()
	{
		// Ten slots hold nine elements, because index 0 is never used and enqueue grows once size
		// reaches the array length.
		this(10);
	}

	/**
	 * Constructs a ComparableHeap with size of max heap size.
	 */
	public ComparableHeap(int maxSize)
	{
		// The heap is 1-based: the root sits at index 1 and the children of i sit at 2i and 2i+1.
		// A maxSize of n therefore holds n-1 elements before the array grows.
		heap = new Comparable[maxSize];
	}

	/**
	 * Gets the number of heap elements.
	 */
	public int size()
	{
		return size;
	}

	/**
	 * Gets heap element at index position.
	 * @param index the index position in the heap.
	 */
	public Comparable get(int index)
	{
		// The caller's index 0 maps to the root at array index 1. Entries come in array order, not
		// sorted order.
		return heap[index+1];
	}

	/**
	 * Reset heap to size 0.
	 */
	public void reset()
	{
		// Old references stay in the array and the capacity is kept. Only the count is reset.
		size = 0;
	}

	/**
	 * Clear the heap array.
	 */
	public void clear()
	{
		size = 0;
  		heap = new Comparable[0];
	}

	/**
	 * Add element to heap.
	 */
	public void enqueue(Comparable x)
	{
		int i;
		
		// The count is raised first so that size is the index of the new free slot. Growing when
		// size reaches length keeps that slot inside the array.
		size++;
		if ( size >= heap.length)
		{
			growTo(size * 2);
		}
		if ( size <= 1)
		{
			i = 1;
		}
		else
		{
			// Parents smaller than x move down one level until x fits. Larger elements therefore
			// rise, and the root holds the largest element.
			for (i = size; 
			     (i>1) && (heap[i/2].compareTo(x)<0); 
			     i /= 2)
			{
				heap[i] = heap[i/2];
			}
		}
		heap[i] = x;
	}

	/**
	 * Return and remove first element in heap.
	 */
	public Comparable dequeue()
	{
		Comparable firstElement;

		// An empty heap logs an error and returns null instead of throwing.
		if ( size == 0)
		{
			Msg.err("ArrayHeap.dequeue(): size==0");
			return null;
		}
		firstElement = heap[1];
		// The last element moves to the root, and size shrinks before moveDown so the old last
		// slot is no longer treated as part of the heap. When one element is left, it is copied
		// onto itself and size becomes 0.
		heap[1] = heap[size--];
		moveDown(1);
		return firstElement;
	}

	/**
	 * Sort data items in tuple depending on relation operator.
	 */
	private void moveDown(int i)
	{
		// Despite its name, smallerChild ends up as the larger child. Swapping with it keeps every
		// parent at least as large as both children.
		int leftChild = 2*i;
		if (leftChild <= size)
		{
			int rightChild = 2*i+1;
			int smallerChild = leftChild;
			if ( rightChild <= size)
			{
				Comparable ci = heap[rightChild];
				Comparable cj = heap[leftChild];
				
				// compare depending on relation
				if ( ci.compareTo(cj) >0) smallerChild = rightChild;
			}
			if (heap[i].compareTo(heap[smallerChild])<0)
			{
				Comparable tmp = heap[i];
				heap[i] = heap[smallerChild];
				heap[smallerChild] = tmp;
				moveDown(smallerChild);
			}
		}
	}
		

	/**
	 * Enlarge heap array to new size.
	 */
	private void growTo(int newMax)
	{
		Comparable[] newHeap = new Comparable[newMax];
		// The whole old array is copied, including slot 0; after clear() it is empty.
		System.arraycopy(this.heap, 0, newHeap, 0, this.heap.length);
		this.heap = newHeap;
	}

	/**
	 * Main method that calls test method.
	 * 
	 * @param args command line parameters
	 */
	
	public static void main(String[] args)
	{
		test();
	}

	/**
	 * Simple test method for class.
	 */
	
	private static void test()
	{
		//------------------------------------------------- initialize data
		int[] data = new int[100];
		for (int i=0; i<data.length; i++) 
		{
			data[i] = (int) (100.0*Math.random());
		}
		// heap
		IComparableHeap heap = new ComparableHeap(20);
		// 100 values go into a heap sized 20, which forces several doublings: 20, 40, 80, 160.
		for (int i=0; i<data.length; i++) 
		{
			heap.enqueue(new Integer(data[i]));
		}
		// show data
		StringBuffer buf = new StringBuffer("# data["+data.length+"]=\n");
		for (int i=0; i<data.length; i++)
		{
			buf.append(Sprint.f(" %4d").a(data[i]).end());
			if ((i%10) == 9) buf.append("\n"); 
		}
		// show heap
		buf.append("# Heap["+heap.size()+"]=\n"); 
		for (int i=0; i<heap.size(); i++)
		{
			int i0 = ((Integer) heap.get(i)).intValue();
			buf.append(Sprint.f(" %4d").a(i0).end());
			if ((i%10) == 9) buf.append("\n"); 
		}
		// show sorted
		buf.append("\n# dequeue=\n");
		int hsize = heap.size();
		// The count is taken once because dequeue shrinks size(). The values come out in
		// descending order.
		for (int i=0; i<hsize; i++)
		{
			int i0 = ((Integer) heap.dequeue()).intValue();
			buf.append(Sprint.f(" %4d").a(i0).end());
			if ((i%10) == 9) buf.append("\n"); 
		}
		System.err.println(buf.toString());
	}
}

package sf.blacksun.util.struct;

import java.util.Comparator;

import sf.blacksun.util.Msg;
import sf.blacksun.util.Sprint;

/**
 * Implementation of heap for objects with comparator. For more details see
 * Aho/Hopcroft/Ullman: Data Structures and Algorithms
 * 
 */

public class Heap implements IHeap
{
	/** number of heap elements */
	public int fSize = 0 ;
	
	/** comparator used to compare heap elements */
	Comparator fComparator;

	/** The array with heap elements. */
	Object[] fHeap;    

	/**
	 * Constructs a Heap with 10 elements.
	 */
	public Heap(Comparator comp)
	{
	   // Ten slots hold nine elements, because index 0 is never used.
	   this(comp, 10);
	}    

	/**
	 * Constructs a Heap with size of max heap size.
	 * @param maxSize size of max heap size.
	 */
	public Heap(Comparator comp, int maxSize)
	{
		this.fComparator = comp;
		fHeap = new Object[maxSize];
	}

	/**
	 * Gets the number of heap elements.
	 */
	public int size()
	{
		return fSize;
	}

	/**
	 * Gets heap element at index position.
	 * @param index the index position in the heap.
	 */
	public Object get(int index)
	{
		// The caller's index 0 maps to the root at array index 1. Entries come in array order, not
		// sorted order.
		return fHeap[index+1];
	}    
	    
	/**
	 * Clear the heap array.
	 */
	public void clear()
	{
		// The array and its references are kept. Only the count is reset.
		fSize = 0;
	}
	
	/**
	 * Add element to heap.
	 */
	public void enqueue(Object x)
	{
		int i;
			
		// size is raised first so that it names the new slot. Growing when it reaches length keeps
		// that slot inside the array.
		fSize++;
		if (fSize >= fHeap.length)
		{
			growTo(fSize * 2);
		}
		if (fSize <= 1)
		{
			i = 1;
		}
		else
		{
			// Parents that compare below x move down a level. The root therefore holds the element
			// the comparator ranks highest.
			for (i = fSize; 
				 (i>1) && (fComparator.compare(fHeap[i/2], x)<0); 
				 i /= 2)
			{
				fHeap[i] = fHeap[i/2];
			}
		}
		fHeap[i] = x;
	}

	/**
	 * Return and remove first element in heap.
	 */
	public Object dequeue()
	{
		Object firstElement;
		
		// An empty heap logs an error and returns null instead of throwing.
		if (fSize == 0)
		{
			Msg.err("ArrayHeap.dequeue(): size==0");
			return null;
		}
		firstElement = fHeap[1];
		// The last element moves to the root, and the heap shrinks before moveDown, which then
		// ignores the old last slot.
		fHeap[1] = fHeap[fSize--];
		moveDown(1);
	  	return firstElement;
	}
	
	/**
	 * Sort data items in tuple depending on relation operator.
	 * @param i index of item to be sorted in tuple
	 */
	private void moveDown(int i)
	{
		// Despite its name, smallerChild is the child the comparator ranks higher. Swapping with
		// it restores the order below i.
		int leftChild = 2*i;
		if (leftChild <= fSize)
		{
			int rightChild = 2*i+1;
			int smallerChild = leftChild;
			if (rightChild <= fSize)
			{
				// compare depending on relation
				if (fComparator.compare(fHeap[rightChild], fHeap[leftChild]) > 0)
					smallerChild = rightChild;
			}
			if (fComparator.compare(fHeap[i], fHeap[smallerChild]) < 0)
			{
				Object tmp = fHeap[i];
				fHeap[i] = fHeap[smallerChild];
				fHeap[smallerChild] = tmp;
				moveDown(smallerChild);
			}
		}
	}
	    

	/**
	 * Enlarge heap array to new size.
	 * @param newSize new size of heap array
	 */
	private void growTo(int newSize)
	{
		Object[] newHeap = new Object[newSize];
		// The whole old array is copied, including slot 0.
		System.arraycopy(fHeap, 0, newHeap, 0, fHeap.length);
		fHeap = newHeap;
	}

	/**
	 * Main method that calls test method.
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
	   IHeap heap = new Heap(new IntegerComparator(), 20);
	   // 100 values into an initial size of 20 force the array to double several times.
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
	   // The count is fixed up front because dequeue shrinks size().
	   for (int i=0; i<hsize; i++)
	   {
		   int i0 = ((Integer) heap.dequeue()).intValue();
		   buf.append(Sprint.f(" %4d").a(i0).end());
		   if ((i%10) == 9) buf.append("\n"); 
	   }
	   System.err.println(buf.toString());
	}
}

package sf.blacksun.util.struct;

/**
 * Interface for heaps.
 * There are two possibilities for a heap implementation:
 * <ol>
 *   <li>ArrayHeap: used if size is known (suitable for arrays).
 *   <li>LinkedHeap: used if size is unknown (suitable for lists).
 * </ol>
 * The use depends on demands of the caller, discusion of both implementations
 * see: Aho/Hopcroft/Ullman: Data Structures and Algorithms
 * 
 */

public interface IComparableHeap
{
	/**
	 * Add element to heap.
	 */
	public void enqueue(Comparable x);

	/**
	 * Returns and removes first element in heap.
	 */
	public Comparable dequeue();

	/**
	 * Gets size of heap elements.
	 */
	public int size();
	
	/**
	 * Get heap element at index position.
	 * Floor heap is index position 0.
	 * @param index the index position in the heap.
	 */
	public Comparable get(int index);
}

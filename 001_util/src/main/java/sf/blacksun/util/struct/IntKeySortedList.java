package sf.blacksun.util.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorted list with integer keys implemented using simple int array.
 * Keys are sorted using a simple sorted list.
 * Values can be any objects. Order of values is determined by key.
 */
public class IntKeySortedList
{
	private static final int CAPACITY = 8;

	/** list of keys */
	IntList keys;

	/** list of values (associated with index order of keys) */
	List values; 

	/** Constructs an empty list with default capacity. */
	public IntKeySortedList()
	{
		this(CAPACITY);
	}

	/** Constructs an empty list with the given capacity. */
	public IntKeySortedList(int capacity)
	{
		keys = new IntList(capacity);
		values = new ArrayList(capacity);
	}

	/*** Gets size of this list.
	 */
	public int size()
	{
		// The key list's size also stands for the value list's size, since the two always change
		// together.
		return keys.size;
	}

	/*** Get array of keys.
	 * @return an integer array of keys
	 */
	public int[] keys()
	{
		return keys.toArray();
	}

	/*** Get array of values.
	 * @return an array of values
	 */
	public Object[] values()
	{
		return values.toArray();
	}

	/*** Return true if specified key is contained in this list.
	 * @param key the key to look for
	 * @return true, if specified key is contained
	 */
	public boolean contains(int key)
	{
		// The binary search relies on keys staying in ascending order, which add maintains.
		return (keys.binarySearch(key) >= 0);
	}

	/*** Add <code>value</code> as specified <code>key</code> to this list.
	 */
	public void add(int key, Object value)
	{
		// Duplicate keys are accepted and kept. Inserting into both lists at the same index keeps
		// each value aligned with its key.
		int index = keys.insertionIndex(key);
		keys.insert(index, key);
		values.add(index, value);
	}

	/*** Get value for specified key.
	 * @param key the key the value belongs to
	 * @return the value for specified key; <code>null</code> if key not found
	 */
	public Object get(int key)
	{
		int index = keys.binarySearch(key);
		// A null result means either that the key is absent or that null was stored.
		if ( index >= 0) return values.get(index);
		return null;
	}

	/*** Remove specified <code>key</code> from this list.
	 * @throws IndexOutOfBoundsException if key is not contained
	 */
	public Object remove(int key) // returns removed value
	{
		// With duplicate keys, the entry found is whichever one the search lands on.
		int index = keys.binarySearch(key);
		if ( index >= 0)
		{
			keys.remove(index);
			// The same index is removed from both lists so that keys and values stay paired.
			return values.remove(index);
		}
		else throw new IndexOutOfBoundsException("key="+key);
	}
}

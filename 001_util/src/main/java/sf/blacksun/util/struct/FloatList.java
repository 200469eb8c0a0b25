package sf.blacksun.util.struct;

import java.util.Arrays;

import sf.blacksun.util.Msg;
import sf.blacksun.util.Sprint;

/**
 * List of primitive floats backed by a growable array.
 * Values of type double are cast to float when added.
 */
public class FloatList
{
	/*
	 *                         LOCAL DEFINITIONS
	 *
	 **************************************************************************/
	 
	 /** default length size of a FloatList */
	public static final int CAPACITY = 4;
	
	/*
	 *                         MEMBER DECLARATION
	 *
	 **************************************************************************/
	 
	/** internal representation of this FloatList */
	private float[] list;
	
	/** length of internal list */
	private int capacity;
	
	/** logical size of this FloatList */
	private int size;
	
	/*
	 *                         CONSTRUCTORS
	 *
	 **************************************************************************/
	 
	/**
	 * Constructs an empty List of floats.
	 */
	public FloatList()
	{
		this.capacity = CAPACITY;
		this.size = 0;
		this.list = new float[capacity];
	}
	
	/**
	 * Constructs an empty List of floats.
	 * @param newCapacity capacity of this list
	 */
	public FloatList(int newCapacity)
	{
		// size keeps its default of 0.
		this.capacity = newCapacity;
		this.list = new float[this.capacity];
	}
	
	/*
	 *                         PUBLIC METHODS
	 *
	 **************************************************************************/
	 
	/**
	 * Adds float to list.
	 * @param i float to add
	 */
	public void add(float i)
	{
		// The array grows first when it is full, so a list made with capacity 0 takes values too.
		if ( size == capacity)
		{
			expand();
		}
		list[size++] = i;
	}

	/**
	 * Adds double to list (cast to float).
	 */
	public void add(double i)
	{
		if ( size == capacity)
		{
			expand();
		}
		list[size++] = (float) i;
	}

	/**
	 * Set float at index.
	 * @see #get(int)
	 */
	public void set(int index, float i) throws IndexOutOfBoundsException
	{
		// Only the upper bound is checked against the logical size. get performs no such check.
		if (index >= size) throw new IndexOutOfBoundsException();
		list[index]  = i;
	}

	/**
	 * Gets i-th float in list.
	 * @param i index of element to get (starting with 0)
	 */
	public float get(int i)
	{
		// Only the array bounds are enforced. An index between size and capacity returns a stale
		// or zero value.
		return list[i];
	}
	
	/**
	 * Removes float at given index, decrements size, and reorders list.
	 * @param i index to remove (0..length-1)
	 */
	public void remove(int i)
	{
		// Elements after i shift left by one. For example, [a,b,c,d] with remove(1) becomes
		// [a,c,d].
		size--;
		for (int j=i; j<size; j ++)
		{
			list[j] = list[j+1];
		}
	}
	
	/**
	 * Return size of this list.
	 */
	public int size()
	{
		return size;
	}
	
	/**
	 * Gets the float array of this List.
	 */
	public float[] toArray()
	{
		float[] result = new float[size];
		System.arraycopy(list,0,result,0,size);
		return result;
	}
	
	/**
	 * Packs this list to size.
	 */
	public void pack()
	{
		// Afterwards the array length equals size.
		float[] newList = new float[size];
		System.arraycopy(list,0,newList,0,size);
		list = newList;
		capacity = size;
	}

	/**
	 * Clears this list.
	 */
	public void clear()
	{
		// The array and its old values are kept. Only the logical size is reset.
		size = 0;
	}

	/**
	 * Gets this list formatted as string.
	 * @param fmt Sprint format string for one item
	 */
	public String toString(String fmt)
	{
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<size; i++)
		{
			buf.append(Sprint.f(fmt).a(list[i]).end());
			if ( (i%8) == 7) buf.append("\n");
		}
		// A line break follows every 8 items. A trailing partial line is also closed.
		if ( (size%8) != 0) buf.append("\n");
		return buf.toString();
	}

	/**
	 * Returns a float value in the List from end of List specified by position.
	 * @param pos position from the end of the list
	 */
	public float getLast(int pos)
	{
		// pos 1 is the last element and pos 2 the one before it.
		return list[size-pos];
	}

	/**
	 * Returns a float value in the List from end of List specified by position.
	 * It will be decrement size.
	 * @param pos position from the end of the list
	 */
	public float removeLast(int pos)
	{
		// This drops pos elements and returns the first one dropped. For example, with size 5,
		// removeLast(2) returns element 3 and leaves size 3.
		size -= pos;
		return list[size];
	}

	/**
	 * Returns last float value.
	 * @return last float value
	 */
	public float getLast()
	{
		return list[size-1];
	}

	/**
	 * Returns last float value and decrement size.
	 * @return last float value
	 */
	public float removeLast()
	{
		return list[--size];
	}

	/**
	 * Decrement size.
	 * @param step number of elements
	 */
	public void decreaseLength(int step)
	{
		// A step larger than size is rejected, so size never goes negative.
		if (step > size) throw new IndexOutOfBoundsException();
		size -= step;
	}

	/**
	 * Sorts the elements of this list in ascending order.
	 */
	public void sort()
	{
		// Only the range [0, size) is sorted. Stale slots beyond it are left alone.
		Arrays.sort(list, 0,  size);
	}

	/**
	 * Returns the index of the specified key in list.
	 * The list must be sorted in ascending order prior to making this call.
	 */
	public int binarySearch(int key)
	{
		return Msg.binarySearch(list, 0, size, key);
	}

	/**
	 * Returns insertion point for specified key in sorted
	 * order at list.
	 */
	public int insertionIndex(int key)
	{
		return Msg.insertionIndex(list, 0, size, key);
	}

	/**
	 * Expand memory of this FloatList.
	 */
	private void expand()
	{
		// Capacity grows to 3/2 plus 1: 4 becomes 7, then 11, then 17.
		capacity = capacity*3/2 + 1;
		float[] newList = new float[capacity];
		System.arraycopy(list,0,newList,0,size);
		list = newList;
	}

	/*
	 *                         TEST
	 *
	 **************************************************************************/
	 
	/**
	 * Simple test for FloatList.
	 */
	public static void main(String[] args)
	{
		FloatList fl = new FloatList();
		fl.add(100.12f);
		fl.add(200.2f);
		fl.add(300.3);
		fl.add(400.4);
		fl.add(5.5);
		fl.add(6.6f);
		fl.add(7.35f);
		// Index 2 holds 300.3, which is removed.
		fl.remove(2);
		System.out.println("### 1");
		for (int i=0; i<fl.size(); i++)
		{
			System.out.println((fl.get(i))+"");
		}
		try
		{
			// 18 is at least size, so set throws.
			fl.set(18,18.1f);
		}
		catch (Exception e)
		{
			System.out.println("OK: Out of bound as expected.");
		}
		fl.pack();
		float[] array = fl.toArray();
		System.out.println("### 2");
		for (int i=0; i<array.length; i++)
		{
			System.out.println(array[i]);
		}
	}
}

package sf.blacksun.util.struct;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Map implementation for integer keys extend standard Java HashMap.
 * The used key is an integer wrapped by standard Java Integer object.
 * The base methods get(), put() and remove() are wrapped by methods with int key.
 */
public class IntKeyHashMap extends HashMap
{
	/** if true a more expensive control is enabled */
	private static final boolean CHECK = true;

	/**
	 * Constructs an empty IntKeyHashMap.
	 */
	public IntKeyHashMap()
	{
		// 13 is only an initial capacity hint. HashMap still resizes as entries are added.
		super(13);
	}

	/**
	 * Constructs an empty IntKeyHashMap.
	 * @param capacity initial capacity for map;
	 *     if capacity is number of keys (256) then initial capacity
	 *     should be chosen as a prime number greater than capacity*3/4
	 *     (for example 331L for capacity=256).
	 */
	public IntKeyHashMap(int capacity)
	{
		super(capacity);
	}

	/**
	 * Gets keys of this map.
	 * If keys are not integer wrapped by Integer an exception is thrown.
	 * @return an integer array with keys of this map
	 */
	public int[] keys()
	{
		// The array is sized before iteration, so the map must not change while keys are read.
		int[] keys = new int[size()];
		int i = 0;
		for (Iterator it = keySet().iterator(); it.hasNext(); )
		{
			// The order follows HashMap iteration and is not sorted. Any key stored through the
			// inherited put(Object, Object) that is not an Integer causes a ClassCastException
			// here.
			keys[i++] = ((Integer)it.next()).intValue();
		}
		return keys;
	}

	/**
	 * Let <i>k</i>=<tt>key</tt>,
	 * returns <tt>true</tt> if this map contains a mapping for the specified key.
	 * @see HashMap#containsKey(Object)
	 */
    public boolean containsKey(int key)
    {
		// The boxed Integer compares by value, so it matches keys stored by put(int, Object).
		return super.containsKey(new Integer(key));
	}

	/**
	 * Let <i>k</i>=<tt>key</tt>,
	 * returns the value to which the specified key is mapped in this
	 * hash map, or <tt>null</tt>.
	 * @see HashMap#get(Object)
	 */
	public Object get(int key)
	{
		return super.get(new Integer(key));
	}

	/**
	 * Puts value to map using a key wrapped by int.
	 * @param key wrapped by int
	 * @return old value at position key
	 */
	public Object put(int key, Object value)
	{
		// Returns the previous value for this key, or null if the key was absent.
		return super.put(new Integer(key),value);
	}

	/**
	 * Removes data from this map.
	 * @param key wrapped by int
	 * @return old value at position key (or null if none)
	 */
	public Object remove(int key)
	{
		return super.remove(new Integer(key));
	}

	/*
	 *                  MAIN METHODS
	 *
	 **************************************************************************/
	 
	/*** Main method.
	 * @param args command line
	 */
	public static void main(String[] args)
	{
		test();
	}

	/*** Test method for main.
	 */
	private static void test()
	{
		// initialize test data
		IntKeyHashMap map = new IntKeyHashMap();
		int[] keys = new int[]{0,1,10,5,7,8,11,100,132,999,1001,200,222};
		for (int i=0; i<keys.length; i++)
		{
			int key = keys[i];
			map.put(key,key+"");
		}
		// This overwrites the value for key 11. The check below skips 11 for that reason.
		map.put(11,"11 should be changed");
		int[] ret = map.keys();
		for (int i=0; i<ret.length; i++)
		{
			int key = ret[i];
			System.err.println("i="+i+": "+key+"->"+map.get(key));
			if ( key != 11)
			{
				if ( !map.get(key).equals(key+"")) System.err.println("Error");
			}
		}
		// -1 was never added and 0 was, so each line prints only on a mismatch.
		if ( map.containsKey(-1)) System.err.println("Error: map.containsKey(-1)");
		if ( !map.containsKey(0)) System.err.println("Error: !map.containsKey(0)");
	}
}

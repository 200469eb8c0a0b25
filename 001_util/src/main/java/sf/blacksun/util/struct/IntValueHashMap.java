/*
 * Stores int values boxed as Integer in a raw HashMap and reads them back as plain ints, returning
 * -1 when the key is absent or when there was no previous value. put(key, int) and getInt cast
 * stored values to Integer, so entries added through the inherited put must also be Integers.
 * intValues copies all values into an int array in the map's iteration order.
 */
package sf.blacksun.util.struct;

import java.util.HashMap;
import java.util.Iterator;

/**
HashMap with Integer values and
getInt(key) method for quick access
to the value as an int.
*/
public class IntValueHashMap extends HashMap
{
    private final static String  NAME  = "IntValueHashMap";
    private final static boolean CHECK  = true;

	public IntValueHashMap() {
		super( 13 );
	}

	public IntValueHashMap( int n ) {
		super( n );
	}

	public int getInt(Object key)
	{
		Integer i = (Integer)super.get( key );
		return i != null ? i.intValue() : -1;
	}

	public int put(Object key, int i)
	{
		Integer n = (Integer)super.put( key, new Integer(i) );
		return n != null ? n.intValue() : -1;
	}

	public int[] intValues()
	{
		int[] a = new int[size()];
		int i = 0;
		Iterator n = values().iterator();
		while( n.hasNext() ) {
			a[i++] = ((Integer)n.next()).intValue();
		}
		return a;
	}

	// test code
	public static void main( String[] args )
	{
		test();
	}

	private static void test()
	{
		IntValueHashMap m = new IntValueHashMap();
		int[] a1 = { 1, 2, 10, 100, 101, 200, 33, 5, 8, 20, 30 };
		for( int i=0; i<a1.length; i++ )
			 m.put( ""+a1[i], a1[i] );
		int[] a2 = { 2, 3, 15, 10, 33 };
		for( int i=0; i<a2.length; i++ )
			 m.put( "a"+a2[i], a2[i] );
		System.out.println( "### toString():\n"+m.toString() );
		System.out.println( "### keySet():\n"+m.keySet() );
	}
}

/*
 * Fills an IntKeySortedList with 100 random keys from 0 to 49, each mapped to its decimal string.
 * It then checks that keys() comes back ascending and matches a sorted copy of the input, and that
 * get returns the right string for every key. main reads a verbose and a nocheck flag before
 * running the class under the JUnit text runner.
 */
package sf.blacksun.util.struct;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import sf.blacksun.util.Msg;

/**
 * Test case for IntKeySortedList.
 */
public class IntKeySortedList_JUnit01 extends TestCase
{
	private static final String NAME = "IntKeySortedList_JUnit01";
	private static final boolean DEBUG = false;
	private static boolean VERBOSE = true;
	private static boolean CHECK = true;

	/**
	 * Constructs a test case with the given name.
	 */
	public IntKeySortedList_JUnit01(String name)
	{
		super(name);
		if ( VERBOSE) System.err.println("### "+NAME);
	}

	public void test01()
	{
		if ( VERBOSE) System.err.println("### test01");
		// initialize data
		int[] testData = new int[100];
		for (int i=0; i<testData.length; i++)
		{
			// There are 100 draws from only 50 values, so duplicate keys always occur and
			// insertion next to equal keys is exercised.
			testData[i] = (int)(50*Math.random());
		}
		IntKeySortedList list = new IntKeySortedList();
		// fill data
		for (int i=0; i<testData.length; i++)
		{
			list.add(testData[i], testData[i]+"");
		}
		// read data
		int[] keys = list.keys();
		if ( VERBOSE)
		{
			for (int i=0; i<keys.length; i++)
			{
				System.err.println("# key="+keys[i]+", value="+list.get(keys[i]));
			}
		}
		// add inserts even when the key is already present, so the size is the full 100, not the
		// count of distinct keys.
		assertEquals("Size expected="+testData.length+", actual="+list.size(),testData.length,list.size());
		// Sorting the input after the fill gives the expected order, compared index by index
		// against keys().
		Arrays.sort(testData);
		for (int i=0; i<testData.length; i++)
		{
			assertEquals("index="+i+", expected="+testData[i]+", actual="+keys[i],testData[i],keys[i]);
			// For a duplicate key, binarySearch may land on any of its equal positions. Each of
			// those holds the same string, so the check passes either way.
			assertEquals("index="+i+", expected="+testData[i]+", actual="+list.get(keys[i]),testData[i]+"",list.get(keys[i]));
		}
		// testData is sorted by now, so index 10 holds the eleventh smallest key, which must still
		// be found.
		assertEquals("remove: expected="+testData[10]+", actual="+list.get(testData[10]),testData[10]+"",list.get(testData[10]));
	}

	/*** Main method for tests.
	 * @param args command line parameters
	 */
	public static void main(String[] args)
	{
		// get command line parameters
		Map param = new HashMap();
		Msg.getArgs(param,NAME,args,"- verbose=v nocheck=c");
		if ( param.get("verbose") != null)
		{
			VERBOSE = true;
		}
		if ( param.get("nocheck") != null) CHECK = false;

		// run the test suite
		{
			TestRunner.run(new TestSuite(testClass != null ? testClass : (testClass = classForName("sf.blacksun.util.struct.IntKeySortedList_JUnit01"))));
		}
	}
	
	static Class testClass;
	static Class classForName(String className) 
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


}

/*
 * Exercises IntKeyHashMap through its int-key put, get, remove and keys methods, printing every
 * result to standard error. test01 makes no assertions, so the output has to be read by eye. main
 * turns the command-line flags into VERBOSE and CHECK before handing the class to the JUnit text
 * runner.
 */
package sf.blacksun.util.struct;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;

/**
 * Test case for IntKeyHashMap.
 */
public class IntKeyHashMap_Test01 extends TestCase
{
	private static final String NAME = "IntKeyHashMap_Test01";
	private static final boolean DEBUG = false;
	private static boolean VERBOSE = false;
	private static boolean CHECK = true;

	/**
	 * Constructs a test case with the given name.
	 */
	public IntKeyHashMap_Test01(String name)
	{
		super(name);
		if ( VERBOSE) System.err.println("### "+NAME);
	}

	public void test01()
	{
	 	// Twenty distinct keys go into a map built with an initial capacity of 10, so filling it
	 	// also exercises growth of the underlying HashMap.
	 	IntKeyHashMap map = new IntKeyHashMap(10);
	 	int[] testData = new int[]{1,2,300,301,5,6,9,3,11,12,0,13,14,15,16,17,100,101,200,201};
	 	System.err.println("### Put/get test:");
	 	for (int i = 0; i < testData.length; i++)
		{
			map.put(testData[i],testData[i]+"");
		}
	 	for (int i = 0; i < testData.length; i++)
		{
	 		System.err.println(" key="+testData[i]+", value="+map.get(testData[i]));
		}
	 	System.err.println("# 0..10:");
	 	// Keys 4, 7 and 8 in this range were never put, so get prints null for them.
	 	for (int i=0; i<10; i++)
		{
	 		System.err.println(" key="+i+", value="+map.get(i));
		}

	 	System.err.println("### remove/keys test:");
	 	System.err.println("# size="+map.size());

	 	int removed = 0;
	 	for (int i=0; i<10; i++)
		{
	 		// pos falls in 0..19, and the same index can be drawn twice. The second remove of a
	 		// key returns null, so removed can end below 10.
	 		int pos = (int)(Math.random()*testData.length);
	 		String val = (String)map.remove(testData[pos]);
	 		if ( val != null) removed++;
	 		System.err.println("removed: key="+testData[pos]+", value="+val);
		}
	 	System.err.println("# removed="+removed);

	 	int[] keys = map.keys();
	 	System.err.println("# size="+map.size());
	 	for (int i = 0; i < keys.length; i++)
	 	{
	 		System.err.println("key="+keys[i]+", value="+map.get(keys[i]));
		}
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
			Debug.enable("verbose");
			VERBOSE = true;
		}
		if ( param.get("nocheck") != null) CHECK = false;

		// run the test suite
		{
			// testClass is null on the first run, so the class is looked up by name and cached in
			// it.
			TestRunner.run(new TestSuite(testClass != null ? testClass : (testClass = classForName("sf.blacksun.util.struct.IntKeyHashMap_Test01"))));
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
			// This turns the checked ClassNotFoundException into an Error, so main needs no throws
			// clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


}

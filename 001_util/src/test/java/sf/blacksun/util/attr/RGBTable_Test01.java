/*
 * JUnit test checking that RGBTable lookups round-trip: a color value turned into a name by
 * getName must come back as the same value from getRGB. It samples random entries of RGBTable.RGB
 * many times under a StopWatch, then checks some fixed values and name aliases. The main method
 * reads command-line flags before running the suite in the text runner. The verbose flag also
 * turns on the timing output.
 */
package sf.blacksun.util.attr;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;
import sf.blacksun.util.StopWatch;

public class RGBTable_Test01 extends TestCase
{
	private final static String NAME = "RGBTable_Test01";
	private final static boolean DEBUG = false;
	private static boolean VERBOSE = false;
	private static boolean CHECK = true;
	
	public RGBTable_Test01(String name) {
		super(name);
	}
	
	public void test01() {
		final int[] rgbs = RGBTable.RGB;
		
		StopWatch sw = new StopWatch().start();
		
		final int loops = 500000;
		
		for (int a = 0; a < loops; a++) {
			// Math.random() lies in [0, 1), so the index stays within 0 to length - 1.
			int i = (int) (Math.random() * rgbs.length);
			assertEquals(rgbs[i], RGBTable.getRGB(RGBTable.getName(rgbs[i])));
		}
		
		// Testing duplicates
		assertEquals(0x000000, RGBTable.getRGB(RGBTable.getName(0x000000)));
		assertEquals(0x7f7f7f, RGBTable.getRGB(RGBTable.getName(0x7f7f7f)));
		assertEquals(0xffffff, RGBTable.getRGB(RGBTable.getName(0xffffff)));
		
		// Two spellings, or a numbered variant, of one color must map to the same value.
		assertEquals(RGBTable.getRGB("grey"), RGBTable.getRGB("gray"));
		assertEquals(RGBTable.getRGB("yellow1"), RGBTable.getRGB("yellow"));
		
		sw.stop();
		
		if (VERBOSE) {
			Msg.printLineStat("test01", loops, sw);
		}
	}

	public static void main(String[] args) {
		Map args_map = new HashMap();
		
		Msg.getArgs(args_map, NAME,
			args,
			"- verbose=v nocheck=c"
		);
		
		if (args_map.get("verbose") != null) {
			Debug.enable("verbose");
			VERBOSE = true;
		}
		
		if (args_map.get("nocheck") != null) {
			CHECK = false;
		}
		
		TestSuite suite = new TestSuite(testClass == null ? (testClass = classForName("sf.blacksun.util.attr.RGBTable_Test01")) : testClass);
		TestRunner.run(suite);
	}
	
	static Class testClass;
	
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}

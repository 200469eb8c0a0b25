/*
 * Checks option parsing, the Sprint formatter and its lenient cases, StopWatch text, DateTime
 * parsing, and that PseudoRandom repeats a shuffle for the same table id.
 */
package sf.blacksun.util;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Options, printf-like formatting, timing and the seeded permutation.
 */
public class UtilTest extends TestCase
{
	public void testGetArgs() {
		Map opt = new HashMap();
		// The test expects -v to set verbose, -seed to take the next argument, and the rest to
		// come back as file names.
		String[] files = Msg.getArgs(opt, "Dot", new String[] { "-v", "-seed", "5", "file.dot" }, " verbose=v seed:");
		assertNotNull(opt.get("verbose"));
		assertEquals("5", opt.get("seed"));
		assertEquals(1, files.length);
		assertEquals("file.dot", files[0]);
	}
	
	public void testSprint() {
		assertEquals("9:05 2001-1", Sprint.f("%d:%02d %04d-%d").a(9).a(5).a(2001).a(1).end());
		assertEquals("0xff8000", Sprint.f("0x%02x%02x%02x").a(255).a(128).a(0).end());
		assertEquals("1.00,2.00,3.46,4.00", Sprint.f("%.2f,%.2f,%.2f,%.2f").a(1.0).a(2.0).a(3.456).a(4.0).end());
		// The 'f' after each %.1f is not part of the conversion and is copied as text.
		assertEquals("1.5f,2.0f", Sprint.f("%.1ff,%.1ff").a(1.5).a(2.0).end());
		// Lenient where java.util.Formatter throws: '-' without width, a float for %d, a stray '%'.
		assertEquals("1.250 (sec)", Sprint.f("%-.3f (sec)").a(1.25f).end());
		assertEquals("  12 iter/sec", Sprint.f("%4d iter/sec").a(12.9f).end());
		// After %d, "% o" reads ' ' as a flag and stops at 'o', which is no conversion, so the '%'
		// is copied; %q is copied the same way.
		assertEquals("50% of a x%q(done)", Sprint.f("%d% of %s%q(%s)").a(50).a("a x").a("done").end());
		assertEquals("# Time used: =     2.50", Sprint.f("# Time used: = %8.2f", 2.5));
		assertEquals("  1  2 \n", Sprint.array(" ", "%2d ", new int[] { 1, 2 }));
		assertTrue(new StopWatch().toString().endsWith(" (sec)"));
	}
	
	public void testDateTime() {
		DateTime d = DateTime.getInstance("1950-06-15 12:30 AM");
		assertEquals(1950, d.getYear());
		assertEquals(0, d.getHour());
		assertEquals(2005, DateTime.getInstance("05-01-02").getYear());
	}
	
	public void testPseudoRandom() {
		Object[] a = { "a", "b", "c", "d", "e", null, null };
		Object[] b = a.clone();
		// Two generators on table 7 give the same permutation, and slots 5 and 6, past n, stay
		// untouched.
		new PseudoRandom(PseudoRandom.getTableID(7)).permutate(a, 5);
		new PseudoRandom(PseudoRandom.getTableID(7)).permutate(b, 5);
		assertTrue(java.util.Arrays.equals(a, b));
		assertNull(a[5]);
		assertNull(a[6]);
		assertTrue(PseudoRandom.getTableID(123456789) >= 0);
	}
}

/*
 * Exercises the circular Queue under JUnit: add/remove, push/pop and shift/unshift round trips on
 * queues whose head starts mid-array or at an edge, so both wrap-around and grow() run, followed
 * by find, indexOf and setLength. Separate tests check that heaps refill after being emptied, and
 * that an empty queue pops null and an empty array goes through doubleSort. main reads flags that
 * can turn on verbose tracing, then runs the suite.
 */
package sf.blacksun.util.struct;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;

public class Queue_Test01 extends TestCase {

	private static final String NAME = "Queue_Test01";
	private static final boolean DEBUG = false;
	private static boolean VERBOSE = DEBUG;
	// true --> prints expected and actual values to stderr
	private static boolean CHECK = true;

	public Queue_Test01(String name) {
		super(name);
	}

	public void test01() {
		int[] ar = new int[20];
		for (int i = 0; i < ar.length; i++) {
			ar[i] = (int) (Math.random() * 1000);
		}
		System.err.println("### add/remove test:");
		// Head and tail start at slot 10 of 25, so 20 adds wrap past the array end without needing
		// to grow.
		checkAddRemove(new Queue(25, 10), ar);
		// Only 15 slots starting from slot 10, so the adds wrap first and then force grow() while
		// the contents are split across the array end.
		checkAddRemove(new Queue(15, 10), ar);
		System.err.println("### push/pop test:");
		checkPushPop(new Queue(25, 10), ar);
		// Starting at slot 0 with 15 slots, the 20 pushes grow the array without wrapping.
		checkPushPop(new Queue(15, 0), ar);
		System.err.println("### shift/unshift test:");
		checkShiftUnshift(new Queue(25, 10), ar);
		// From slot 14 the unshifts drive head down past 0; the 15th unshift wraps onto the tail
		// and forces grow().
		checkShiftUnshift(new Queue(15, 14), ar);
		System.err.println("### find, indexOf test:");
		// A one-slot queue must grow on its first add, so seven adds run grow() several times;
		// head stays at 0, so indexOf's array index is the value minus one.
		Queue q = new Queue(1, 0);
		initQueue(q, new int[] { 1, 2, 3, 4, 5, 6, 7 });
		Assert.assertEquals("i=3", 3, ((Integer) q.find(new Integer(3))).intValue());
		Assert.assertEquals("i=3", 2, q.indexOf(new Integer(3)));
		Assert.assertEquals("i=7", 7, ((Integer) q.find(new Integer(7))).intValue());
		Assert.assertEquals("i=7", 6, q.indexOf(new Integer(7)));
		System.err.println("### setLength:");
		q = new Queue(1, 0);
		initQueue(q, new int[] { 1, 2, 3, 4, 5 });
		// Moves the tail to logical index 1, leaving only the value 1, so peek(1) must throw and
		// peekTail(1) maps to the same slot as peek(0).
		q.setLength(1);
		boolean sawException = false;
		try { q.peek(1); } catch(Exception e) { sawException = true; }
		Assert.assertTrue(sawException);
		Assert.assertEquals("head", 1, ((Integer) q.peek(0)).intValue());
		Assert.assertEquals("peekTail()==peek()", q.peek(0), q.peekTail(1));
	}

	/** Both heaps grow from an empty array: after clear() and when made with size 0. */
	public void testHeapFromEmpty() {
		ComparableHeap ch = new ComparableHeap();
		ch.enqueue("a");
		ch.clear();
		ch.enqueue("b");
		ch.enqueue("c");
		// Both heaps are expected to dequeue the larger value first.
		Assert.assertEquals("c", ch.dequeue());
		Assert.assertEquals("b", ch.dequeue());
		Heap h = new Heap(new IntegerComparator(), 0);
		h.enqueue(new Integer(1));
		h.enqueue(new Integer(2));
		Assert.assertEquals(new Integer(2), h.dequeue());
		Assert.assertEquals(new Integer(1), h.dequeue());
	}

	/** An empty queue pops null and stays empty; an empty array sorts. */
	public void testEmpty() {
		Queue q = new Queue();
		Assert.assertNull(q.pop());
		Assert.assertEquals(0, q.size());
		StructUtil.doubleSort(new Object[0], new IntegerComparator(), new IntegerComparator());
	}

	void initQueue(Queue q, int[] ar) {
		for (int i = 0; i < ar.length; i++) {
			q.add(new Integer(ar[i]));
		}
	}

	void checkAddRemove(Queue q, int[] ar) {
		int i, k;

		for (i = 0; i < ar.length; i++) {
			q.add(new Integer(ar[i]));
			// After i+1 adds, logical index i is the element just added.
			k = ((Integer) q.peek(i)).intValue();
			Assert.assertEquals("i=" + i, ar[i], k);
		}
		for (i = 0; i < ar.length; i++) {
			k = ((Integer) q.remove()).intValue();
			if (VERBOSE)
				System.err.println("i=" + i + ", expected=" + ar[i] + ", actual=" + k);
			Assert.assertEquals("i=" + i, ar[i], k);
		}
	}

	void checkPushPop(Queue q, int[] ar) {
		int i, k;

		for (i = 0; i < ar.length; i++) {
			q.push(new Integer(ar[i]));
			k = ((Integer) q.peek(i)).intValue();
			Assert.assertEquals("i=" + i, ar[i], k);
		}
		for (i = 0; i < ar.length; i++) {
			k = ((Integer) q.pop()).intValue();
			if (VERBOSE)
				System.err.println("i=" + i + ", expected=" + ar[ar.length - 1 - i] + ", actual=" + k);
			// pop takes from the tail, so the values come back in reverse order.
			Assert.assertEquals("i=" + i, ar[ar.length - 1 - i], k);
		}
	}

	void checkShiftUnshift(Queue q, int[] ar) {
		int i, k;

		for (i = 0; i < ar.length; i++) {
			q.unshift(new Integer(ar[i]));
			// After i+1 unshifts the size is i+1, so peekTail(i+1) resolves to logical index 0,
			// the element just put at the head.
			k = ((Integer) q.peekTail(i + 1)).intValue();
			Assert.assertEquals("i=" + i, ar[i], k);
		}
		for (i = 0; i < ar.length; i++) {
			k = ((Integer) q.shift()).intValue();
			if (VERBOSE)
				System.err.println("i=" + i + ", expected=" + ar[ar.length - 1 - i] + ", actual=" + k);
			// Each unshift put its value in front, so shift returns the values last-in, first-out.
			Assert.assertEquals("i=" + i, ar[ar.length - 1 - i], k);
		}
	}

	public static void main(String[] args) {
		Map m = new HashMap();
		Msg.getArgs(m, NAME, args, "- verbose=v nocheck=c");
		// Any non-null entry for a flag counts as set.
		if (m.get("verbose") != null) { Debug.enable("verbose"); VERBOSE = true; }
		if (m.get("nocheck") != null) { CHECK = false; }
		// The class is loaded by name once and cached in testClass for later runs.
		TestRunner.run(new TestSuite(testClass == null ? testClass = classForName("sf.blacksun.util.struct.Queue_Test01") : testClass));
	}

	// cached test class, loaded on first use
	static Class testClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// A missing class is rethrown as an Error, so callers need not catch a checked
			// exception.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}

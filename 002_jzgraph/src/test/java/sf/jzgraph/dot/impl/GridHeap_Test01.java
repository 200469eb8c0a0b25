/*
 * Runs JUnit tests of GridHeap on 100 random costs from 0 to 99. test1 breaks the heap order on
 * purpose and checks the slot that sanityCheck() reports. test2 checks that dequeue() returns the
 * costs in ascending order. test3 changes costs in place, requeue()s them, and checks the order.
 * testEnqueueAgain checks that removed items can be enqueued again. main() sets the shared static
 * VERBOSE and CHECK flags from the command line before it runs the suite.
 */
package sf.jzgraph.dot.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;
import sf.blacksun.util.Sprint;
import sf.blacksun.util.struct.FloatList;

//=========================================================================
public class GridHeap_Test01 extends TestCase
{
    //-------------------------------------------------------------------------
    // STATIC VARS
    //-------------------------------------------------------------------------
    private static boolean VERBOSE = false;
    /**
     * When false, the order checks in test1, test2 and test3 do not fail the test;
     * testEnqueueAgain asserts either way.
     */
    private static boolean CHECK = true;
    /**
     * Filled by Msg.getArgs() and then read by the option names "verbose" and "nocheck".
     */
    private static Map opts = new HashMap();

    
    //-------------------------------------------------------------------------
    // STATIC METHODS
    //-------------------------------------------------------------------------
    static Class testClass;
    public static void main(String[] args)
    {
	args = Msg.getArgs(opts, "GridHeap_01",
		args,"- verbose=v nocheck=c");
	if (opts.get("verbose") != null)
	{
	    Debug.enable("verbose"); VERBOSE = true;
	}
	if (opts.get("nocheck") != null) { CHECK = false; }
	
	
	// The class is looked up by name once and cached in testClass; a lookup failure is rethrown as
	// NoClassDefFoundError.
	Class c = testClass;
	if (c == null)
	{
	    String name = "sf.jzgraph.dot.impl.GridHeap_Test01";
	    try { c = Class.forName(name); }
	    catch (ClassNotFoundException e)
	    {
		throw new NoClassDefFoundError(e.getMessage());
	    }
	    testClass=c;
	}
	TestRunner.run(new TestSuite(c));
    }


    //-------------------------------------------------------------------------
    // CONSTRUCTORS
    //-------------------------------------------------------------------------
    public GridHeap_Test01(String _name)
    {
	super(_name);
    }

    //-------------------------------------------------------------------------
    public void test1()
    {
	final int SIZE = 100;
	final int MAXVALUE = 100;
	int data[] = new int[SIZE];
	if (VERBOSE) { System.err.println("\n###\n### test1()\n###\n"); }
	for (int i = 0; i < data.length; i++)
	{
	    // Math.random() is below 1, so each cost is 0 to 99, and 100 values in that range will
	    // likely include duplicates.
	    data[i] = (int)(MAXVALUE*Math.random());
	}
	GridHeap heap = new GridHeap();
	for (int i = 0; i < data.length; i++)
	{
	    heap.enqueue(new Grid(data[i]));
	}
	int ret = heap.sanityCheck();
	if (VERBOSE)
	{
	    System.err.println((ret == 0)
		? "### GridHeap.sanityCheck(): OK"
		: "### GridHeap.sanityCheck(): FAIL: index="+ret);
	}
	if (CHECK && ret != 0) { Assert.fail("Sanity check after enqueue FAILED."); }

	// ... Make item 29 costlier than item 60.
	Grid a = heap.get(29);
	a.estTotal = heap.get(60).estTotal+1;
	// Slot 30 now costs more than its child 61, so it is the violation. Raising slot 30 keeps it
	// no lower than its parent 15, so no other slot is reported.
	ret = heap.sanityCheck();
	if (VERBOSE)
	{
	    System.err.println((ret == 30)
		? "### GridHeap.sanityCheck(): OK"
		: "### GridHeap.sanityCheck(): FAIL: should fail at 30: " +
		"ret="+ret);
	}
	if (CHECK && ret != 30)
	{
	    Assert.fail("Expected sanityCheck() to fail at 30, " +
		    "actual ret="+ret);
	}

	// get(9) is slot 10 and get(19) is its left child, slot 20. The recursion visits slot 2's
	// subtree, which holds 10 (1→2→5→10), before slot 3's subtree, which holds 30 (1→3→7→15→30),
	// so it now stops at 10.
	a = heap.get(9);
	a.estTotal = heap.get(19).estTotal+1;
	ret = heap.sanityCheck();
	if (VERBOSE)
	{
	    System.err.println((ret == 10)
		? "### GridHeap.sanityCheck(): OK"
		: "### GridHeap.sanityCheck(): FAIL: should fail at 10: " +
		"ret="+ret);
	}
	if (CHECK && ret != 10)
	{
	    Assert.fail("Expected sanityCheck() to fail at 10, " +
		    "actual ret="+ret);
	}
    }

    /** A Grid taken out by dequeue, or a Cell by clear, goes back in on the next enqueue. */
    public void testEnqueueAgain()
    {
	GridHeap heap = new GridHeap();
	Grid a = new Grid(5);
	heap.enqueue(a);
	// dequeue() resets heapIndex to 0. Without that, the next enqueue() would take the requeue()
	// path and leave the size at 0.
	Assert.assertSame(a, heap.dequeue());
	heap.enqueue(a);
	Assert.assertEquals(1, heap.size());
	CellHeap cells = new CellHeap();
	Cell c = new Cell(5);
	cells.enqueue(c);
	// clear() also resets each item's index, so enqueueing the same Cell again adds it rather than
	// failing in requeue().
	cells.clear();
	cells.enqueue(c);
	Assert.assertEquals(1, cells.size());
    }

    //-------------------------------------------------------------------------
    public void test2()
    {
	final int SIZE = 100;
	final int MAXVALUE = 100;
	int data[] = new int[SIZE];
        StringBuffer buf = new StringBuffer();
	if (VERBOSE) { System.err.println("\n###\n### test2()\n###\n"); }

	GridHeap heap = new GridHeap();
	for (int i = 0; i < data.length; i++)
	{
	    data[i] = (int)(MAXVALUE*Math.random());
	}
	if (VERBOSE)
	{
	    System.err.println("# data["+data.length+"]=");
	    for (int i = 0; i < data.length; i++)
	    {
		buf.append(Sprint.f(" %4d").a(data[i]).end());
		if (i%10 == 9) { buf.append("\n"); }
	    }
	    System.err.println(buf.toString());
	    buf.setLength(0);
	}
	
	for (int i = 0; i < data.length; i++)
	{
	    heap.enqueue(new Grid(data[i]));
	}
	
	if (VERBOSE)
	{
	    System.err.println("# Heap["+heap.size()+"]=");
	    for (int i = 0; i < heap.size(); i++)
	    {
		// Lists the items in array order (level by level), not in sorted order.
		buf.append(Sprint.f(" %4d").a(heap.get(i).estTotal).end());
		if (i%10 == 9) { buf.append("\n"); }
	    }
	    System.err.println(buf.toString());
	    buf.setLength(0);

	    // Starting at 0 prints slot 1, because printHeap pre-increments. Each node is printed
	    // once, so the returned line count equals the size.
	    int ret = heap.printHeap(buf, 0, "");
	    System.err.println(buf.toString());
	    System.err.println("# "+ret+" lines");
	    buf.setLength(0);
	}

	int ret = heap.sanityCheck();
	if (VERBOSE)
	{
	    System.err.println((ret == 0)
		? "### GridHeap.sanityCheck(): OK"
		: "### GridHeap.sanityCheck(): FAIL: index="+ret);
	}
	if (CHECK && ret != 0) { Assert.fail("Sanity check FAIL: index="+ret); }

	// Sorting the input gives the order that dequeue() must produce. Equal costs cannot be told
	// apart, so ties need no special care.
	Arrays.sort(data);
	if (VERBOSE)
	{
	    System.err.println("\n# sorted data=");
	    for (int i = 0; i < data.length; i++)
	    {
		buf.append(Sprint.f(" %4d").a(data[i]).end());
		if (i%10 == 9) { buf.append("\n"); }
	    }
	    System.err.println(buf.toString());
	    buf.setLength(0);
	
	    System.err.println("\n# dequeue=");
	}

	int count = 0;
	// The bound is taken before the loop, since each dequeue() lowers size().
	for (int i = 0, max=heap.size(); i < max; i++)
	{
	    float cost = heap.dequeue().estTotal;
	    if (cost != data[i]) { count++; }
	    if (VERBOSE)
	    {
		buf.append(Sprint.f(" %4d").a(cost).end());
		if (i%10 == 9) { buf.append("\n"); }
	    }
	}
	if (VERBOSE)
	{
	    System.err.println(buf.toString());
	    buf.setLength(0);
	    if (count != 0)
	    {
		System.err.println("Fail count="+count);
	    }
	}
	if (CHECK && count != 0) { Assert.fail("Compare FAIL: counts="
	    + count); }
    }
    
    
    
    
    
    
    //-------------------------------------------------------------------------
    /** Test call to requeue()
     */
    public void test3()
    {
	final int SIZE = 100;
	final int MAXVALUE = 100;
	int data[] = new int[SIZE];
	StringBuffer buf = new StringBuffer();
	if (VERBOSE) { System.err.println("\n###\n### test3()\n###"); }

	for (int i = 0; i < data.length; i++)
	{
	    data[i] = (int)(MAXVALUE*Math.random());
	}
	
	GridHeap heap = new GridHeap();
	for (int i = 0; i < data.length; i++)
	{
	    heap.enqueue(new Grid(data[i]));
	}
	
	// ... Randomly change value and requeue.
	// Also, sanity check after each requeue().
	for (int i = 0; i < 100; i++)
	{
	    int k = (int)(MAXVALUE*Math.random());
	    // Slot i+1 may hold a different Grid from one pass to the next, because the previous
	    // requeue() moved items around.
	    Grid c = heap.get(i);
	    c.estTotal = k;
	    heap.requeue(c);
	    // Checking after every requeue() shows which change broke the order, not just that some
	    // change did.
	    if (CHECK && heap.sanityCheck() != 0) { Assert.fail("Sanity check after requeue FAILED: i="+i); }
	}
	if (VERBOSE)
	{
	    System.err.println("\n# Before requeue: Heap["+heap.size()+"]=");
	    for (int i = 0; i < heap.size(); i++)
	    {
		buf.append(Sprint.f(" %4d").a(heap.get(i).estTotal).end());
		if (i%10 == 9) { buf.append("\n"); }
	    }
	    System.err.println(buf.toString());
	    buf.setLength(0);
	
	    System.err.println("\n# requeue() ...");
	}

	for (int i = 0; i < 1; i++)
	{
	    int k = (int)(MAXVALUE*Math.random());
	    // Yields 0 to 99, within get()'s valid range for the 100 items.
	    int index = (int)(100*Math.random());
	    Grid c = heap.get(index);
	    if (VERBOSE)
	    {
		System.err.println("requeue(): heapIndex="+c.heapIndex
		    +", old value="+c.estTotal+", new value="+k);
	    }
	    c.estTotal = k;
	    heap.requeue(c);
	}
	
	int ret = heap.sanityCheck();
	if (CHECK && ret != 0) { Assert.fail("Sanity check FAIL: index="+ret); }
	
	if (VERBOSE)
	{
	    System.err.println("\n# After requeue: Heap["+heap.size()+"]=");
	    for (int i = 0; i < heap.size(); i++)
	    {
		buf.append(Sprint.f(" %4d").a(heap.get(i).estTotal).end());
		if (i%10 == 9) { buf.append("\n"); }
	    }
	    System.err.println(buf.toString());
	    buf.setLength(0);
	
	    ret = heap.printHeap(buf, 0, "");
	    System.err.println(buf.toString());
	    System.err.println("# "+ret+" lines");
	    buf.setLength(0);
	}

	FloatList actual = new FloatList(100);
	for (int i = 0, max=heap.size(); i < max; i++)
	{
	    actual.add(heap.dequeue().estTotal);
	}
	if (VERBOSE)
	{
	    System.err.println("\n# dequeue=\n"+actual.toString("%4d"));
	}
	if (CHECK)
	{
	    // Starting at 0 works because every cost is 0 or greater.
	    float prev = 0;
	    for (int i = 0; i < actual.size(); i++)
	    {
		if (actual.get(i) < prev)
		{
		    Assert.fail("Dequeue() output not in " +
			"ascending order: index="+i);
		}
		prev = actual.get(i);
	    }
	}
    }
}

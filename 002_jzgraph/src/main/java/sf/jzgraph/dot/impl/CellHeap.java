/*
 * Keeps Cells in a 1-based binary heap ordered by Cell.lowerCostThan, so dequeue returns the cell
 * that ranks first (the cheapest) before the rest. Each Cell records its own slot in heapIndex,
 * and enqueue, requeue, dequeue and moveDown update that field whenever they place a cell. This
 * back-pointer lets requeue find a cell whose cost changed without searching, and a zero index
 * marks a cell as outside the heap. The main method runs three self-tests over random data and
 * exits with the number of failures.
 */
package sf.jzgraph.dot.impl;

import java.util.Arrays;

import sf.blacksun.util.Msg;
import sf.blacksun.util.Sprint;

/**
 * A binary heap of {@link Cell}.
 * </p>
 * Find the {@link Cell} with lowest total estimated pathlength.
 */
public class CellHeap
{
    /** Name of this class. */
    private static final String NAME = "CellHeap";
    /**
     * When true, requeue checks the size, the cell's stored index and the identity of the cell at
     * that index, and reports and returns instead of reordering.
     */
    private static final boolean CHECK = true;

    /**
     * Static, so every CellHeap shares it; only getMaxSize and clear raise it.
     */
    private static int fMAXSIZE = 0;
    private int size;
    /**
     * Slot 0 is never used: the root is heap[1], the children of slot i are 2i and 2i+1, and the
     * elements occupy heap[1..size].
     */
    private Cell [] heap;

    public CellHeap () {
        heap = new Cell [100];
    }

    public CellHeap (int n) {
        heap = new Cell [n];
    }

    /** @return The number of {@link Cell} in this heap. */
    public int size () { return size; }

    /** For debugging. */
    public Cell get (int i) {
        if (i >= size)
            Msg.err ("i>=size: size=" + size + ", i=" + i);
        // Shifts by one to give callers a 0-based view, so get(0) is the root.
        return heap [i+1];
    }

    public void enqueue (Cell a)
    {
        // A cell that already holds a positive index is treated as queued and is only re-ranked,
        // so the same cell is never stored twice.
        if (a.heapIndex > 0) {
            requeue (a);
            return;
        }

        // The new element takes slot size, which must stay below heap.length; with the default 100
        // slots, the 100th insert makes size 100 and doubles the array to 200.
        if (++size >= heap.length)
           growTo (heap.length*2);

        int i = 1;  // new index
        if (size > 1)
        {
            // Sift up: each parent that ranks behind a (lowerCostThan negative) moves down into
            // the hole. This stops when a reaches the root or meets a parent that ranks ahead or
            // ties.
            for (i=size; i>1; i/=2) {
                if (heap[i/2].lowerCostThan (a) < 0) {
                    heap[i] = heap[i/2];
                    heap[i].heapIndex = i;
                }
                else
                    break;
            }
        }
        heap [i] = a;
        a.heapIndex = i;
    }

    public Cell dequeue ()
    {
        if (size == 0) {
            Msg.err ("size==0");
            return null;
        }

        Cell ret = heap [1];
        // The last element fills the root and then sinks; when only one cell remains, this copies
        // heap[1] onto itself.
        heap [1] = heap [ size-- ];
        heap [1].heapIndex = 1;
        moveDown (1);

        // Done after the root is reassigned, so a cell removed from a one-element heap ends with
        // index 0 and not the 1 just written.
        ret.heapIndex = 0;
        return ret;
    }

    /**
     *  Re-sorts the Cell to a new rank while in place in the binary
     *  heap. Since the {@link Cell} is actually part of the heap, the
     *  field {@link Cell#heapIndex} is used to locate the {@link Cell}
     *  for an {@code O(log(n))} perf.
     */
    public void requeue (Cell a)
    {
        if (CHECK && size == 0) {
            Msg.err (NAME+".requeue(): size==0");
            return;
        }
        
        int i = 0;
        int k = a.heapIndex;
        if (CHECK) {
            if (k <= 0) {
                Msg.err ("index<=0: index=" + k);
                return;
            }
            else if (k > size) {
                Msg.err ("index>=size: size=" + size + ", index=" + k);
                return;
            }
            else if (!heap[k].equals (a)) {
                Msg.err ("Incorrect cell at index: index=" + k
                        + ", a=" + a + ", heap[index]=" + heap[k]);
                return;
            }
        }
        // First sifts a upward from its old slot k, and then moveDown(k) handles the other
        // direction. If a rose, slot k holds its former parent, which came from above; if a
        // stayed, slot k still holds a and sinks it when its cost grew.
        for (i=k; i>1; i/=2) {
            if (heap[i/2].lowerCostThan (a) < 0) {
                heap[i] = heap[i/2];
                heap[i] .heapIndex = i;
            }
            else
                break;
        }
        heap[i] = a;
        a.heapIndex = i;

        moveDown (k);
    }

    /** Max size this heap has ever reached. For sizing estimation only. */
    public int getMaxSize ()
    {
        if (size > fMAXSIZE)
            fMAXSIZE = size;
        return fMAXSIZE;
    }

    /**
     * Records the peak size before dropping the elements; the array keeps its length.
     */
    public void clear ()
    {   
        if (size > fMAXSIZE)
            fMAXSIZE = size;
        // The cells leave the heap, so a later enqueue inserts them again.
        for (int i = 1; i <= size; i++)
            heap[i].heapIndex = 0;
        size = 0;
    }

    /** 
     * Sanity check: checks the heap order of every element
     * against its children.
     * 
     * @return 0 if good, else the heap index of the element
     *  at the point of failure.
     */
    public int sanityCheck ()
    {
        // An empty heap reports 0, the same as a heap in valid order.
        if (size == 0)
            return 0;
        
        return sanityCheck (1);
    }

    /** Recursively checks the subtree rooted at the given heap index. */
    private int sanityCheck (int index)
    {   
        int ret = 0;
        
        // Checks the left child (2*index) and then the right (2*index+1) in pre-order. It returns
        // the 1-based index of the first parent that ranks behind a child, so a failure is never
        // 0.
        index *= 2;
        if (index <= size) 
        {    
            if (heap[index].lowerCostThan (heap [index/2]) > 0)
                return index/2;
            
            ret = sanityCheck (index);
            if (ret != 0)
                return ret;
        }
        
        index += 1;
        if (index <= size)
        {
            if (heap[index].lowerCostThan (heap[index/2]) > 0)
                return index/2;

            ret = sanityCheck (index);
            if (ret != 0)
                return ret;
        }
        return ret;
    }

    public int printHeap (StringBuffer buf, int i, String pad)
    {
        // i arrives 0-based and becomes 1-based here, so the calls with i*2-1 and i*2 reach
        // children 2i and 2i+1; printHeap(buf, 0, "") starts at the root. It prints one line per
        // node in pre-order, indented by depth, and returns the node count.
        i++;
        if (i > size)  return 0;

        int count = 1;
        buf.append (pad + heap[i].estTotal + "\n");
        count += printHeap (buf, i*2-1, pad+"  |");
        count += printHeap (buf, i*2,   pad+"  |");
        return count;
    }

    // Down heap sort, root index is 1
    private void moveDown (int k)
    {
        int j = 2*k;
        if (j <= size)
        {
            // Picks the child that ranks ahead: the right one only when it exists and
            // lowerCostThan rates it above the left.
            j = (j+1<=size) && (heap[j+1].lowerCostThan(heap[j]) > 0) ? j+1 : j;
            // Swaps only when the parent strictly ranks behind that child, so ties stay in place;
            // the recursion is no deeper than the tree height.
            if (heap[k].lowerCostThan(heap[j]) < 0)
            {   // a < bestChild
                Cell a = heap[k];
                heap[k] = heap[j];
                heap[k].heapIndex = k;

                heap[j] = a;
                heap[j].heapIndex = j;

                // continue down the subtree
                moveDown (j);
            }
        }
    }

    private void growTo (int n) {
        Cell [] a = new Cell [n];
        // Runs after size has been incremented, so copying slots 0..size-1 covers the unused slot
        // 0 and every existing element in 1..size-1.
        System.arraycopy (heap, 0, a, 0, size);
        heap = a;
    }
    
    // -----------------------------------------------------------
    // Tests
    // -----------------------------------------------------------
    
    public static void main (String[] args) {
        int err = 0;
        err += test1 ();
        err += test2 ();
        err += test3 ();
        // The exit status is the total number of failed checks, or 0 when all pass.
        System.exit (err);
    }

    /** 
     * Tests {@link #sanityCheck ()}. &nbsp;
     * @return 0 if all passed.
     */
    private static int test1 ()
    {
        final int SIZE = 100;
        final int MAXVALUE = 100;
        int [] data = new int [SIZE];

        int err = 0;
        for (int i=0; i<data.length; i++)
            data[i] = (int) (MAXVALUE *Math.random());

        CellHeap heap = new CellHeap ();
        for (int i=0; i<data.length; i++)
            heap.enqueue (new Cell (data[i]));

        System.err.println ("\n###\n### test1()\n###\n");
        int ret = heap.sanityCheck ();
        if (ret != 0) {
            System.err.println ("### CellHeap.sanityCheck(): FAIL: index="+ret);
            err++;
        }
        else
            System.err.println ("### CellHeap.sanityCheck(): OK");

        Cell a;
        // get(29) is heap[30] and get(60) is heap[61], its left child. Raising the parent's
        // estTotal above the child's is expected to make the check fail at 30.
        a = heap.get (29);
        a.estTotal = heap.get (60).estTotal +1;  // this breaks at 30
        ret = heap.sanityCheck ();
        if (ret != 30) {
            System.err.println ("### CellHeap.sanityCheck(): FAIL: should fail at 30: ret="+ret);
            err++;
        }
        else
            System.err.println ("### CellHeap.sanityCheck(): OK");

        // get(9) is heap[10], the parent of heap[20]. Slot 10 lies under slot 2 and slot 30 under
        // slot 3, so the pre-order check now stops at 10 even though 30 is still out of order.
        a = heap.get (9);
        a.estTotal = heap.get (19).estTotal +1;
        ret = heap.sanityCheck ();
        if (ret != 10) {
            System.err.println ("### CellHeap.sanityCheck(): FAIL: should fail at 10: ret="+ret);
            err++;
        }
        else
            System.err.println ("### CellHeap.sanityCheck(): OK");
        return err;
    }

    /** 
     * Tests {@link CellHeap} and {@link Cell#lowerCostThan(Cell)}.
     *
     * @return 0 if all passed.
     */
    private static int test2 ()
    {
        final int SIZE = 100;
        final int MAXVALUE = 100;
        int [] data = new int [SIZE];
        for (int i=0; i<data.length; i++)
            data[i] = (int) (MAXVALUE *Math.random());
        
        int err = 0;
        
        CellHeap heap = new CellHeap ();
        for (int i=0; i<data.length; i++)
            heap.enqueue (new Cell (data[i]));

        StringBuffer buf = new StringBuffer ();
        
        System.err.println ("\n###\n### test2()\n###\n");
        System.err.println ("# data["+data.length+"]=");
        for (int i=0; i<data.length; i++) {
            buf.append (Sprint.f (" %4d") .a (data[i]) .end());
            if (i%10 == 9) buf.append ("\n");
        }
        System.err.println (buf.toString());
        buf.setLength (0);
                    
        System.err.println ("# Heap["+heap.size()+"]=");
        for (int i=0; i<heap.size(); i++) {
            buf.append (Sprint.f (" %4d") .a (heap.get(i).estTotal) .end());
            if (i%10 == 9) buf.append ("\n");
        }
        System.err.println (buf.toString());
        buf.setLength (0);
        
        int ret = heap.sanityCheck ();
        if (ret != 0) {
            System.err.println ("### CellHeap.sanityCheck(): FAIL: index="+ret+"\n");
            err = 1;
        }
        else
            System.err.println ("### CellHeap.sanityCheck(): OK\n");

        ret = heap.printHeap (buf, 0, "");
        System.err.println (buf.toString());
        System.err.println ("# "+ret+" lines");
        buf.setLength (0);

        // Each dequeued value must match the ascending sort one for one, which confirms the
        // cheapest-first order; count tallies the mismatches.
        Arrays.sort (data);

        System.err.println ("\n# sorted data=");
        for (int i=0; i<data.length; i++) {
            buf.append (Sprint.f (" %4d") .a (data[i]) .end());
            if (i%10 == 9) buf.append ("\n");
        }
        System.err.println (buf.toString());
        buf.setLength (0);

        System.err.println ("\n# dequeue=");
        int count = 0;
        // max is captured once because each dequeue lowers size.
        for (int i=0, max=heap.size(); i<max; i++) {
            ret = heap.dequeue().estTotal;
            if (ret != data[i])
                count++;
            buf.append (Sprint.f (" %4d") .a (ret) .end());
            if (i%10 == 9) buf.append ("\n");
        }
        System.err.println (buf.toString());
        buf.setLength (0);

        if (count != 0) {
            Msg.err ("Fail count="+count);
            err = 1;
        }
        return err;
    }
    
    /** 
     * Tests {@link CellHeap#requeue(Cell)}.
     *
     * @return 0 if all passed.
     */
    private static int test3 ()
    {
        final int SIZE = 100;
        final int MAXVALUE = 100;
        int [] data = new int [SIZE];

        int err = 0;
        StringBuffer buf = new StringBuffer ();
        for (int i=0; i<data.length; i++)
            data[i] = (int) (MAXVALUE *Math.random());
        
        CellHeap heap = new CellHeap ();
        for (int i=0; i<data.length; i++)
            heap.enqueue (new Cell (data[i]));

        System.err.println ("\n###\n### test3()\n###");
        
        // Gives the cells at 0-based slots 0..99 random costs. Because requeue moves cells, a
        // later slot may hold a cell that was already changed.
        for (int i=0; i<100; i++)
        {
            int k = (int) (SIZE*Math.random());
            Cell c = heap.get (i);
            c.estTotal = k;
            heap.requeue (c);
            heap.sanityCheck ();
        }
        
        System.err.println ("\n# Before requeue: Heap["+heap.size()+"]=");
        for (int i=0; i<heap.size(); i++) {
            buf.append (Sprint.f (" %4d") .a (heap.get(i).estTotal) .end());
            if (i%10 == 9) buf.append ("\n");
        }
        System.err.println (buf.toString());
        buf.setLength (0);
        
        int count = 0;
        System.err.println ("\n# requeue() ...");
        // Runs once: it re-ranks one random cell and then checks the heap order.
        for (int i=0; i<1; i++) {
            int k = (int) (SIZE*Math.random());
            int index = (int) (SIZE*Math.random());
            Cell c = heap.get (index);
            System.err.println ("requeue(): heapIndex="+c.heapIndex+", old value="+c.estTotal+", new value="+k);
            c.estTotal = k;
            heap.requeue (c);
            int ret = heap.sanityCheck();
            if (ret != 0) 
                count++;
        }

        if (count != 0) {
            Msg.err ("Fail count="+count);
            err = 1;
        }

        System.err.println ("\n# After requeue: Heap["+heap.size()+"]=");
        for (int i=0; i<heap.size(); i++) {
            buf.append (Sprint.f (" %4d") .a (heap.get(i).estTotal) .end());
            if (i%10 == 9) buf.append ("\n");
        }
        System.err.println (buf.toString());
        buf.setLength (0);

        int ret = heap.sanityCheck ();
        if (ret != 0) {
            Msg.err ("sanityCheck(): FAIL: index="+ret);
            err = 1;
        }
        else
            System.err.println ("\n### CellHeap.sanityCheck(): OK\n\n");

        ret = heap.printHeap (buf, 0, "");
        System.err.println (buf.toString());
        System.err.println ("# "+ret+" lines");
        buf.setLength (0);

        System.err.println ("\n# dequeue=");
        count = 0;
        // Drains the heap for display only; this order is not compared.
        for (int i=0, max=heap.size(); i<max; i++) {
            ret = heap.dequeue().estTotal;
            buf.append (Sprint.f (" %4d") .a (ret) .end());
            if (i%10 == 9) buf.append ("\n");
        }
        System.err.println (buf.toString());
        buf.setLength (0);

        return err;
    }
}

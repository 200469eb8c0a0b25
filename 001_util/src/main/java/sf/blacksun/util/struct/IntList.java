package sf.blacksun.util.struct;

import java.util.Arrays;

import sf.blacksun.util.Msg;
import sf.blacksun.util.Sprint;

/**
 Class to represent a array of integers.
*/

public class IntList implements IIntStack, Cloneable
{
    private final static boolean DEBUG    = false;
    private final static int     CAPACITY = 4;
    /**
     * Kept equal to list.length; add and push test size == capacity, not the array length, so
     * every path that replaces list also sets capacity.
     */
    protected            int      capacity = CAPACITY;
    protected            int      size     = 0;
    protected            int[]    list;

    public IntList()
    {
        list = new int[capacity];
    }

    public IntList( int capacity )
    {
        this.capacity = capacity;
        list = new int[this.capacity];
    }

    public IntList( int[] a )
    {
        this.size = a.length;
        // Leaves room for CAPACITY more entries, so the first few adds after construction need no
        // new array.
        this.capacity = a.length + CAPACITY;
        this.list = new int[capacity];
        System.arraycopy( a, 0, this.list, 0, size );
    }

    public IntList( IntList a )
    {
        this.capacity = a.capacity;
        this.size = a.size;
        this.list = new int[this.capacity];
        // Only the first size entries are copied; the rest of the new array stays zero.
        System.arraycopy( a.list, 0, this.list, 0, size );
    }

    /** Append to end of list. */
    public void add( int i )
    {
        if( size == capacity )
            expand();
        list[size] = i;
        ++size;
    }

    /** Insert an argument into list. */
    public void insert( int index, int i )
    {
        if( index < 0 || index > size )
            throw new IndexOutOfBoundsException(
                "Expected: 0 <= index <= " + size
                +":, index=" + index );

        if( size == capacity )
            expand();

        // Moves entries from index upward one slot; arraycopy copes with the overlapping ranges.
        // Inserting at index == size needs no move.
        if( index != size )
            System.arraycopy(list,index,list,index+1,size-index);

        list[index] = i;
        ++size;
    }

    /** Remove an item at location index & shift all others down */
    public void remove( int index )
    {
        // Later entries move down one place; the old last slot keeps its value but lies past size.
        size = size-1;
        for( int j = index; j<size; j++ )
            list[j] = list[j+1];
    }

    /** Overwrite element at index. */
    public void set( int index, int i )
    {
        list[index] = i;
    }

    /** Fetch element at index. */
    public int get( int index )
    {
        return list[index];
    }

    /** Current Number of elements in list */
    public int size()
    {
        return size;
    }

    /** Create new array and return current contents. */
    public int[] toArray()
    {
        int[] a = new int[size];
        System.arraycopy( list, 0, a, 0, size );
        return a;
    }

    /** Create new byte array and return current contents. */
    public byte[] toByteArray()
    {
        byte[] a = new byte[size];
        for( int i=0; i<size; i++ )
            a[i] = (byte)list[i];
        return a;
    }

    /** Shrink the internal array so no growth is expected. */
    public void pack()
    {
        // After this capacity equals size, so the next add reallocates; on an empty list expand
        // then grows capacity to 1.
        int[] a = new int[size];
        System.arraycopy( list, 0, a, 0, size );
        list = a;
        capacity = size;
    }

    public void clear()
    {
        // Only the count is reset; old values stay in the array until overwritten.
        size = 0;
    }

    /** Return current contents as a string. */
    public String toString()
    {
        StringBuffer b = new StringBuffer();
        for( int i = 0; i<size; i++ )
        {
            b.append( Sprint.f("%8d ").a(this.list[i]).end() );
            // Eight numbers per line, each 8 characters wide; a final newline is added only for a
            // partial last line, so an empty list gives an empty string.
            if( (i % 8) == 7 )
                b.append("\n");
        }
        if( (size % 8) != 0 )
            b.append("\n");
        return b.toString();
    }

    /** Return deep copy of this array */
    public Object clone()
    throws CloneNotSupportedException
    {
        // super.clone copies size and capacity but shares the array, so a new one is allocated;
        // slots past size stay zero.
        IntList a = (IntList)super.clone();
        a.list = new int[a.capacity];
        System.arraycopy( this.list, 0, a.list, 0, this.size );
        return a;
    }

    /** IIntStack Interface: Remove the last entry from the stack. */
    public int removeLast()
    {
        return list[--size];
    }

    /** IIntStack Interface: Return last entry in stack. */
    public int getLast()
    {
        return list[size-1];
    }

    /** IIntStack Interface: Remove the nth last entry from the stack. */
    public int removeLast( int n )
    {
        size = size - n;
        return list[size];
    }

    /** IIntStack Interface: Return last nth entry in stack. */
    public int getLast( int n )
    {
        // n = 1 is the top entry, n = 2 the one below it.
        return list[size-n];
    }

    /**
    IIntStack Interface:
    Return true if this stack is empty.
    */
    public boolean isEmpty()
    {
        return (size==0);
    }

    /**
    IIntStack Interface:
    Push the value 'i' onto the top of the stack.
    */
    public void push( int i )
    {
        if( size == capacity )
            expand();
        list[size] = i;
        size++;
    }

    /**
    IIntStack Interface:
    Pop the top value (count) off the top of
    the stack and return that value.
    */
    public int pop()
    {
        return list[--size];
    }

    /**
    IIntStack Interface:
    Return the top value (count) on the stack.
    */
    public int peek()
    {
        return list[size-1];
    }

    /**
    IIntStack Interface:
    Pop the top value (count) on the stack and return
    the value 'n' under the top of the stack.
    */
    public int pop( int n )
    {
        size = size - n;
        return list[size];
    }

    /**
    IIntStack Interface:
    Return the value 'n' under the top of the stack.
    */
    public int peek( int n )
    {
        return list[size-n];
    }

    /**
    Set the length of stack without changing its values.
    n is the new length.
    The next 'push' will overwrite the item(s) removed.
    The next 'pop' will pop the protoype of the new
    top of stack on next 'pop'.
    */
    public void setLength( int n )
    {
        // n == size is allowed and changes nothing; values past n stay in the array.
        if( n < 0 || n > size )
            throw new IndexOutOfBoundsException(
                "Expected: 0 <= n < " + size +": n=" + n );
        size = n;
    }

    /**
    Decrease length of stack without changing its values.
    n is the number of items to remove.
    The next 'push' will overwrite the item(s) removed.
    The next 'pop' will pop the protoype of the new
    top of stack on next 'pop'.
    */
    public void decreaseLength( int n )
    {
        if( n < 0 || n > size )
            throw new IndexOutOfBoundsException(
                "Expected: 0 <= n < " + size +": n=" + n );
        size = size - n;
    }

    /**
       Increment value of element and return new value.
       @param index - location of element
            */
    public int increment( int index )
    {
        return ++list[index];
    }

    /**
       Decrement value of element and return new value.
       @param index - location of element
            */
    public int decrement( int index )
    {
        return --list[index];
    }

    /**
       Make sure we have this much capacity.
       @param c - desired capacity.
            */
    public void ensureCapacity( int c )
    {
        // Only grows; a smaller c leaves capacity unchanged.
        if( c > capacity )
            expand( c );
    }

    public void sort()
    {
        // Sorts just the used part, so stale values past size do not mix in.
        java.util.Arrays.sort( list, 0, size );
    }

    /**
       Find key in a sorted array.
       List must be sorted !
       */
    public int binarySearch( int key )
    {
        // Looks only at the first size entries; the result means something only after sort().
        return Msg.binarySearch( list, 0, size, key );
    }

    /**
       Find existing key or insertion index in sorted array.
       List must be sorted !
       */
    public int insertionIndex( int key )
    {
        return Msg.insertionIndex( list, 0, size, key );
    }

    /**
       Find a value in an array.
       @param value - value to look for.
            @return index where value found else -1.
            */
    public int linearSearch( int value )
    {
        for( int i=0; i<size; i++ )
        {
            if( list[i] == value )
                return i;
        }
        return -1;
    }

    protected void expand()
    {
        // Grows by about half plus one: 4 becomes 7, then 11, then 17. The +1 lets a capacity of 0
        // or 1 still grow.
        int c = capacity + (capacity >> 1) + 1;
        expand( c );
    }

    protected void expand( int c )
    {
        // c must be at least size or arraycopy throws; ensureCapacity and expand() always pass a
        // larger value.
        capacity = c;
        int[] a = new int[capacity];
        System.arraycopy( list, 0, a, 0, size );
        list = a;
    }
}

package sf.jzgraph.impl;

import java.util.Arrays;

import sf.jzgraph.IMarkerToken;

/**
 * MarkerToken.<br><br>
 *
 * <p>MarkerToken represents a variable length array of binary flags that can be used
 * for specialized iterations over traversals (i.e., depth-first, breadth-first, etc.).
 * The client can mark and unmark individual indexes in the array and can be reused by
 * performing a global "clear" to reset all the flags back to the "unmarked" state.</p>
 */
public class MarkerToken
    implements IMarkerToken
{
    /// <summary>Number of bits to shift an index by to get its marker element.</summary>
    protected final int NBIT = 5;

    /// <summary>Mask for retrieving bit value.</summary>
    protected final int MASK = ( 1 << NBIT ) - 1;

    /// <summary>The global id that this token is related to.</summary>
    protected int tokenId;

    /// <summary>The array of marker values.</summary>
    protected int[] markers;

    
    public MarkerToken( int id, int size )
    {
        tokenId = id;
        // Each int holds 32 flags. size>>5 plus 1 words always gives at least one word. For
        // example, size 64 allocates 3 words.
        markers = new int[( size >> NBIT ) + 1];
    }

    
    public int getTokenId()
    {
        return tokenId;
    }

    
    public void clear()
    {
        // Resets every flag but keeps the current capacity.
        Arrays.fill( markers, 0 );
    }

    
    public boolean isMarked( int index )
    {
        if( index < 0 )
            throw new IndexOutOfBoundsException( "Expected: index >= 0: index ="
                + index );

        // The low 5 bits select the bit and the rest select the word. Index 37 maps to word 1, bit
        // 5.
        int mask = ( 1 << ( index & MASK ) );
        index >>= NBIT;

        // isMarked never grows the array, so an index beyond current capacity throws
        // ArrayIndexOutOfBoundsException.
        if( ( markers[index] & mask ) != 0 )
            return true;
        return false;
    }

    
    public boolean mark( int index )
    {
        if( index < 0 )
            throw new IndexOutOfBoundsException( "Expected: index >= 0: index ="
                + index );

        int mask = ( 1 << ( index & MASK ) );
        // index is now a word index. The array grows to exactly index+1 words if needed.
        index >>= NBIT;

        // Check if expansion needed
        if( index >= markers.length )
            expand( index + 1 );

        // Update the flag
        int n = markers[index];
        // Returns false when the flag was already set, so callers can detect a first visit.
        if( ( n & mask ) != 0 )
            return false;

        markers[index] = n | mask;
        return true;
    }

    
    public boolean unmark( int index )
    {
        if( index < 0 )
            throw new IndexOutOfBoundsException( "Expected: index >= 0: index ="
                + index );

        int mask = ( 1 << ( index & MASK ) );
        index >>= NBIT;

        // Check if expansion needed
        if( index >= markers.length )
            expand( index + 1 );

        // Update the flag
        int n = markers[index];
        // An index beyond capacity is expanded first. Its bit is then zero, so unmark returns
        // false.
        if( ( n & mask ) == 0 )
            return false;

        markers[index] = n & ~mask;
        return true;
    }

    
    /**
     * capacity counts words and must be at least markers.length. New words start at zero, meaning
     * unmarked.
     */
    protected void expand( int capacity )
    {
        int[] ret = new int[capacity];

        System.arraycopy( markers, 0, ret, 0, markers.length );
        markers = ret;
    }

}

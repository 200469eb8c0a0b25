/*
 * Holds editable text in a growable char array, offering StringBuffer-style append, insert, delete
 * and replace along with helpers for trimming spaces, line breaks and blank lines, for searching,
 * counting and stripping common indentation. Only the first fCount chars of fBuffer are text. The
 * mutators that may grow or overwrite the array call ensureCapacity_unsynchronized first, which
 * reallocates when the request exceeds the array or when shared is set. The core append, insert,
 * delete and replace methods are synchronized, while the range-append overloads, trimming,
 * searching and alignment helpers are not. Index errors surface as StringIndexOutOfBoundsException
 * carrying the length and the offending indexes.
 */
package sf.blacksun.util.text;

import java.io.Serializable;

import sf.blacksun.util.struct.IntList;

public class TextBuffer implements ITextRange, Serializable, CharSequence
{
    private static final int DEFAULT_CAPACITY = 16;
    private static final TextBuffer NULL = new TextBuffer( "null" );
    
    static final long serialVersionUID = 3388685877147921107L;

    /**
     * Backing store; only indexes below fCount hold text, and the chars past it are leftovers that
     * the trim and delete methods never clear.
     */
    protected char[] fBuffer;
    /**
     * Logical length of the text; trim and delete methods often just lower it instead of touching
     * the array.
     */
    protected int fCount;
    /**
     * When true, the next call to ensureCapacity copies the array before writing, even if it is
     * already large enough, and then clears the flag.
     */
    protected boolean shared;
	
    public TextBuffer()
    {
        this( DEFAULT_CAPACITY );
    }

    public TextBuffer(int length)
    {
        fCount = 0;
        fBuffer = new char[length];
        shared = false;
    }

    /**
     * The array gets 16 spare slots beyond the string, so the first short appends need no
     * reallocation.
     */
    public TextBuffer(String str)
    {
        fCount = str.length();
        fBuffer = new char[fCount + 16];
        str.getChars( 0, fCount, fBuffer, 0 );
        shared = false;
    }

    public TextBuffer append(boolean b)
    {
        return append( String.valueOf( b ) );
    }

    /**
     * Growth is checked before writing, so fCount + 1 is always a valid index after the check.
     */
    public synchronized TextBuffer append(char c)
    {
        ensureCapacity_unsynchronized( fCount + 1 );
        fBuffer[fCount++] = c;
        return this;
    }

    public TextBuffer append(int i)
    {
        return append( String.valueOf( i ) );
    }

    public TextBuffer append(long l)
    {
        return append( String.valueOf( l ) );
    }

    public TextBuffer append(float f)
    {
        return append( String.valueOf( f ) );
    }

    public TextBuffer append(double d)
    {
        return append( String.valueOf( d ) );
    }

    public TextBuffer append(Object obj)
    {
        return append( String.valueOf( obj ) );
    }

    /**
     * A null string is appended as the four letters "null", matching String.valueOf.
     */
    public synchronized TextBuffer append(String str)
    {
        if( str == null )
            str = "null";
        int i = str.length();
        ensureCapacity_unsynchronized( fCount + i );
        str.getChars( 0, i, fBuffer, fCount );
        fCount += i;
        return this;
    }

    public TextBuffer append(char ac[])
    {
        return append( ac, 0, ac.length );
    }

    /**
     * Here i is the source offset and j the number of chars to copy, not an end index.
     */
    public synchronized TextBuffer append(char ac[], int i, int j)
    {
        ensureCapacity_unsynchronized( fCount + j );
        System.arraycopy( ac, i, fBuffer, fCount, j );
        fCount += j;
        return this;
    }

    public int capacity()
    {
        return fBuffer.length;
    }

    /**
     * Only the upper bound is checked against fCount; the array access handles the rest.
     */
    public synchronized char charAt(int i)
    {
        if( i >= fCount )
        {
            throw indexOutOfBound( i );
        }
        return fBuffer[i];
    }

    /**
     * Deletes the half-open range [i, j); a j past the end is clipped to fCount, so delete(2, 100)
     * on "hello" leaves "he".
     */
    public synchronized TextBuffer delete(int i, int j)
    {
        if( i < 0 || i > fCount || i > j )
        {
            throw indexOutOfBound( i, j );
        }
        if( j > fCount )
            j = fCount;
        ensureCapacity_unsynchronized( fCount );
        // Skips the copy when the deleted range already reaches the end of the text.
        if( fCount - j != 0 )
        {
            System.arraycopy( fBuffer, j, fBuffer, i, fCount - j );
        }
        fCount -= j - i;
        return this;
    }

    public TextBuffer deleteCharAt(int i)
    {
        return delete( i, i + 1 );
    }

    /**
     * Public twin of ensureCapacity_unsynchronized, with identical logic under the instance lock.
     */
    public synchronized void ensureCapacity(int minimumcapacity)
    {
        if( shared || minimumcapacity > fBuffer.length )
        {
            int newcapacity =
                minimumcapacity > fBuffer.length ? fBuffer.length * 2 + 2 : fBuffer.length;
            char[] temp = new char[minimumcapacity < newcapacity ? newcapacity : minimumcapacity];
            System.arraycopy( fBuffer, 0, temp, 0, fCount );
            fBuffer = temp;
            shared = false;
        }
    }
    
    /**
     * Grows to the larger of minimumcapacity and 2 * length + 2, e.g. a 16-slot array needing 17
     * becomes 34, while one needing 100 becomes exactly 100. When only shared forces the copy, the
     * length stays the same.
     */
    private void ensureCapacity_unsynchronized(int minimumcapacity)
    {
        if( shared || minimumcapacity > fBuffer.length )
        {
            int newcapacity =
                minimumcapacity > fBuffer.length ? fBuffer.length * 2 + 2 : fBuffer.length;
            char[] temp = new char[minimumcapacity < newcapacity ? newcapacity : minimumcapacity];
            System.arraycopy( fBuffer, 0, temp, 0, fCount );
            fBuffer = temp;
            shared = false;
        }
    }

    /**
     * Copies the half-open range [i, j) into c starting at dstBegin; an empty range copies
     * nothing.
     */
    public synchronized void getChars(int i, int j, char[] c, int dstBegin)
    {
        int count = j - i;
        if( i < 0 || j > fCount || count < 0 )
            throw indexOutOfBound( i, j );
        System.arraycopy( fBuffer, i, c, dstBegin, count );
    }

    public TextBuffer insert(int offset, boolean b)
    {
        return insert( offset, b ? "true" : "false" );
    }

    /**
     * Offset may equal fCount, which appends; the tail from offset onward shifts right by one
     * before the new char is written.
     */
    public synchronized TextBuffer insert(int offset, char c)
    {
        if( offset < 0 || offset > fCount )
        {
            throw indexOutOfBound( offset );
        }
        ensureCapacity_unsynchronized( fCount + 1 );
        System.arraycopy( fBuffer, offset, fBuffer, offset + 1, fCount - offset );
        fBuffer[offset] = c;
        fCount++;
        return this;
    }

    public TextBuffer insert(int offset, int i)
    {
        return insert( offset, String.valueOf( i ) );
    }

    public TextBuffer insert(int offset, long l)
    {
        return insert( offset, String.valueOf( l ) );
    }

    public TextBuffer insert(int offset, float f)
    {
        return insert( offset, String.valueOf( f ) );
    }

    public TextBuffer insert(int offset, double d)
    {
        return insert( offset, String.valueOf( d ) );
    }

    public TextBuffer insert(int offset, Object obj)
    {
        return insert( offset, String.valueOf( obj ) );
    }

    /**
     * Grows first, then shifts the tail right by len, then writes the string into the gap;
     * swapping the shift and the write would overwrite the tail.
     */
    public synchronized TextBuffer insert(int offset, String str)
    {
        if( offset < 0 || offset > fCount )
        {
            throw indexOutOfBound( offset );
        }
        if( str == null )
        {
            str = "null";
        }
        int len = str.length();
        ensureCapacity_unsynchronized( fCount + len );
        System.arraycopy( fBuffer, offset, fBuffer, offset + len, fCount - offset );
        str.getChars( 0, len, fBuffer, offset );
        fCount += len;
        return this;
    }

    public TextBuffer insert(int offset, char ac[])
    {
        return insert( offset, ac, 0, ac == null ? 0 : ac.length );
    }

    /**
     * Checks both the target offset and that [dataoff, dataoff + len) lies within ac before
     * anything is moved.
     */
    public synchronized TextBuffer insert(int offset, char ac[], int dataoff, int len)
    {
        if( offset < 0 || offset > fCount )
        {
            throw indexOutOfBound( offset );
        }
        if( len < 0 || dataoff < 0 || dataoff + len > ac.length )
        {
            throw indexOutOfBound( ac.length, dataoff, dataoff + len );
        }
        ensureCapacity_unsynchronized( fCount + len );
        System.arraycopy( fBuffer, offset, fBuffer, offset + len, fCount - offset );
        System.arraycopy( ac, dataoff, fBuffer, offset, len );
        fCount += len;
        return this;
    }

    public int length()
    {
        return fCount;
    }

    /**
     * diff is the change in length, with end clipped to fCount. For "hello", replace(1, 3, "XYZ")
     * gives len 3 and diff 1, so "lo" shifts from 3 to 4 and "XYZ" fills 1..3, giving "hXYZlo".
     */
    public synchronized TextBuffer replace(int start, int end, String str)
    {
        if( start < 0 || start > fCount || start > end )
        {
            throw indexOutOfBound( start, end );
        }
        int len = str.length();
        int diff = len - ((end > fCount ? fCount : end) - start);
        ensureCapacity_unsynchronized( fCount + diff );
        // The tail moves only when the length changes and some text lies past end; when end
        // reaches or passes fCount there is no tail.
        if( diff != 0 && end < fCount )
            System.arraycopy( fBuffer, end, fBuffer, end + diff, fCount - end );
        str.getChars( 0, len, fBuffer, start );
        fCount += diff;
        return this;
    }

    /**
     * Swaps pairs from both ends toward the middle; for an odd length the middle char stays put.
     */
    public synchronized TextBuffer reverse()
    {
        ensureCapacity_unsynchronized( fCount );
        for( int i = 0; i < fCount / 2; i++ )
        {
            char c = fBuffer[i];
            fBuffer[i] = fBuffer[(fCount - i) - 1];
            fBuffer[(fCount - i) - 1] = c;
        }
        return this;
    }

    public synchronized void setCharAt(int ndx, char ch)
    {
        if( ndx < 0 || ndx >= fCount )
        {
            throw indexOutOfBound( ndx );
        }
        ensureCapacity_unsynchronized( fCount );
        fBuffer[ndx] = ch;
    }

    /**
     * Growing fills the new slots with the zero char; shrinking only lowers fCount and leaves the
     * old chars in the array.
     */
    public synchronized void setLength(int newlen)
    {
        if( newlen < 0 )
        {
            throw indexOutOfBound( newlen );
        }
        ensureCapacity_unsynchronized( newlen );
        for( int i = fCount; i < newlen; i++ )
        {
            fBuffer[i] = 0;
        }
        fCount = newlen;
    }

    public String substring(int start)
    {
        return substring( start, fCount );
    }

    public synchronized String substring(int start, int end)
    {
        if( start < 0 || end > fCount || start > end )
        {
            throw indexOutOfBound( start, end );
        }
        // The String constructor copies the chars, so later edits to this buffer do not change the
        // returned string.
        return new String( fBuffer, start, end - start );
    }
    
    public CharSequence subSequence(int start, int end)
    {
        return substring( start, end );
    }

    public String toString()
    {
        return new String( fBuffer, 0, fCount );
    }

    /**
     * Appends str's half-open range [start, end). fCount changes only after getChars succeeds, so
     * an invalid range throws and leaves the length unchanged.
     */
    public TextBuffer append(String str, int start, int end)
    {
        if( str == null )
            return append( "null" );
        int newcount = fCount + end - start;
        ensureCapacity_unsynchronized( newcount );
        str.getChars( start, end, fBuffer, fCount );
        fCount = newcount;
        return this;
    }

    /**
     * Copies straight from the StringBuffer's chars into fBuffer, avoiding an intermediate String.
     */
    public TextBuffer append(StringBuffer sb)
    {
        if( sb == null )
            return append( "null" );
        int len = sb.length();
        int newcount = fCount + len;
        ensureCapacity_unsynchronized( newcount );
        sb.getChars( 0, len, fBuffer, fCount );
        fCount = newcount;
        return this;
    }

    public TextBuffer append(StringBuffer sb, int start, int end)
    {
        if( sb == null )
            return append( "null" );
        int newcount = fCount + end - start;
        ensureCapacity_unsynchronized( newcount );
        sb.getChars( start, end, fBuffer, fCount );
        fCount = newcount;
        return this;
    }

    public TextBuffer append(ITextRange range)
    {
        if( range == null )
            return append( "null" );
        // A range's indexes are into the whole text; its toString() is the range alone.
        return append( range.toString() );
    }

    /**
     * Copies the range's chars in [start, end) through its getChars, rather than its whole text as
     * the one-argument overload does.
     */
    public TextBuffer append(ITextRange range, int start, int end)
    {
        if( range == null )
            return append( "null" );
        int newcount = fCount + end - start;
        ensureCapacity_unsynchronized( newcount );
        range.getChars( start, end, fBuffer, fCount );
        fCount = newcount;
        return this;
    }

    /**
     * Inserts str's chars [start, end) at offset; a null str inserts the text "null" and ignores
     * start and end.
     */
    public TextBuffer insert(int offset, String str, int start, int end)
    {
        if( offset < 0 || offset > fCount )
        {
            throw indexOutOfBound( offset );
        }
        if( end < start )
            throw indexOutOfBound( start, end );
        if( str == null )
        {
            return insert( offset, "null" );
        }
        else
        {
            int newcount = fCount + end - start;
            ensureCapacity_unsynchronized( newcount );
            // Opens a gap of end - start chars at offset by moving the tail right before the slice
            // is copied in.
            System.arraycopy( fBuffer, offset, fBuffer, offset + end - start, fCount - offset );
            str.getChars( start, end, fBuffer, offset );
            fCount = newcount;
            return this;
        }
    }

    /**
     * Adds one space only after a non-whitespace last char, so words can be joined without
     * doubling spaces; returns whether it added one.
     */
    public boolean appendSpaceCond()
    {
        if( fCount > 0 && !Character.isWhitespace( fBuffer[fCount - 1] ) )
        {
            append( ' ' );
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Strips space, tab and no-break space '\240' from both ends, trailing side first by lowering
     * fCount, then shifting the rest left over the leading run. Returns true if anything was
     * removed.
     */
    public boolean trimSpaces()
    {
        int i = 0;
        boolean b = false;
        for( ; i < fCount; i++ )
        {
            char c = fBuffer[i];
            if( c != ' ' && c != '\t' && c != '\240' )
                break;
        }
        // The condition fCount > i stops the trailing scan at the end of the leading run, so an
        // all-space buffer ends with fCount == i and the shift below leaves it empty.
        while( fCount > i ) 
        {
            char c = fBuffer[fCount - 1];
            if( c != ' ' && c != '\t' && c != '\240' )
                break;
            fCount--;
            b = true;
        }
        // The shift below writes into the array in place, so a shared array is copied first.
        if( shared )
            ensureCapacity_unsynchronized( fCount );
        if( i != 0 )
        {
            System.arraycopy( fBuffer, i, fBuffer, 0, fCount - i );
            fCount -= i;
            return true;
        }
        else
        {
            return b;
        }
    }

    public boolean trimLeadingSpaces()
    {
        int i;
        for( i = 0; i < fCount; i++ )
        {
            char c = fBuffer[i];
            if( c != ' ' && c != '\t' && c != '\240' )
                break;
        }
        if( shared )
            ensureCapacity_unsynchronized( fCount );
        if( i != 0 )
        {
            System.arraycopy( fBuffer, i, fBuffer, 0, fCount - i );
            fCount -= i;
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Character.isWhitespace also covers line breaks but not '\240', so this differs from
     * trimLeadingSpaces in both directions.
     */
    public boolean trimLeadingWhitespaces()
    {
        int i;
        for( i = 0; i < fCount && Character.isWhitespace( fBuffer[i] ); i++ );
        if( shared )
            ensureCapacity_unsynchronized( fCount );
        if( i != 0 )
        {
            System.arraycopy( fBuffer, i, fBuffer, 0, fCount - i );
            fCount -= i;
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Only lowers fCount, so no copy of a shared array is needed.
     */
    public boolean trimTrailingSpaces()
    {
        boolean b = false;
        while( fCount > 0 ) 
        {
            char c = fBuffer[fCount - 1];
            if( c != ' ' && c != '\t' && c != '\240' )
                break;
            b = true;
            fCount--;
        }
        return b;
    }

    public boolean trimTrailingWhitespaces()
    {
        boolean b = false;
        while( fCount > 0 && Character.isWhitespace( fBuffer[fCount - 1] ) )
        {
            fCount--;
            b = true;
        }
        return b;
    }

    /**
     * Removes trailing line breaks, counting CRLF as one break and a lone CR or LF as one each.
     * For "x\r\n\n", the LF is removed first (n = 1), then CR and LF together (n = 2), and 2 is
     * returned.
     */
    public int trimTrailingLineBreaks()
    {
        int n = 0;
        while( fCount > 0 ) 
        {
            char c = fBuffer[fCount - 1];
            if( c == '\n' )
            {
                // A CR before this LF is dropped by the extra decrement, so the pair costs one
                // count.
                if( fCount > 1 && fBuffer[fCount - 2] == '\r' )
                    fCount--;
            }
            else if( c != '\r' )
                break;
            fCount--;
            n++;
        }
        return n;
    }

    /**
     * Scans back over trailing whitespace and cuts the text just after the earliest line break in
     * that run, keeping that break. Each break found adds one to n, which starts at -1. For "abc\n
     * \n \t", it cuts to "abc\n" and returns 1. If there is no break, it returns -1 and the text
     * is unchanged.
     */
    public int trimTrailingBlankLines()
    {
        int n = -1;
        for( int i = fCount - 1; i >= 0; i-- )
        {
            char c = fBuffer[i];
            if( c == '\n' )
            {
                fCount = i + 1;
                n++;
                // Steps over the CR of a CRLF pair so the pair counts once.
                if( i > 0 && fBuffer[i - 1] == '\r' )
                    i--;
            }
            else if( c == '\r' )
            {
                fCount = i + 1;
                n++;
            }
            else if( !Character.isWhitespace( c ) )
                break;
        }

        return n;
    }

    /**
     * Removes the smallest indentation shared by the non-blank lines, measuring tabs as advancing
     * to the next multiple of tabSize. Blank lines do not lower the minimum, but they lose up to
     * the same amount of leading blanks.
     */
    public void leftAlign(int tabSize)
    {
        // Start offsets of each line, beginning with 0; an entry is added after every CR, LF or
        // CRLF.
        IntList lines = new IntList();
        lines.add( 0 );
        int minIndent = fCount;
        boolean blankLine = true;
        for( int i = 0; i < fCount; i++ )
        {
            char c = fBuffer[i];
            if( c == '\r' )
            {
                // A CRLF pair is read as one break, so the next line starts after the LF.
                if( i + 1 < fCount && fBuffer[i + 1] == '\n' )
                    i++;
                c = '\n';
            }
            if( c == '\n' )
            {
                lines.add( i + 1 );
                // A line's indent is measured only when it closed with non-blank content;
                // blankLine then resets for the new line.
                if( !blankLine )
                {
                    int indent = indentOf( lines.getLast( 2 ), tabSize );
                    if( indent < minIndent )
                        minIndent = indent;
                    blankLine = true;
                }
            }
            else if( c != ' ' && c != '\240' && c != '\t' )
                blankLine = false;
        }

        // The last line has no closing break, so it is measured here if it holds text.
        if( !blankLine )
        {
            int indent = indentOf( lines.getLast(), tabSize );
            if( indent < minIndent )
                minIndent = indent;
        }
        // Lines are processed from last to first, because removing chars from a later line does
        // not move the start offsets recorded for earlier lines.
        for( int i = lines.size() - 1; i >= 0; i-- )
        {
            int from = lines.get ( i );
            int to = skipIndent( minIndent, from, tabSize );
            if( to > from )
            {
                if( shared )
                    ensureCapacity_unsynchronized( fCount );
                System.arraycopy( fBuffer, to, fBuffer, from, fCount - to );
                fCount -= to - from;
            }
        }
    }

    public int indexOf(String s)
    {
        return indexOf( s, 0 );
    }

    public int indexOf(String s, int from)
    {
        return indexOf( s.toCharArray(), 0, s.length(), from );
    }

    public int lastIndexOf(String s)
    {
        return lastIndexOf( s, fCount );
    }

    public int lastIndexOf(String s, int from)
    {
        return lastIndexOf( s.toCharArray(), 0, s.length(), from );
    }

    /**
     * The third argument works as an end index into srcChars, since clen -= start turns it into
     * the pattern length. Scans for the first pattern char, then verifies the rest. For "abcabc",
     * pattern "ca" from 0: the 'c' at 2 is followed by 'a', so it returns 2.
     */
    public int indexOf(char srcChars[], int start, int clen, int i)
    {
        clen -= start;
        if( i >= fCount )
        {
            // At or past the end, an empty pattern matches at fCount and any other pattern fails.
            return clen != 0 ? -1 : fCount;
        }
        if( clen == 0 )
        {
            return i;
        }
        char c = srcChars[start];
        // latestStart is the last offset where the whole pattern still fits, so the inner
        // comparison never reads past fCount.
        int latestStart = fCount - clen;
        while( true ) 
        {
            for( ; i <= latestStart; i++ )
            {
                if( fBuffer[i] == c )
                    break;
            }

            if( i > latestStart )
            {
                return -1;
            }
            int k;
            int j = i;
            for( k = 1; k < clen; k++ )
                if( fBuffer[j + k] != srcChars[start + k] )
                    break;

            if( k >= clen )
                break;
            i++;
        }
        return i;
    }

    /**
     * Finds the last match starting at or before from. It scans backwards for the pattern's last
     * char, then compares leftward. For "abcabc", "ab" with from 6: from clamps to 4, the 'b' at 4
     * is preceded by 'a', so it returns 3.
     */
    public int lastIndexOf(char srcChars[], int start, int end, int from)
    {
        int len = end - start;
        int latestStart = fCount - len;
        if( from > latestStart )
            from = latestStart;
        if( from < 0 )
            return -1;
        if( len == 0 )
            return from;
        // lowest buffer position the last pattern char can occupy
        int minLast = len - 1;
        int srcLast = end - 1;
        char c = srcChars[srcLast];
        // i is where the pattern's last char would sit if the match started at from.
        int i = from + (len - 1);
        while( true )
        {
            for( ; i >= minLast; i-- )
            {
                if( fBuffer[i] == c )
                    break;
            }
            if( i < minLast )
            {
                return -1;
            }
            int k;
            for( k = 1; k < len; k++ )
                if( fBuffer[i - k] != srcChars[srcLast - k] )
                    break;

            if( k >= len )
                return i - len + 1;
            i--;
        }
    }

    public void clear()
    {
        fCount = 0;
    }

    public int indexOf(char c)
    {
        return indexOf( c, 0, fCount );
    }

    public int indexOf(char c, int from)
    {
        return indexOf( c, from, fCount );
    }

    /**
     * Searches the half-open range [from, to) and returns -1 if c is not found.
     */
    public int indexOf(char c, int from, int to)
    {
        if( from < 0 || to > fCount )
            throw indexOutOfBound( from, to );
        for( int i = from; i < to; i++ )
            if( fBuffer[i] == c )
                return i;

        return -1;
    }

    public int lastIndexOf(char c)
    {
        return lastIndexOf( c, 0, fCount );
    }

    public int lastIndexOf(char c, int to)
    {
        return lastIndexOf( c, 0, to );
    }

    /**
     * Same range as indexOf(char, from, to), scanned from to - 1 down to from, so it returns the
     * highest match.
     */
    public int lastIndexOf(char c, int from, int to)
    {
        if( from < 0 || to > fCount )
            throw indexOutOfBound( from, to );
        for( int i = to - 1; i >= from; i-- )
            if( fBuffer[i] == c )
                return i;

        return -1;
    }

    /**
     * Returns an int so that -1 can mean empty, which is distinct from every char value.
     */
    public int lastChar()
    {
        if( fCount == 0 )
            return -1;
        else
            return fBuffer[fCount - 1];
    }

    public TextBuffer deleteLast()
    {
        if( fCount == 0 )
            throw indexOutOfBound( fCount );
        fCount--;
        return this;
    }

    /**
     * Drops the last n chars by lowering fCount; asking for more than the length throws.
     */
    public TextBuffer deleteLast(int n)
    {
        if( n > fCount )
            throw indexOutOfBound( fCount - n );
        fCount -= n;
        return this;
    }

    public int count(char c)
    {
        return count( c, 0, fCount );
    }

    /**
     * No bounds check here; callers keep 0 <= from and to <= length(), otherwise leftover array
     * chars are counted.
     */
    public int count(char c, int from, int to)
    {
        int n = 0;
        for( int i = from; i < to; i++ )
            if( fBuffer[i] == c )
                n++;

        return n;
    }

    public int countLeadingLineBreaks()
    {
        return countLeadingLineBreaks( 0, fCount );
    }

    /**
     * Counts consecutive breaks starting at from, with CRLF counted once; it stops at the first
     * other char, including spaces.
     */
    public int countLeadingLineBreaks(int from, int to)
    {
        int n = 0;
        for( int i = from; i < to; i++ )
        {
            char c = fBuffer[i];
            if( c == '\n' )
                n++;
            else if( c == '\r' )
            {
                n++;
                if( i + 1 < to && fBuffer[i + 1] == '\n' )
                    i++;
            }
            else
                break;
        }

        return n;
    }

    public int countLeadingBlankLines()
    {
        return countLeadingBlankLines( 0, fCount );
    }

    /**
     * Counts line breaks in the whitespace run starting at from, minus one, so whitespace after
     * the last break belongs to the first text line. "  \n\n x" has two breaks and yields 1; it
     * yields -1 when the run has no break.
     */
    public int countLeadingBlankLines(int from, int to)
    {
        int n = -1;
        for( int i = from; i < to; i++ )
        {
            char c = fBuffer[i];
            if( c == '\n' )
                n++;
            else if( c == '\r' )
            {
                n++;
                if( i + 1 < to && fBuffer[i + 1] == '\n' )
                    i++;
            }
            else if( !Character.isWhitespace( c ) )
                break;
        }

        return n;
    }

    /**
     * An empty buffer counts as all spaces and returns true.
     */
    public boolean isSpaces()
    {
        for( int i = 0; i < fCount; i++ )
        {
            char c = fBuffer[i];
            if( c != ' ' && c != '\t' && c != '\240' )
                return false;
        }
        return true;
    }

    public boolean isWhitespaces()
    {
        for( int i = 0; i < fCount; i++ )
        {
            if( !Character.isWhitespace( fBuffer[i] ) )
                return false;
        }
        return true;
    }

    public int skipSpaces(int i)
    {
        return skipSpaces( i, fCount );
    }

    /**
     * Returns the first index at or after i, below limit, that is not a space, tab or '\240', or
     * limit if all of them are.
     */
    public int skipSpaces(int i, int limit)
    {
        while( i < limit ) 
        {
            char c = fBuffer[i];
            if( c != ' ' && c != '\t' && c != '\240' )
                break;
            i++;
        }
        return i;
    }

    public int skipWhitespaces(int i)
    {
        return skipWhitespaces( i, fCount );
    }

    public int skipWhitespaces(int i, int limit)
    {
        while( i < limit && Character.isWhitespace( fBuffer[i] ) ) 
            i++;
        return i;
    }

    /**
     * Measures the column reached by the leading blanks from i. Spaces and '\240' add one; a tab
     * jumps to the next multiple of tabSize. With tabSize 4, columns 3 and 4 each jump to 4 and 8
     * respectively.
     */
    public int indentOf(int i, int tabSize)
    {
        int indent = 0;
        for( int j = i; j < fCount; j++ )
        {
            char c = fBuffer[j];
            if( c == '\t' )
            {
                indent = (indent / tabSize + 1) * tabSize;
                continue;
            }
            if( c != ' ' && c != '\240' )
                break;
            indent++;
        }

        return indent;
    }

    /**
     * Same effect as deleteLast(len), reporting len itself in the exception message.
     */
    public void decLength(int len)
    {
        if( len > fCount )
            throw indexOutOfBound( len );
        fCount -= len;
    }

    /**
     * Returns a new array of exactly length() chars, so callers cannot reach fBuffer through it.
     */
    public char[] toCharArray()
    {
        char[] buf = new char[fCount];
        System.arraycopy( fBuffer, 0, buf, 0, fCount );
        return buf;
    }

    /**
     * Advances from k over blanks until maxIndent columns are covered or a non-blank char appears.
     * A tab crossing maxIndent is still consumed whole: with tabSize 4 and maxIndent 2, "\tx"
     * skips the tab and returns k + 1.
     */
    private int skipIndent(int maxIndent, int k, int tabSize)
    {
        int indent = 0;
        int j = k;
        for( ; j < fCount && indent < maxIndent; j++ )
        {
            char c = fBuffer[j];
            if( c == ' ' || c == '\240' )
            {
                indent++;
                continue;
            }
            if( c != '\t' )
                break;
            indent = (indent / tabSize) * tabSize + tabSize;
        }
        return j;
    }

    private IndexOutOfBoundsException indexOutOfBound(int offset)
    {
        return new StringIndexOutOfBoundsException(  "length=" + fCount + ", index=" + offset );
    }

    private IndexOutOfBoundsException indexOutOfBound(int start, int end)
    {
        return new StringIndexOutOfBoundsException(  "length=" + fCount + ", start=" + start + ", end=" + end );
    }

    /**
     * Takes an explicit length, because the caller reports a bad range in a source array, not in
     * this buffer.
     */
    private IndexOutOfBoundsException indexOutOfBound(int length, int start, int end)
    {
        return new StringIndexOutOfBoundsException(  "length=" + length + ", start=" + start + ", end=" + end );
    }
}

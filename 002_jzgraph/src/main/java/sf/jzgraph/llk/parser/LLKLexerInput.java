/*
 * Character-array input for a lexer. The lexer peeks with LA/LT and advances with consume or a
 * match variant, calling newline() and tab() itself because advancing only adds one to column.
 * lineInfo keeps each line's start offset so getLineColumn can rebuild line and column for an
 * earlier offset. mark pushes a four-int record that rewind pops, so the two must pair like
 * brackets. Failed matches throw LLKParseException at the locator-mapped position, and passing the
 * end throws LLKParseError.
 */
package sf.jzgraph.llk.parser;

import sf.blacksun.util.struct.IntList;

public final class LLKLexerInput implements ILLKLexerInput {
    private static final String NAME = "LLKLexerInput";
    private static final boolean CHECK = true;

    private static final int DEFAULT_TAB_WIDTH = 8;
    /**
     * Ints per mark record: offset, line, column and line-start count. markLocations starts at 128
     * and doubles, so its length stays a multiple of this.
     */
    private static final int MARKER_SIZE = 4;

    /**
     * Lookahead result at either end of the source; -1 never equals a char.
     */
    public static final int EOF = -1;

    protected String filename;
    protected int offset;
    /**
     * line and column are 1-based, and they are only right if the lexer calls newline() and tab()
     * as it passes those characters.
     */
    protected int line;
    protected int column;
    /**
     * Starts as this object, whose mapLocation returns its argument unchanged.
     */
    protected ISourceLocator locator;

    private char[] source;
    private int length;
    private int tabWidth;
    private int markOffset;
    private int[] markLocations;
    private LineInfo lineInfo;

    public LLKLexerInput(final char[] str) {
        this(str, DEFAULT_TAB_WIDTH);
    }

    public LLKLexerInput(final char[] str, int tabwidth) {
        source = str;
        length = source.length;
        markLocations = new int[128];
        lineInfo = new LineInfo();
        tabWidth = tabwidth;
        locator = this;
        reset();
    }

    /**
     * filename, locator and tabWidth survive a reset, while open marks are discarded.
     */
    public void reset() {
        line = 1;
        column = 1;
        offset = 0;
        markOffset = 0;
        lineInfo.clear();
    }

    /**
     * The capacity test covers all four writes because markOffset and the array length are both
     * multiples of four. Saving lineInfo.size() lets rewind drop line starts recorded after the
     * mark.
     */
    public final void mark() {
        if (markOffset >= markLocations.length) {
            expandMarkLocations();
        }
        markLocations[markOffset++] = offset;
        markLocations[markOffset++] = line;
        markLocations[markOffset++] = column;
        markLocations[markOffset++] = lineInfo.size();
    }

    /**
     * Pops in the reverse of mark's push order and needs a matching earlier mark. Restoring
     * lineInfo's size drops newline() entries made during the lookahead.
     */
    public final void rewind() {
        lineInfo.setSize(markLocations[--markOffset]);
        column = markLocations[--markOffset];
        line = markLocations[--markOffset];
        offset = markLocations[--markOffset];
    }

    /**
     * Adds one to column for any character, tabs and line breaks included. At offset == length it
     * throws LLKParseError instead.
     */
    public final void consume() throws LLKParseError {
        if (offset >= length) {
            throw new LLKParseError("consume() passed EOF");
        }
        ++offset;
        ++column;
    }

    /**
     * Past the end, offset is clamped to length before the message is built: length 10, offset 8
     * and n 3 report offset=10, n=3, and column stays unchanged.
     */
    public final void consume(int n) throws LLKParseError {
        if (offset + n > length) {
            offset = length;
            throw new LLKParseError("consume(int) passed EOF: length="+length
                                    +", offset="+offset+", n="+n);
        }
        offset += n;
        column += n;
    }

    public final int LA0() {
        if (offset == 0) {
            return EOF;
        } else {
            return source[offset-1];
        }
    }

    public final int LA1() {
        if (offset >= length) {
            return EOF;
        } else {
            return source[offset];
        }
    }

    /**
     * n counts from the next character: LA(1) equals LA1(), and at offset 5, LA(3) reads
     * source[7]. n must be 1 or more, or 0 once something has been consumed.
     */
    public final int LA(int n) {
        n += offset-1;
        if (n >= length) {
            return EOF;
        } else {
            return source[n];
        }
    }

    /**
     * LT0, LT1 and LT(n) give exactly what LA0, LA1 and LA(n) give.
     */
    public final int LT0() {
        if (offset == 0) {
            return EOF;
        } else {
            return source[offset-1];
        }
    }

    public final int LT1() {
        if (offset >= length) {
            return EOF;
        } else {
            return source[offset];
        }
    }

    public final int LT(int n) {
        n += offset-1;
        if (n >= length) {
            return EOF;
        } else {
            return source[n];
        }
    }

    public final void setLocation(final String filename, int offset, int line, int column) {
        this.filename = filename;
        this.offset = offset;
        this.line = line;
        this.column = column;
    }

    public String getLocationString() {
        return (filename == null ? "" : filename)
            + "(" + line + "," + column + ")";
    }

    public final  String  getFilename(){ return filename; }
    public final  int  getOffset(){ return offset; }
    public final  int  getLine(){ return line; }
    public final  int  getColumn(){ return column; }
    public final  char[]  getSource(){ return source; }
    public final  String       getSource(final int start, final int end) {
        return new String(source, start, end-start);
    }
    public ISourceLocator getLocator() { return locator; }
    public ISourceLocation mapLocation(final ISourceLocation loc) { return loc; }
    public void setLocator(final ISourceLocator locator) {
        this.locator = locator;
    }
    public ISourceLocation getLocation() {
        return new SourceLocation(filename, offset, line, column);
    }
    /**
     * Any offset other than the current one is recomputed by getLineColumn from the line starts
     * that newline() has recorded so far.
     */
    public ISourceLocation getLocation(int offset) {
        if (offset == this.offset) {
            return getLocation();
        } else {
            final int[] lineColumn = new int[2];
            getLineColumn(lineColumn, offset);
            return new SourceLocation(filename, offset, lineColumn[0], lineColumn[1]);
        }
    }
    public void getLocation(final ISourceLocation loc) {
        loc.setLocation(filename, offset, line, column);
    }
    public void getLocation(final ISourceLocation loc, final int offset) {
        if (offset == this.offset) {
            getLocation(loc);
        } else {
            final int[] lineColumn = new int[2];
            getLineColumn(lineColumn, offset);
            loc.setLocation(filename, offset, lineColumn[0], lineColumn[1]);
        }
    }
    public final int		getTabWidth() { return tabWidth; }
    public final void	setTabWidth(final int w) { tabWidth = w; }

    /**
     * Stores the current offset as the new line's start, so the call belongs after the break is
     * consumed; otherwise getLineColumn counts the break as a column.
     */
    public final void newline() {
        ++line;
        column = 1;
        lineInfo.newline(offset);
    }

    /**
     * Moves column, not offset, to the next tab stop: with tabWidth 8, columns 1 to 8 go to 9 and
     * column 9 goes to 17. A tabWidth of 0 throws ArithmeticException.
     */
    public final void tab() {
        column = (((column-1)/tabWidth)+1)*tabWidth+1;
    }

    // One character match.

    public final void match(char c) 
        throws LLKParseException, LLKParseError {
        if (offset < length && source[offset] == c) {
            ++offset;
            ++column;
        } else {
            throw _throwMismatch("match(char): expected=", c);
        }
    }

    // One character match (inverted).

    public final void matchNot(char c) 
        throws LLKParseException, LLKParseError {
        if (offset < length && source[offset] != c) {
            ++offset;
            ++column;
        } else {
            throw _throwMismatch("matchNot(char): not expected=", c);
        }
    }

    // Bit set match.

    public final void match(int[] bset) 
        throws LLKParseException, LLKParseError {
        // At end of input LA1() is -1, which llkGetBit rejects, so this throws a mismatch.
        if (llkGetBit(LA1(), bset)) {
            consume();
        } else {
            throw _throwMismatch("match(BitSet): expected=", bset);
        }
    }

    // Inverted matching.

    public final void matchNot(int[] bset) 
        throws LLKParseException, LLKParseError {
        if (llkGetBitInverted(LA1(), bset)) {
            consume();
        } else {
            throw _throwMismatch("match(BitSet): expected=", bset);
        }
    }

    // Range matches.

    public final void match(char first, char last) 
        throws LLKParseException, LLKParseError {
        // Both bounds are inclusive. c stays -1 at end of input and is then printed as (char) -1.
        int c = -1;
        if ( offset < length
             && (c=source[offset]) >= (int) first && c <= (int) last ) {
            ++offset;
            ++column;
        } else {
            throw _throwMismatch("match(char, char): range=", first, last, (char) c);
        }
    }

    public final void matchNot(char first, char last) 
        throws LLKParseException, LLKParseError {
        int c = -1;
        if ( offset < length
             && ((c=source[offset]) < (int) first || c > (int) last)
             ) {
            ++offset;
            ++column;
        } else {
            throw _throwMismatch("matchNot(char, char): range=", first, last, (char) c);
        }
    }

    /**
     * Consumes as it compares, so after a mismatch the matched prefix stays consumed. Callers that
     * need to back out should mark() first and rewind() afterwards.
     */
    public final void match(String s) 
        throws LLKParseException, LLKParseError {
        int len = s.length();
        for (int i = 0; i < len; i++) {
            if (LA1() != s.charAt(i)) {
                throw _throwMismatch("match(String): expected string="
                                     +s+", char="+s.charAt(i)+", actual="+(char) LA1());
            } else {
                consume();
            }
        }
    }

    /**
     * The first start characters are consumed unchecked: match("digraph", 1) skips "d" and
     * compares "igraph". consume(start) throws LLKParseError if the skip passes the end.
     */
    public final void match(String s, int start) 
        throws LLKParseException, LLKParseError {
        consume(start);
        int len = s.length();
        for (int i = start; i < len; i++) {
            if (LA1() != s.charAt(i)) {
                throw _throwMismatch("match(String, start): expected string="
                                     +s+", char="+s.charAt(i)+", actual="+(char) LA1());
            }
            consume();
        }
    }

    public final void match(char[] s) 
        throws LLKParseException, LLKParseError {
        int len = s.length;
        for (int i = 0; i < len; i++) {
            if (LA1() != s[i]) {
                throw _throwMismatch("match(char[]): expected string="
                                     +new String(s)+", char="+s[i]+", actual="+(char) LA1());
            }
            consume();
        }
    }

    public final void match(char[] s, int start) 
        throws LLKParseException, LLKParseError {
        consume(start);
        int len = s.length;
        for (int i = start; i < len; i++) {
            if (LA1() != s[i]) {
                throw _throwMismatch("match(char[], int): expected string="
                                     +new String(s)+", char="+s[i]+", actual="+(char) LA1());
            }
            consume();
        }
    }

    public void	setFilename(final String filename) { this.filename = filename; }
    /**
     * Keeps filename. setSize(line) leaves one line-start entry per line up to the restored line.
     */
    public void setLocation(final SourceLocation loc) {
        offset = loc.offset;
        line = loc.line;
        column = loc.column;
        lineInfo.setSize(line);
    }

    /**
     * getOffset reads entry ln - 1, so getLine yields a 1-based line. Columns are rebuilt from the
     * line start using tab()'s rule. For a line starting at p with text "\tab" and tabWidth 8, the
     * tab takes column 1 to 9 and "a" to 10, so offset p + 2 is column 10.
     */
    public final void getLineColumn(int[] ret, final int offset) {
        final int ln = lineInfo.getLine(offset);
        final int p = lineInfo.getOffset(ln);
        int col = 1;
        for (int i = p; i < offset; ++i) {
            if (source[i] == '\t') {
                col = ((((col - 1) / tabWidth) + 1) * tabWidth) + 1;
            } else {
                ++col;
            }
        }
        ret[0] = ln;
        ret[1] = col;
    }

    /**
     * Returned rather than thrown, so call sites write throw _throwMismatch(...), which ends the
     * branch for the compiler.
     */
    protected LLKParseException _throwMismatch(final String msg) {
        return new LLKParseException(msg, getLocator().mapLocation(getLocation()));
    }

    protected LLKParseException _throwMismatch(final String msg, int[] bset) {
        return new LLKParseException(msg+_toString(bset)+", actual="+LA1(),
                                     getLocator().mapLocation(getLocation()));
    }

    protected LLKParseException _throwMismatch(final String msg, final char c) {
        return new LLKParseException(msg+'\''+c+"', actual='"+(char) LA1()+'\'',
                                     getLocator().mapLocation(getLocation()));
    }

    protected LLKParseException _throwMismatch(final String msg, final char first, final char last, final char c) {
        return new LLKParseException(msg+"('"+first+"'..'"+last+"'), actual='"
                                     + c + '\'', getLocator().mapLocation(getLocation()));
    }

    /**
     * {5, 255} gives "0x5, 0xff".
     */
    protected final String _toString(int[] bset) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < bset.length; i++) {
            if (i != 0) {
                buf.append(", 0x");
            } else {
                buf.append("0x");
            }
            buf.append(Integer.toHexString(bset[i]));
        }
        return buf.toString();
    }

    /**
     * Bit n sits in word n >> 5 at bit n & 0x1f, so n = 65 tests bit 1 of bitArray[2]. Negative n
     * such as EOF, or a word past the array, gives false.
     */
    protected static final boolean llkGetBit(int n, int[] bitArray) {
        int mask = n & 0x1f;
        if (n >= 0 && (n >>= 5) < bitArray.length && (bitArray[n] & (1 << mask)) != 0) {
            return true;
        }
        return false;
    }

    /**
     * True for non-negative n whose bit is clear or lies past the array. Negative n gives false,
     * so EOF never matches an inverted set.
     */
    protected static final boolean llkGetBitInverted(int n, int[] bitArray) {
        int mask = n & 0x1f;
        if (n >= 0 && ((n >>= 5) >= bitArray.length || (bitArray[n] & (1 << mask)) == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Copies only the markOffset ints in use. Doubling from 128 keeps the length a multiple of
     * MARKER_SIZE, and the check only prints to System.err.
     */
    private final void expandMarkLocations() {
        int[] ret = new int[markLocations.length*2];
        System.arraycopy(markLocations, 0, ret, 0, markOffset);
        markLocations = ret;

        if (ret.length % MARKER_SIZE != 0) {
            System.err.println(
                               "LLKLexerInput.expandMarkLocations(): assert (ret.length%MARKER_SIZE)==0"
                               );
        }
    }

    public static class LineInfo {
        private static final int DEF_SIZE = 1024;

        private IntList lineStarts = new IntList(DEF_SIZE);

        public LineInfo() { lineStarts.push(0); }

        public void clear() { lineStarts.clear(); lineStarts.push(0); }

        public int size() { return lineStarts.size(); }

        public void setSize(int size) { lineStarts.setLength(size); }

        public void newline(int offset) { lineStarts.push(offset); }

        public int getLineCount() { return lineStarts.size(); }

        /**
         * getLineColumn and getOffset use its result as a 1-based line.
         */
        public int getLine(int offset) { return lineStarts.insertionIndex(offset); }

        public int getOffset(int line) { return lineStarts.get(line-1); }
    };

}

/*
 * Character-level input driven by a lexer: LT and LA methods return character codes, and newline
 * and tab keep line and column in step. Each match variant consumes input when the next characters
 * fit and throws LLKParseException otherwise.
 */
package sf.jzgraph.llk.parser;

public interface ILLKLexerInput extends ILLKInput, ISourceLocator, ISourceLocation {
    /**
     * -1 lies outside the char range 0 to 65535, so it cannot be mistaken for a character read
     * from the source.
     */
    public static final int EOF = -1;
    public int LT0();
    public int LT1();
    public int LT(final int i);

    public void setFilename(final String filename);
    public void setLocator(final ISourceLocator srcLoc); 
    public ISourceLocator getLocator();

    public ISourceLocation getLocation();
    public ISourceLocation getLocation(final int offset);
    public void getLocation(final ISourceLocation location);
    public void getLocation(final ISourceLocation location, final int offset);

    public char[] getSource();
    public String getSource(final int start, final int end);

    public void newline();
    public void tab();
    public void setTabWidth(final int tabWidth);
    public int getTabWidth();

    public void match(char c) throws LLKParseException;

    public void matchNot(char c) throws LLKParseException;

    /**
     * bset is a bit set of character codes packed 32 per int, as LLKLexerInput reads it.
     */
    public void match(int[] bset) throws LLKParseException;

    public void matchNot(int[] bset) throws LLKParseException;

    public void match(char first, char last) throws LLKParseException;

    public void matchNot(char first, char last) throws LLKParseException;

    public void match(String s) throws LLKParseException;

    public void match(String s, int start) throws LLKParseException;

    public void match(char[] s) throws LLKParseException;

    public void match(char[] s, int start) throws LLKParseException;
}

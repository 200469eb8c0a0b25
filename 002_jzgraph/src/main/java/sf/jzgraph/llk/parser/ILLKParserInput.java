/*
 * Token-level input for a parser: LT0, LT1 and LT(n) return tokens rather than codes. The match
 * variants test the next token's type against one code, a bit set of codes or a first-last pair,
 * throwing LLKParseException when it does not fit.
 */
package sf.jzgraph.llk.parser;

public interface ILLKParserInput extends ILLKInput {
    /**
     * 0, the same value as the EOF token type in ILLKDotLexer and ILLKDotParser.
     */
    public static final int EOF = 0;
   
    public ILLKToken LT0();
    public ILLKToken LT1();
    public ILLKToken LT(int index);

    public char[] getSource();
    public String getSource(final int start, final int end);
    public ISourceLocator getLocator();
    public void getLocation(final ISourceLocation location);
    public ISourceLocation getLocation(int offset);

    public void enableContext(final String contextType);
    public void disableContext(final String contextType);

    public void match(int tokenType) throws LLKParseException;

    public void matchNot(int tokenType) throws LLKParseException;

    public void match(int[] bset) throws LLKParseException;

    public void matchNot(int[] bset) throws LLKParseException;

    public void match(int first, int last) throws LLKParseException;

    public void matchNot(int first, int last) throws LLKParseException;
}

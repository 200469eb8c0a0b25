/*
 * Gives the parser token lookahead over a lexer. Tokens form a chain through getNext/setNext:
 * LT(i) walks i links from the current token and asks the lexer for each missing one, and consume
 * moves the current token one link on. Consumed tokens stay linked, so mark can save the current
 * token and rewind can restore it, replaying the same chain without lexing again. The match
 * methods check LT1 against one type, a type range or a bit set and then consume it; on a mismatch
 * they throw an LLKParseException placed at LT1.
 */
package sf.jzgraph.llk.parser;

import java.util.Stack;

/**
 * Token input for the parser, read from a lexer on demand. LT0 is the token consumed last and
 * LT1 the next one; before the first consume LT0 is the lexer's head token.
 */
public final class LLKParserInput implements ILLKParserInput {
    private static final String NAME = "LLKParserInput";

    private final ILLKLexer lexer;
    private ILLKToken lt0;
    /**
     * Tokens marked by mark(), as a stack.
     */
    private final Stack marks = new Stack();

    public LLKParserInput(final ILLKLexer lexer) {
        this.lexer = lexer;
        // Sets lt0 before any lookahead, since every LA and LT call dereferences it.
        reset();
    }

    public void reset() {
        lt0 = lexer.llkReset();
        marks.clear();
    }

    public void mark() {
        // Each rewind must follow a matching mark, because Stack.pop on an empty stack throws
        // EmptyStackException; reset clears all marks.
        marks.push(lt0);
    }

    public void rewind() {
        lt0 = (ILLKToken) marks.pop();
    }

    public void consume() {
        lt0 = LT1();
    }

    public void consume(final int count) {
        // A count of zero or less consumes nothing.
        for (int i = 0; i < count; ++i) consume();
    }

    public int LA0() { return lt0.getType(); }
    public int LA1() { return LT1().getType(); }
    public int LA(final int i) { return LT(i).getType(); }

    public ILLKToken LT0() { return lt0; }
    public ILLKToken LT1() { return LT(1); }

    /**
     * Reads from the lexer as far as needed; past the end every token is EOF.
     */
    public ILLKToken LT(final int index) {
        ILLKToken t = lt0;
        for (int i = 0; i < index; ++i) {
            if (t.getNext() == null) {
                // An EOF token with no successor is returned for every further index, so looking
                // past the end never calls the lexer again.
                if (t.getType() == EOF) return t;
                ILLKToken n = lexer.llkNextToken();
                // Links n only if t still has no successor after the lexer call; a link the lexer
                // already made is kept.
                if (t.getNext() == null) t.setNext(n);
            }
            t = t.getNext();
        }
        return t;
    }

    public char[] getSource() { return lexer.llkGetSource(); }
    public String getSource(final int start, final int end) { return lexer.llkGetSource(start, end); }
    public ISourceLocator getLocator() { return lexer.llkGetLocator(); }
    public ISourceLocation getLocation(int offset) { return lexer.llkGetLocation(offset); }

    /**
     * Fills in the location of LT1.
     */
    public void getLocation(final ISourceLocation location) {
        ISourceLocation loc = getLocation(LT1().getOffset());
        location.setLocation(loc.getFilename(), loc.getOffset(), loc.getLine(), loc.getColumn());
    }

    public void enableContext(final String contextType) { lexer.llkEnableContext(contextType); }
    public void disableContext(final String contextType) { lexer.llkDisableContext(contextType); }

    public void match(int tokenType) throws LLKParseException {
        match(tokenType, tokenType);
    }

    public void matchNot(int tokenType) throws LLKParseException {
        matchNot(tokenType, tokenType);
    }

    public void match(int[] bset) throws LLKParseException {
        if (!inSet(LA1(), bset)) throw error("Unexpected token");
        consume();
    }

    public void matchNot(int[] bset) throws LLKParseException {
        // EOF never satisfies a negated match, so matchNot cannot consume past the end.
        if (LA1() == EOF || inSet(LA1(), bset)) throw error("Unexpected token");
        consume();
    }

    public void match(int first, int last) throws LLKParseException {
        int la1 = LA1();
        // For a range, only the name of its first type goes into the message.
        if (la1 < first || la1 > last) throw error("Expected " + lexer.llkGetTokenName(first));
        consume();
    }

    public void matchNot(int first, int last) throws LLKParseException {
        int la1 = LA1();
        if (la1 == EOF || (la1 >= first && la1 <= last)) throw error("Unexpected token");
        consume();
    }

    private static boolean inSet(int type, int[] bset) {
        // bset holds 32 bits per int. Type 37 lies in word 37>>5 = 1 at bit 37&31 = 5; a type past
        // the last word counts as outside the set.
        int word = type >> 5;
        return word < bset.length && (bset[word] & (1 << (type & 31))) != 0;
    }

    /**
     * The error is located at LT1, the token that failed to match.
     */
    private LLKParseException error(String msg) {
        ILLKToken t = LT1();
        return new LLKParseException(msg + ": actual=" + lexer.llkGetTokenName(t.getType()),
            getLocator().mapLocation(getLocation(t.getOffset())));
    }
}

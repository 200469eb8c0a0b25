/*
 * Lexer contract: llkNextToken yields tokens one at a time and llkReset restarts, returning a
 * token. The other methods expose the character input, source text, token names, location mapping
 * and named lexing contexts that can be switched on and off.
 */
package sf.jzgraph.llk.parser;

public interface ILLKLexer {
    public ILLKToken llkNextToken();
    public ILLKToken llkReset();
    public ILLKLexerInput llkGetInput();
    public char[] llkGetSource();
    public String llkGetSource(int offset, int end);
    public String llkGetTokenName(int tokenType);
    public void llkSetLocator(final ISourceLocator locator);
    public ISourceLocator llkGetLocator();
    public void llkGetLocation(final ISourceLocation location);
    public ISourceLocation llkGetLocation(int offset);
    public void llkEnableContext(final String contextType);
    public void llkDisableContext(final String contextType);
}

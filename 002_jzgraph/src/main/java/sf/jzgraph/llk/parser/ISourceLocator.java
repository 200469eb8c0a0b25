/*
 * Maps a location to another one; LLKLexerInput's own mapping returns its argument unchanged.
 */
package sf.jzgraph.llk.parser;

public interface ISourceLocator {
    public ISourceLocation mapLocation(final ISourceLocation location);
}

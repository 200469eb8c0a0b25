/*
 * Position in a source: filename, character offset, line and column, all set by one call.
 */
package sf.jzgraph.llk.parser;

public interface ISourceLocation {
    public void setLocation(final String filename, int offset, int line, int column);
    public String getLocationString();
    public String getFilename();
    public int getOffset();
    public int getLine();
    public int getColumn();
}

/*
 * Holds a file name, character offset, line and column. The public fields and setLocation let one
 * object be moved along as input is read, while the copy constructor takes a snapshot of any
 * ISourceLocation.
 */
package sf.jzgraph.llk.parser;

/**
 * A mutable source position: line and column start at 1 and offset at 0.
 */
public class SourceLocation implements ISourceLocation {
    protected String filename;
    public int offset;
    public int line;
    public int column;

    public SourceLocation() {
        this(null, 0, 1, 1);
    }

    /**
     * Copies the values of loc.
     */
    public SourceLocation(final ISourceLocation loc) {
        this(loc.getFilename(), loc.getOffset(), loc.getLine(), loc.getColumn());
    }

    public SourceLocation(final String filename, int offset, int line, int column) {
        setLocation(filename, offset, line, column);
    }

    public void setLocation(final String filename, int offset, int line, int column) {
        this.filename = filename;
        this.offset = offset;
        this.line = line;
        this.column = column;
    }

    /**
     * Same form as LLKLexerInput: "filename(line,column)".
     */
    public String getLocationString() {
        return (filename == null ? "" : filename)
            + "(" + line + "," + column + ")";
    }

    public String getFilename() { return filename; }
    public int getOffset() { return offset; }
    public int getLine() { return line; }
    public int getColumn() { return column; }

    public String toString() {
        return getLocationString();
    }
}

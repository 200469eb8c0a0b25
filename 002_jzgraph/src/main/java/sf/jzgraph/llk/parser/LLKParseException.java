/*
 * Parse exception holding a message, "Parse error" by default, and an optional source location
 * that the constructors store as a new SourceLocation built from the one given.
 */
package sf.jzgraph.llk.parser;

public class LLKParseException extends LLKException
{

    protected ISourceLocation location;

    public LLKParseException()
    {
        super("Parse error");
    }

    public LLKParseException(String msg)
    {
        super(msg);
    }

    public LLKParseException(String msg, ISourceLocation loc)
    {
        super(msg);
        // A null location stays null, and toString then uses the "(?,?)" prefix.
        this.location = loc == null ? null : new SourceLocation(loc);
    }

    public LLKParseException(String msg, String filename, int offset, int line, int column)
    {
        this(msg, new SourceLocation(filename, offset, line, column));
    }

    public ISourceLocation getLocation()
    {
        return this.location;
    }

    @Override
    public String toString()
    {
        return this.location != null ? this.location.getLocationString() + ": " + this.getMessage()
                        : "(?,?): " + getMessage();
    }

}

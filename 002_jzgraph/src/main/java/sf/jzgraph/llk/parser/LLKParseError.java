/*
 * Unchecked Error holding a parse message and an optional source location; it can wrap an
 * LLKParseException, taking its message and a new SourceLocation built from that exception's
 * location.
 */
package sf.jzgraph.llk.parser;

public class LLKParseError extends Error
{

    protected ISourceLocation location;

    public LLKParseError(String s)
    {
        super(s);
    }

    public LLKParseError(LLKParseException e)
    {
        super(e.getMessage());
        this.location = e.getLocation();
        if (this.location != null)
        {
            this.location = new SourceLocation(this.location);
        }
    }

    public LLKParseError(String s, String filename, int offset, int line, int column)
    {
        super(s);
        this.location = new SourceLocation(filename, offset, line, column);
    }

    public ISourceLocation getLocation()
    {
        return this.location;
    }

    @Override
    public String toString()
    {
        // Prefixes the message with the location string, or with "(?,?)" when no location is
        // known.
        return this.location != null ? this.location.getLocationString() + ": " + this.getMessage()
                        : "(?,?): " + getMessage();
    }
}

/*
 * Lexer token recording its type, its start and end offsets in the source, the line and column of
 * its start, an optional text and an integer value, plus next and special links to other tokens.
 * Each constructor takes the start position from a SourceLocation and the end offset as a separate
 * argument. The toString variants render these fields and can show the token's slice of the source
 * text.
 */
package sf.jzgraph.llk.parser;

public class LLKToken implements ILLKToken {
	public int type;

	public ILLKToken next;
	public ILLKToken special;
	/**
	 * end is exclusive: getLength is end - start, and toString(names, source) copies that many
	 * chars from start, so start 4 and end 7 give length 3, chars 4 to 6.
	 */
	protected int     start;
	protected int     end;
	protected int     line;
	protected int     column;
	protected String  text;

	/**
	 * Integer payload, 0 unless a constructor or setValue sets it.
	 */
	protected int     value;

	public LLKToken(int type, SourceLocation start, int end) {
		this.type = type;
		// Reads the SourceLocation fields directly; no filename is kept, and getFilename returns
		// null.
		this.start = start.offset;
		this.line = start.line;
		this.column = start.column;
		this.end = end;
	}

	public LLKToken(int type, SourceLocation start, int end, String text) {
		this.type = type;
		this.start = start.offset;
		this.line = start.line;
		this.column = start.column;
		this.end = end;
		this.text = text;
	}

	public LLKToken(int type, SourceLocation start, int end, int value) {
		this.type = type;
		this.start = start.offset;
		this.line = start.line;
		this.column = start.column;
		this.end = end;
		this.value = value;
	}

	public LLKToken(int type, SourceLocation start, int end, int value, String text) {
		this.type = type;
		this.start = start.offset;
		this.line = start.line;
		this.column = start.column;
		this.end = end;
		this.value = value;
		this.text = text;
	}

	@Override
	public final int getType()
	{
	    return type;
	}

	public final void setType(int type)
	{
	    this.type = type;
	}

	@Override
	public final ILLKToken getNext()
	{
	    return next;
	}

	@Override
	public final ILLKToken getSpecial()
	{
	    return special;
	}

	public final void setNext(ILLKToken t)
	{
	    this.next = t;
	}

	public final void setSpecial(ILLKToken t)
	{
	    this.special = t;
	}

	public final void setValue(int value)
	{
	    this.value = value;
	}

	public final int getValue()
	{
	    return this.value;
	}

	public final void setText(String s)
	{
	    this.text = s;
	}

	@Override
	public final String getText()
	{
	    return this.text;
	}

	@Override
	public void setLocation(String filename, int offset, int line, int column)
	{
	    // Moves start but not end, so the length changes: start 4 and end 7 moved to offset 5 give
	    // length 2. The filename argument is ignored.
	    this.start = offset;
	    this.line = line;
	    this.column = column;
	}

	@Override
	public String getFilename()
	{
	    return null;
	}

	@Override
	public int getStart()
	{
	    return this.start;
	}

	@Override
	public int getEnd()
	{
	    return this.end;
	}

	@Override
	public int getOffset()
	{
	    // Same value as getStart.
	    return this.start;
	}

	@Override
	public int getLength()
	{
	    return this.end - this.start;
	}

	@Override
	public int getLine()
	{
	    return this.line;
	}

	@Override
	public int getColumn()
	{
	    return this.column;
	}

	@Override
	public String getLocationString()
	{
	    return new StringBuffer("(").append(this.line).append(",").append(this.column).append(")").toString();
	}

	@Override
	public String toString()
	{
	    return new StringBuffer("type=").append(this.type).append(", value=").append(this.value).append(", text=")
	            .append(this.text).append(" (start=").append(this.start).append(", end=").append(this.end)
	            .append(")").toString();
	}

	@Override
	public String toString(String[] names)
	{
	    // names is indexed by type, so it must have an entry for every token type that is printed.
	    return new StringBuffer("type=").append(this.type).append(", name=").append(names[type])
	            .append(", value=").append(this.value).append(", text=").append(this.text)
	            .append(" (").append(this.start).append(",").append(this.end).append(")").toString();
	}

	@Override
	public String toString(String[] names, char[] source)
	{
	    // With no source text this falls back to toString(names).
	    if (source == null)
	    {
	        return toString(names);
	    }
	    return new StringBuffer("type=").append(this.type).append(", name=").append(names[type])
	            .append(", value=").append(this.value).append(", text=")
	            .append(this.text).append(", source=").append(new String(source, this.start, this.end - this.start))
	            .append(" (").append(this.start).append(",").append(this.end).append(")").toString();
	}

}

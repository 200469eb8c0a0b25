package sf.blacksun.util.text;

/**
 * A line buffer that wraps long lines at the break points set in them and writes each line with
 * a prefix and the current indent.
 *
 * A line wider than width is cut at its last break point; the rest goes on a continuation line
 * with one more indent unit, until the next newLine(). Blanks that start a line or end one at
 * a cut are dropped. A '\n' inside appended text is copied as it is, with no prefix after it.
 */
public class FormatBuffer
{
	private static final String NAME = "FormatBuffer";
	
	private final int width;
	private final int tabSize;
	private final String prefix;
	private final String indentUnit;
	
	/** The formatted output. */
	private final TextBuffer formatted = new TextBuffer();
	/** The current line, not yet flushed. */
	private final TextBuffer line = new TextBuffer();
	/** Offset of the last break point in the current line, -1 for none. */
	private int lastBreak = -1;
	private int indentLevel = 0;
	private boolean indentAfterBreak = false;
	private boolean wrapped = false;
	
	/**
	 * @param width Width after which a line wraps at its last break point.
	 * @param tabSize Tab size used by indentLines() to find the common indent.
	 * @param prefix Text that starts each non-empty line.
	 * @param indentUnit Text added after the prefix for each indent level.
	 * @param level Unused: the indent level always starts at 0.
	 */
	public FormatBuffer(final int width, final int tabSize, final String prefix, final String indentUnit, final int level) {
		this.width = width;
		this.tabSize = tabSize;
		this.prefix = prefix;
		this.indentUnit = indentUnit;
	}
	
	public FormatBuffer append(final char c) {
		if (line.length() == 0 && (c == ' ' || c == '\t')) return this;
		line.append(c);
		if (line.length() > width && lastBreak > 0) {
			String rest = line.substring(lastBreak);
			line.setLength(lastBreak);
			writeLine();
			wrapped = true;
			for (int i = 0; i < rest.length(); ++i) append(rest.charAt(i));
		}
		return this;
	}
	
	public FormatBuffer append(final String s) {
		for (int i = 0; i < s.length(); ++i) append(s.charAt(i));
		return this;
	}
	
	/**
	 * @return Length of the current line, that is not flushed yet.
	 */
	public int length() {
		return line.length();
	}
	
	public void setBreak() {
		lastBreak = line.length();
	}
	
	public void newLine() {
		flushLine();
	}
	
	/**
	 * Write the current line and a newline; an empty line writes just the newline.
	 */
	public void flushLine() {
		writeLine();
		wrapped = false;
		if (indentAfterBreak) {
			++indentLevel;
			indentAfterBreak = false;
		}
	}
	
	public void indent() {
		++indentLevel;
	}
	
	public void unIndent() {
		if (indentLevel > 0) --indentLevel;
	}
	
	/**
	 * Indent by one more level from the line after the current one.
	 */
	public void indentAfterBreak() {
		indentAfterBreak = true;
	}
	
	/**
	 * Write the lines of text at the current indent, less the indent they have in common; the
	 * last line stays in the buffer unflushed.
	 */
	public void indentLines(final String text) {
		TextBuffer b = new TextBuffer(text);
		b.leftAlign(tabSize);
		String[] lines = b.toString().split("\n", -1);
		for (int i = 0; i < lines.length; ++i) {
			if (i > 0) flushLine();
			line.append(lines[i]);
		}
	}
	
	public TextBuffer getFormatted() {
		return formatted;
	}
	
	public String toString() {
		return formatted.toString();
	}
	
	private void writeLine() {
		line.trimTrailingSpaces();
		if (line.length() > 0) {
			formatted.append(prefix);
			for (int i = (wrapped ? -1 : 0); i < indentLevel; ++i) formatted.append(indentUnit);
			formatted.append(line.toString());
		}
		formatted.append('\n');
		line.setLength(0);
		lastBreak = -1;
	}
}

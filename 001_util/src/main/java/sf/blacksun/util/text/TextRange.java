package sf.blacksun.util.text;

/**
 * Half-open span [start, end) over text. The public fields are not checked against each other or
 * against text's length.
 */
public class TextRange implements ITextRange
{
    public String text = null;

    public int start = 0;
    public int end = 0;

    //--------------------------------------------------------
    // constructors
    //--------------------------------------------------------

    public TextRange() {
    }

    public TextRange(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }

    public void init(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }

    /**
     * Copies characters from the underlying text into the destination 
     * character array. The parameters have the same use as in method
     * String.getChars()
     *
     * @param srcBegin	start position in the underlying text
     * @param srcEnd    end position in the underlying text
     * @param dst       the destination char array
     * @param dstBegin  the start offset in the array
     */
    public void getChars(int srcBegin, int srcEnd, char dst[], int dstBegin) {
        this.text.getChars(srcBegin, srcEnd, dst, dstBegin);
    }

    public int length() {
        return end - start;
    }

    public char charAt(int i) {
        // i is an absolute index into text, not an offset from start. For example, with start=3
        // and end=5 only 3 and 4 are accepted.
        if (i < start || i >= end) {
            throw new IndexOutOfBoundsException();
        }

        return text.charAt(i);
    }

    public String toString() {
        return text.substring(start, end);
    }
}

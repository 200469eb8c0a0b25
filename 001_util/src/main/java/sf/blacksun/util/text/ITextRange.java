/*
 * Minimal read-only character sequence, implemented by CharRange.
 */
package sf.blacksun.util.text;

public interface ITextRange {
    void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin);
    int length();
    char charAt(int index);
}

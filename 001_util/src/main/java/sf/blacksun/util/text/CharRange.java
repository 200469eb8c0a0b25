/*
 * Mutable view of the characters from start up to end of a shared char array; init lets one
 * instance be reused for another range.
 */
package sf.blacksun.util.text;

public class CharRange implements ITextRange {

        public char[] text;
        public int start;
        public int end;

        public CharRange() {}
        public CharRange(char[] text, int start, int end) {
                this.text = text;
                this.start = start;
                this.end = end;
        }
        
        public void init(char text[], int start, int end) {
            this.text = text;
            this.start = start;
            this.end = end;
        }

        /**
         * Copies srcEnd minus srcBegin chars, with both positions taken as absolute indexes into
         * text.
         */
        public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin) {
                System.arraycopy(text, srcBegin, dst, dstBegin, srcEnd - srcBegin);
        }

        public int length() {
                return end - start;
        }

        /**
         * The index is absolute into text, not relative to start: with start 2 and end 5, only 2,
         * 3 and 4 are valid.
         */
        public char charAt(int index) {
                if (index < start || index >= end) throw new IndexOutOfBoundsException();
                return text[index];
        }

        public char[] getValue() { return text; }

        public String toString() {
                return new String(text, start, end - start);
        }
}

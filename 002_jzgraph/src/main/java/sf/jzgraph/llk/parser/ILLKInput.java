/*
 * Lookahead reads and position moves (consume, mark, rewind, reset) shared by character and token
 * inputs.
 */
package sf.jzgraph.llk.parser;

public interface ILLKInput {
    public int LA0();
    public int LA1();
    public int LA(final int i);

    public void reset();
    public void mark();
    public void rewind();
    public void consume();
    public void consume(final int count);
}

/*
 * Lexed token with a type code, text, an int value, a next link into the token stream and a
 * special link to another token, plus location and start/end offsets. toString renders the type
 * through a name table such as TOKEN_NAMES.
 */
package sf.jzgraph.llk.parser;

public interface ILLKToken extends ISourceLocation {
    public int getType();
    public ILLKToken getNext();
    public ILLKToken getSpecial();
    public String getText(); 
    public int getValue();

    public void setType(int type);
    public void setNext(final ILLKToken next);
    public void setSpecial(final ILLKToken special);
    public void setText(String text);
    public void setValue(int value);

    public String getLocationString();
    public int getStart();
    public int getEnd();
    public int getLength();

    public String toString(final String[] tokenNames);
    public String toString(final String[] tokenNames, final char[] source); 
}

/*
 * Holds two public int fields, first and second, with no behaviour.
 */
package sf.blacksun.util.struct;

public class IntPair
{
    public int    first;
    public int    second;
}

/*
 * Holds two untyped public values, first and second, with no behaviour.
 */
package sf.blacksun.util.struct;

public class Pair {
	public Object first, second;
}

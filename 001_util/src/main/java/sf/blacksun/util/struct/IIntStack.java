package sf.blacksun.util.struct;

/**
 *
 * An interface for a stack of int values, used like {@code Stack<Integer>}
 * but on primitive values directly.
 */
public interface IIntStack extends Cloneable {

	void clear();

	int size();

	boolean isEmpty();

	void push( int value);

	int pop();

	int pop( int offset);

	/**
	 * Peeks the value at top of stack.
	 */
	int peek();

	/**
	 * Peeks from top of stack the value at offset position.
	 * Top of stack is value at offset=0.
	 */
	int peek( int offset);

	/**
	 * Cloneable alone exposes no public clone(). Declaring it here lets callers clone through the
	 * interface.
	 */
	Object clone() throws CloneNotSupportedException;

}

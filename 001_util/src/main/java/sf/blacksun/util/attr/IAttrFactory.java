/*
 * Contract for turning attribute strings into typed objects and typed objects back into strings.
 */
package sf.blacksun.util.attr;

public interface IAttrFactory
{
	Object createObject(final String s);
	boolean isValid(final Object v);
	Class getObjectClass();
	String toString(final Object obj);
	String toString();
	Object promptUser(final String prompt);
}

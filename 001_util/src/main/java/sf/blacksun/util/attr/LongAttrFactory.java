/*
 * Converts attribute strings to Long objects and back through IAttrFactory, with one lazily built
 * instance shared by getDefault and the static create shortcut. Unparseable input is logged via
 * Msg.err and becomes null.
 */
package sf.blacksun.util.attr;

import sf.blacksun.util.Msg;

public class LongAttrFactory implements IAttrFactory
{
	private static final String NAME = "LongAttrFactory";
	
	private static LongAttrFactory instance = null;
	
	public static LongAttrFactory getDefault() {
		if (instance == null) instance = new LongAttrFactory();
		return instance;
	}
	
	/**
	 * Requires a parseable string, because the null returned for bad input is unwrapped to a long
	 * here.
	 */
	public static long create(final String s) {
		if (instance == null) instance = new LongAttrFactory();
		return ((Long) instance.createObject(s)).longValue();
	}
	
	private LongAttrFactory() {
		super();
	}
	
	public Object createObject(final String s) {
		Long o = null;
		try {
			// Decimal only: "9223372036854775808", one past Long.MAX_VALUE, fails and yields null.
			o = new Long(s);
		} catch (Exception e) {
			Msg.err(NAME + ".createObject(): invalid input string: " + s);
		}
		return o;
	}
	
	public boolean isValid(final Object o) {
		return o == null || o instanceof Long;
	}

	static Class longClass;
	
	public Class getObjectClass() {
		return ((longClass == null) ? (longClass = classForName("java.lang.Long")) : longClass);
	}

	public String toString(final Object o) {
		return o.toString();
	}
	
	public String toString() {
		return NAME;
	}
	
	public Object promptUser(final String prompt) {
		return null;
	}
	
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}

/*
 * Turns attribute text into Boolean.TRUE or Boolean.FALSE through one shared instance that
 * getDefault() and create() build on first use; AttrTable.getAttrBool() reads String values
 * through it.
 */
package sf.blacksun.util.attr;

import sf.blacksun.util.Msg;

public class BooleanAttrFactory implements IAttrFactory
{
	private static final String NAME = "BooleanAttrFactory";
	
	private static BooleanAttrFactory instance = null;
	
	public static BooleanAttrFactory getDefault() {
		// The instance is built on the first call, and the private constructor leaves this and
		// create() as the only ways to get one.
		if (instance == null) instance = new BooleanAttrFactory();
		return instance;
	}
	
	/**
	 * Unparsable input makes createObject return null, so unboxing throws NullPointerException.
	 */
	public static boolean create(final String s) {
		if (instance == null) instance = new BooleanAttrFactory();
		return ((Boolean) instance.createObject(s)).booleanValue();
	}
	
	private BooleanAttrFactory() {
		super();
	}
	
	/**
	 * Accepts true/false, yes/no and 1/0 in any case; anything else logs and returns null.
	 */
	public Object createObject(final String s) {
		// A null input becomes the empty string, which matches no word, so it is logged and gives
		// null.
		String v = (s == null) ? "" : s.trim().toLowerCase();
		if (v.equals("true") || v.equals("yes") || v.equals("1")) return Boolean.TRUE;
		if (v.equals("false") || v.equals("no") || v.equals("0")) return Boolean.FALSE;
		Msg.err(NAME + ".createObject(): invalid input string: " + s);
		return null;
	}
	
	public boolean isValid(final Object o) {
		// Null counts as valid, so an unset value passes.
		return o == null || o instanceof Boolean;
	}
	
	static Class booleanClass;
	
	public Class getObjectClass() {
		return ((booleanClass == null) ? (booleanClass = IntAttrFactory.classForName("java.lang.Boolean")) : booleanClass);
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
}

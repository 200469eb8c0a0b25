/*
 * Converts attribute strings to Integer objects and back through IAttrFactory. A lazily built
 * shared instance backs getDefault and the static create shortcut. createObject logs bad input
 * through Msg.err and returns null.
 */
package sf.blacksun.util.attr;

import sf.blacksun.util.Msg;

public class IntAttrFactory implements IAttrFactory
{
	private static final String NAME = "IntAttrFactory";
	
	private static IntAttrFactory instance = null;
	
	public static IntAttrFactory getDefault() {
		if (instance == null) instance = new IntAttrFactory();
		return instance;
	}
	
	/**
	 * The string must parse, since a null from createObject is unwrapped to an int here.
	 */
	public static int create(final String s) {
		if (instance == null) instance = new IntAttrFactory();
		return ((Integer) instance.createObject(s)).intValue();
	}
	
	private IntAttrFactory() {
		super();
	}
	
	public Object createObject(final String s) {
		Integer value = null;
		
		try {
			// Accepts only an optional sign and decimal digits: "0x10" fails, as does
			// "2147483648", which is past Integer.MAX_VALUE, and both give null.
			value = new Integer(s);
		} catch (Exception e) {
			Msg.err(NAME + ".createObject(): invalid input string: " + s);
		}
		
		return value;
	}
	
	public boolean isValid(final Object o) {
		return o == null || o instanceof Integer;
	}
	
	static Class integerClass;
	
	public Class getObjectClass() {
		return ((integerClass == null) ? (integerClass = classForName("java.lang.Integer")) : integerClass);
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

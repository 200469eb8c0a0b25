/*
 * Turns attribute strings into Float values and back through IAttrFactory. One lazily built
 * instance backs both getDefault and the static create shortcut, which unwraps the parsed Float to
 * a primitive. Bad input is reported through Msg.err and yields null rather than an exception.
 */
package sf.blacksun.util.attr;

import sf.blacksun.util.Msg;

public class FloatAttrFactory implements IAttrFactory
{
	private static final String NAME = "FloatAttrFactory";
	
	private static FloatAttrFactory instance = null;
	
	public static FloatAttrFactory getDefault() {
		if (instance == null) instance = new FloatAttrFactory();
		return instance;
	}
	
	/**
	 * The string must parse, because createObject returns null on bad input and that null is
	 * unwrapped here.
	 */
	public static float create(final String s) {
		if (instance == null) instance = new FloatAttrFactory();
		return ((Float) instance.createObject(s)).floatValue();
	}
	
	private FloatAttrFactory() {
		super();
	}
	
	public Object createObject(final String s) {
		Float value = null;
		
		try {
			// Parses as Float.valueOf does, so "1e3" gives 1000.0 and "1e40" gives infinity rather
			// than an error.
			value = new Float(s);
		} catch (Exception e) {
			Msg.err(NAME + ".createObject(): invalid input string: " + s);
		}
		
		return value;
	}
	
	public boolean isValid(final Object o) {
		return o == null || o instanceof Float;
	}
	
	static Class floatClass;
	
	public Class getObjectClass() {
		return ((floatClass == null) ? (floatClass = classForName("java.lang.Float")) : floatClass);
	}
	
	public String toString(final Object o) {
		// Null prints as "0.0", as in DoubleAttrFactory.
		return (o == null) ? "0.0" : o.toString();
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

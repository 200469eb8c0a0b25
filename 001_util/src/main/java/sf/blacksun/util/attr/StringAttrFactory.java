/*
 * Passes attribute strings through unchanged behind IAttrFactory, so string attributes can be
 * handled like the typed ones. One lazily built instance serves getDefault and the static create
 * shortcut.
 */
package sf.blacksun.util.attr;

public class StringAttrFactory implements IAttrFactory
{
	private static final String NAME = "StringAttrFactory";
	
	private static StringAttrFactory instance = null;
	
	public static StringAttrFactory getDefault() {
		if (instance == null) instance = new StringAttrFactory();
		return instance;
	}
	
	public static String create(final String s) {
		if (instance == null) instance = new StringAttrFactory();
		return (String) instance.createObject(s);
	}
	
	private StringAttrFactory() {
		super();
	}
	
	public Object createObject(final String s) {
		return s;
	}
	
	public boolean isValid(final Object o) {
		return o == null || o instanceof String;
	}
	
	static Class stringClass;
	
	public Class getObjectClass() {
		return ((stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass);
	}
	
	public String toString(final Object o) {
		// Only a String or null may be passed; any other object makes this cast throw
		// ClassCastException.
		return (String) o;
	}
	
	public String toString() {
		return NAME;
	}
	
	public Object promptUser(final String prompt) {
		return null;
	}
	
	/**
	 * Converts the checked lookup failure into an error, so getObjectClass needs no throws clause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}

/*
 * Builds java.awt.Font objects from strings such as "Serif-BOLD-12" and writes them back in the
 * same form. Parsed fonts are memoized in a static map from input string to soft reference.
 * Repeated lookups of one string return the same Font until the garbage collector reclaims it. The
 * static create, createFont and the shared instance all go through createObject, so they share
 * that cache.
 */
package sf.blacksun.util.attr;

import java.awt.Font;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import sf.blacksun.util.Msg;

public class FontFactory implements IAttrFactory
{
	private static final String NAME = "FontFactory";
	
	private static FontFactory instance = null;
	
	public static FontFactory getDefault() {
		if (instance == null) instance = new FontFactory();
		return instance;
	}
	
	public static Font create(final String s) {
		if (instance == null) instance = new FontFactory();
		return (Font) instance.createObject(s);
	}
	
	/**
	 * Keyed by the exact input string, so "Serif-BOLD-12" and "serif-bold-12" get separate
	 * entries.
	 */
	private static Map cache = new HashMap();
	
	private FontFactory() {
		super();
	}
	
	public Font createFont(final String s) {
		return FontFactory.create(s);
	}
	
	public Object createObject(final String s) {
		Object o = null;
		SoftReference r = (SoftReference) cache.get(s);
		
		if (r != null) {
			Font f = (Font) r.get();
			if (f != null) return f;
		}
		
		Font f = Font.decode(s);
		
		if (f == null) {
			Msg.err(NAME + ".createObject(): invalid input string: " + s);
		}
		
		cache.put(s, new SoftReference(f));
		
		return f;
	}
	
	public boolean isValid(final Object o) {
		return o == null || o instanceof Font;
	}
	
	static Class fontClass;
	
	public Class getObjectClass() {
		return ((fontClass == null) ? (fontClass = classForName("java.awt.Font")) : fontClass);
	}
	
	public String toString(final Object o) {
		// Written in the "name-STYLE-size" form that Font.decode reads back.
		Font f = (Font) o;
		// For example, a 12 point bold italic Serif font gives "Serif-BOLDITALIC-12".
		String style = f.isBold() ? (f.isItalic() ? "BOLDITALIC" : "BOLD") : (f.isItalic() ? "ITALIC" : "PLAIN");
		return f.getName() + "-" + style + "-" + f.getSize();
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

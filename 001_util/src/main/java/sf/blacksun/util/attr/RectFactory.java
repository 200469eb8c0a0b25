/*
 * Parses "x,y,width,height" strings into Rectangle2D.Double values and prints rectangles back as
 * four comma-separated numbers. A lazily built shared instance serves getDefault and the static
 * create shortcut. Malformed input gives null. Only numeric parse failures are logged through
 * Msg.err, while null input or missing commas return null silently.
 */
package sf.blacksun.util.attr;

import java.awt.geom.Rectangle2D;

import sf.blacksun.util.Msg;
import sf.blacksun.util.Sprint;

public class RectFactory implements IAttrFactory
{
	private static final String NAME = "RectFactory";
	
	private static RectFactory instance = null;
	
	public static RectFactory getDefault() {
		if (instance == null) instance = new RectFactory();
		return instance;
	}
	
	public static Rectangle2D create(final String s) {
		if (instance == null) instance = new RectFactory();
		return (Rectangle2D) instance.createObject(s);
	}
	
	private RectFactory() {
		super();
	}
	
	public Object createObject(final String s) {
		if (s == null) return null;
			
		// Each comma must exist and follow some text: indexOf gives -1 when a comma is absent, and
		// a comma at index 0 leaves x empty. For example, "1,2,3" is rejected at i3.
		int i1 = s.indexOf(',');
		if (i1 <= 0) return null;
		int i2 = s.indexOf(',', i1 + 1);
		if (i2 <= 0) return null;
		int i3 = s.indexOf(',', i2 + 1);
		if (i3 <= 0) return null;
		
		double x = 0;
		double y = 0;
		double w = 0;
		double h = 0;
		
		// A field that is not a number gives null; "1,2,3,4,5" fails on "4,5".
		try {
			x = Double.parseDouble(s.substring(0, i1));
			y = Double.parseDouble(s.substring(i1 + 1, i2));
			w = Double.parseDouble(s.substring(i2 + 1, i3));
			h = Double.parseDouble(s.substring(i3 + 1));
		} catch (Exception e) {
			Msg.err(NAME + ".createObject(): invalid input string: " + s);
			return null;
		}
		
		return new Rectangle2D.Double(x, y, w, h);
	}
	
	public boolean isValid(final Object o) {
		return o == null || o instanceof Rectangle2D;
	}
	
	static Class rectangle2DClass;
	
	public Class getObjectClass() {
		return ((rectangle2DClass == null) ? (rectangle2DClass = classForName("java.awt.geom.Rectangle2D")) : rectangle2DClass);
	}
	
	public String toString(final Object o) {
		Rectangle2D r = (Rectangle2D) o;
		if (r == null) return "";
		// Uses a %.2f pattern for each field, so precision beyond two decimals is lost when the
		// text is parsed again.
		return Sprint.f("%.2f,%.2f,%.2f,%.2f").a(r.getX()).a(r.getY()).a(r.getWidth()).a(r.getHeight()).end();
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

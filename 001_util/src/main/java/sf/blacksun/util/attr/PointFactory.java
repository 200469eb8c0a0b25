/*
 * Parses "x,y" strings into Point2D.Double values and formats points back the same way. A static
 * dot mode, switched by dotModeOn and dotModeOff, flips the y axis against a stored maxY in both
 * directions. A point read and written under the same mode therefore round-trips. The mode is
 * shared by every caller, so changing it between parsing and formatting a point makes the text no
 * longer match.
 */
package sf.blacksun.util.attr;

import java.awt.geom.Point2D;

import sf.blacksun.util.Msg;

public class PointFactory implements IAttrFactory
{
	private static final String NAME = "PointFactory";
	
	private static PointFactory instance = null;
	
	private static boolean isDotMode = false;
	private static double maxY = 0;
	
	public static void dotModeOn(double maxY) {
		isDotMode = true;
		PointFactory.maxY = maxY;
	}
	
	public static void dotModeOff() {
		isDotMode = false;
	}
	
	public static PointFactory getDefault() {
		if (instance == null) instance = new PointFactory();
		return instance;
	}
	
	public static Point2D create(final String s) {
		if (instance == null) instance = new PointFactory();
		return (Point2D) instance.createObject(s);
	}
	
	private PointFactory() {
		super();
	}
	
	public Object createObject(final String s) {
		int i = s.indexOf(',');
		double x;
		double y;
		
		// Rejects a string with no comma (index -1) or a leading comma (index 0), such as "5" or
		// ",5".
		if (i <= 0) {
			Msg.err(NAME + ".createObject(): invalid input string: " + s);
			return null; 
		}
		
		x = y = 0;
		
		// A coordinate that is not a number, e.g. "3,x", gives null.
		try {
			x = Double.parseDouble(s.substring(0, i));
			y = Double.parseDouble(s.substring(i + 1));
		} catch (Exception e) {
			Msg.err(NAME + ".createObject(): invalid input string: " + s);
			return null;
		}

		if (isDotMode) {
			// For example, with maxY 100, "3,20" gives (3.0, 80.0), and toString turns that back
			// into "3.0,20.0".
			return new Point2D.Double(x, maxY - y);
		}
		
		return new Point2D.Double(x, y);
	}
	
	public boolean isValid(final Object o) {
		return o == null || o instanceof Point2D;
	}
	
	static Class point2DClass;
	
	public Class getObjectClass() {
		return ((point2DClass == null) ? (point2DClass = classForName("java.awt.geom.Point2D")) : point2DClass);
	}
	
	public String toString(final Object o) {
		Point2D p = (Point2D) o;
		double x = p.getX();
		double y = p.getY();
		
		if (isDotMode) {
			return "" + x + "," + (maxY - y);
		}
		
		return "" + x + "," + y;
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

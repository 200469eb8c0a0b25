package sf.blacksun.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A printf alike string builder: Sprint.f(format).a(v1).a(v2).end().
 *
 * A conversion is %[flags][width][.prec]conv, with conv one of d x X s f e g c, or %%.
 * Unlike java.util.Formatter it ignores a '-' or '0' flag that has no width, gives a float to
 * %d or %x as its truncated whole number, always uses Locale.ROOT, and copies as it is a '%'
 * that starts no valid conversion or that has no value left.
 */
public class Sprint
{
	private static final String NAME = "Sprint";
	private static final String FLAGS = "-0+ #";
	private static final String CONVERSIONS = "dxXsfeEgc";
	
	private final String format;
	private final List args = new ArrayList();
	
	private Sprint(final String format) {
		this.format = format;
	}
	
	public static Sprint f(final String format) {
		return new Sprint(format);
	}
	
	public static String f(final String format, final double v) {
		return new Sprint(format).a(v).end();
	}
	
	public Sprint a(final int v) {
		args.add(Integer.valueOf(v));
		return this;
	}
	
	public Sprint a(final long v) {
		args.add(Long.valueOf(v));
		return this;
	}
	
	public Sprint a(final float v) {
		args.add(Float.valueOf(v));
		return this;
	}
	
	public Sprint a(final double v) {
		args.add(Double.valueOf(v));
		return this;
	}
	
	public Sprint a(final Object v) {
		args.add(v);
		return this;
	}
	
	public String end() {
		StringBuffer ret = new StringBuffer();
		int next = 0;
		int len = format.length();
		for (int i = 0; i < len; ++i) {
			char c = format.charAt(i);
			if (c != '%') {
				ret.append(c);
				continue;
			}
			int k = i + 1;
			while (k < len && FLAGS.indexOf(format.charAt(k)) >= 0) ++k;
			String flags = format.substring(i + 1, k);
			int start = k;
			while (k < len && Character.isDigit(format.charAt(k))) ++k;
			String width = format.substring(start, k);
			start = k;
			if (k < len && format.charAt(k) == '.') {
				++k;
				while (k < len && Character.isDigit(format.charAt(k))) ++k;
			}
			String prec = format.substring(start, k);
			if (k < len && format.charAt(k) == '%' && k == i + 1) {
				ret.append('%');
				i = k;
				continue;
			}
			if (k >= len || CONVERSIONS.indexOf(format.charAt(k)) < 0 || next >= args.size()) {
				ret.append(c);
				continue;
			}
			char conv = format.charAt(k);
			i = k;
			ret.append(sprintOne(flags, width, prec, conv, args.get(next++)));
		}
		return ret.toString();
	}
	
	private static String sprintOne(String flags, final String width, String prec, final char conv, Object v) {
		if (width.length() == 0) flags = flags.replace("-", "").replace("0", "");
		if (conv == 'd' || conv == 'x' || conv == 'X' || conv == 'c') {
			prec = "";
			if (v instanceof Float || v instanceof Double) v = Long.valueOf(((Number) v).longValue());
		} else if (conv != 's' && v instanceof Number) {
			v = Double.valueOf(((Number) v).doubleValue());
		}
		try {
			return String.format(Locale.ROOT, "%" + flags + width + prec + conv, v);
		} catch (IllegalFormatException e) {
			return String.valueOf(v);
		}
	}
	
	/**
	 * Print the message followed by the array values, each with the given format, and a newline.
	 */
	public static String array(final String s, final String format, final int[] a) {
		StringBuffer ret = new StringBuffer(s);
		for (int i = 0; i < a.length; ++i) ret.append(f(format).a(a[i]).end());
		return ret.append('\n').toString();
	}
	
	/**
	 * A readable dump of maps, collections, arrays and plain objects, one value a line, nested
	 * values indented by tab more than their container.
	 */
	public static String sprintObject(final Object o, final String indent, final String tab, final String label) {
		StringBuffer ret = new StringBuffer();
		sprintObject(ret, o, indent, tab, label);
		return ret.toString();
	}
	
	private static void sprintObject(StringBuffer ret, Object o, String indent, String tab, String label) {
		ret.append(indent).append(label);
		if (o instanceof Map) {
			ret.append("{\n");
			for (Object e : ((Map) o).entrySet()) {
				Map.Entry entry = (Map.Entry) e;
				sprintObject(ret, entry.getValue(), indent + tab, tab, entry.getKey() + "=");
			}
			ret.append(indent).append("}\n");
		} else if (o instanceof Collection || (o != null && o.getClass().isArray())) {
			ret.append("[\n");
			Object[] a = (o instanceof Collection) ? ((Collection) o).toArray() : null;
			int n = (a != null) ? a.length : Array.getLength(o);
			for (int i = 0; i < n; ++i) {
				sprintObject(ret, (a != null) ? a[i] : Array.get(o, i), indent + tab, tab, "");
			}
			ret.append(indent).append("]\n");
		} else {
			ret.append(o).append('\n');
		}
	}
}

package sf.blacksun.util.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Static text and file path helpers.
 */
public class TextUtil
{
	private static final String NAME = "TextUtil";
	
	/** Characters that escapeFilepath() keeps as they are. */
	private static final String FILEPATH_SAFE = "._-/";
	
	private TextUtil() {
	}
	
	/**
	 * @return The first index in [start, end) whose char is not a whitespace, else the index
	 * reached; start itself when start >= end.
	 */
	public static int skipWhitespaces(final String s, int start, final int end) {
		while (start < end && Character.isWhitespace(s.charAt(start))) ++start;
		return start;
	}
	
	/**
	 * @return The directory part of the path, or null when it has none.
	 */
	public static String dirName(final String path) {
		int index = path.lastIndexOf('/');
		if (index < 0) return null;
		return (index == 0) ? "/" : path.substring(0, index);
	}
	
	/**
	 * @return The last component of the path (null for a null path).
	 */
	public static String fileName(final String path) {
		if (path == null) return null;
		return path.substring(path.lastIndexOf('/') + 1);
	}
	
	/**
	 * @return The path without the extension of its last component.
	 */
	public static String removeExt(final String path) {
		int index = path.lastIndexOf('.');
		return (index > path.lastIndexOf('/')) ? path.substring(0, index) : path;
	}
	
	/**
	 * Collapse ".", "..", repeated and trailing '/'. A relative path stays relative; ".." above
	 * the root of an absolute path is dropped.
	 */
	public static String normalizeFilePath(final String path) {
		boolean absolute = path.startsWith("/");
		List parts = new ArrayList();
		String[] a = path.split("/");
		for (int i = 0; i < a.length; ++i) {
			String s = a[i];
			if (s.length() == 0 || s.equals(".")) continue;
			int last = parts.size() - 1;
			if (s.equals("..") && last >= 0 && !parts.get(last).equals("..")) {
				parts.remove(last);
			} else if (!s.equals("..") || !absolute) {
				parts.add(s);
			}
		}
		StringBuffer ret = new StringBuffer(absolute ? "/" : "");
		for (int i = 0; i < parts.size(); ++i) {
			if (i > 0) ret.append('/');
			ret.append(parts.get(i));
		}
		return (ret.length() == 0) ? "." : ret.toString();
	}
	
	/**
	 * Resolve a relative path against base, then normalize it.
	 */
	public static String normalizeFilePath(final String path, final String base) {
		return normalizeFilePath(path.startsWith("/") ? path : base + "/" + path);
	}
	
	/**
	 * Escape the string for a C-like string literal: \n \t \b \r \f \" \\ by name, other
	 * control chars as a backslash and "0" followed by the octal code, e.g. \07.
	 */
	public static String escString(final String s) {
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			int index = "\n\t\b\r\f\"\\".indexOf(c);
			if (index >= 0) {
				ret.append('\\').append("ntbrf\"\\".charAt(index));
			} else if (c < ' ' || c == '\177') {
				ret.append("\\0").append(Integer.toOctalString(c));
			} else {
				ret.append(c);
			}
		}
		return ret.toString();
	}
	
	/**
	 * Reverse of escString(); a backslash before a newline is a line continuation and is removed
	 * with the newline, a backslash before any other char is kept.
	 */
	public static String unescString(final String s) {
		StringBuffer ret = new StringBuffer();
		int len = s.length();
		for (int i = 0; i < len; ++i) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 >= len) {
				ret.append(c);
				continue;
			}
			c = s.charAt(++i);
			int index = "ntbrf\"\\'".indexOf(c);
			if (index >= 0) {
				ret.append("\n\t\b\r\f\"\\'".charAt(index));
			} else if (c >= '0' && c <= '7') {
				int end = i + 1;
				while (end < len && end < i + 4 && s.charAt(end) >= '0' && s.charAt(end) <= '7') ++end;
				ret.append((char) Integer.parseInt(s.substring(i, end), 8));
				i = end - 1;
			} else if (c != '\n') {
				ret.append('\\').append(c);
			}
		}
		return ret.toString();
	}
	
	/**
	 * Parse a hex number with an optional "0x", wrapping at 32 bits.
	 * @return The value, or def on bad input.
	 */
	public static int hexToInt(String s, final int def) {
		if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
		try {
			return (int) Long.parseLong(s, 16);
		} catch (NumberFormatException e) {
			return def;
		}
	}
	
	/**
	 * Escape every char of the path but letters, digits and ._-/ as %XX, or as %uXXXX above 0xff.
	 */
	public static String escapeFilepath(final String path) {
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < path.length(); ++i) {
			char c = path.charAt(i);
			if (Character.isLetterOrDigit(c) || FILEPATH_SAFE.indexOf(c) >= 0) {
				ret.append(c);
			} else if (c > 0xff) {
				ret.append("%u").append(Integer.toHexString(0x10000 | c).substring(1));
			} else {
				ret.append('%').append(Character.forDigit((c >> 4) & 0xf, 16)).append(Character.forDigit(c & 0xf, 16));
			}
		}
		return ret.toString();
	}
	
	/**
	 * Reverse of escapeFilepath().
	 */
	public static String unescapeFilepath(final String path) {
		return unescapePercents(path);
	}
	
	/**
	 * Decode each %XX and %uXXXX; a '%' not followed by either is kept as it is.
	 */
	public static String unescapePercents(final String s) {
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if (c == '%' && isHex(s, i + 1, i + 3)) {
				ret.append((char) hexToInt(s.substring(i + 1, i + 3), 0));
				i += 2;
			} else if (c == '%' && s.startsWith("u", i + 1) && isHex(s, i + 2, i + 6)) {
				ret.append((char) hexToInt(s.substring(i + 2, i + 6), 0));
				i += 5;
			} else {
				ret.append(c);
			}
		}
		return ret.toString();
	}
	
	private static boolean isHex(final String s, int start, final int end) {
		if (end > s.length()) return false;
		while (start < end) if (Character.digit(s.charAt(start++), 16) < 0) return false;
		return true;
	}
	
	/**
	 * Upper-case the first letter of every word.
	 */
	public static String capitalizeFirstAll(final String s) {
		StringBuffer ret = new StringBuffer(s);
		for (int i = 0; i < ret.length(); ++i) {
			if (i == 0 || Character.isWhitespace(ret.charAt(i - 1))) ret.setCharAt(i, Character.toUpperCase(ret.charAt(i)));
		}
		return ret.toString();
	}
	
	/**
	 * Wrap each line of the text at whitespace into lines of at most width chars; a word longer
	 * than width stands on a line of its own.
	 */
	public static String wrapLine(final String s, final int width) {
		StringBuffer ret = new StringBuffer();
		String[] lines = s.split("\n", -1);
		for (int i = 0; i < lines.length; ++i) {
			if (i > 0) ret.append('\n');
			String[] words = lines[i].trim().split("\\s+");
			int column = 0;
			for (int k = 0; k < words.length; ++k) {
				if (words[k].length() == 0) continue;
				if (column > 0 && column + 1 + words[k].length() > width) {
					ret.append('\n');
					column = 0;
				} else if (column > 0) {
					ret.append(' ');
					++column;
				}
				ret.append(words[k]);
				column += words[k].length();
			}
		}
		return ret.toString();
	}
}

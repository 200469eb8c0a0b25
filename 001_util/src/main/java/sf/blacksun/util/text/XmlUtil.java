package sf.blacksun.util.text;

/**
 * XML text helpers.
 */
public class XmlUtil
{
	private static final String NAME = "XmlUtil";
	
	private static final String[] ENTITIES = { "amp", "lt", "gt", "quot", "apos" };
	private static final String CHARS = "&<>\"'";
	
	private XmlUtil() {
	}
	
	/**
	 * Replace the references &amp; &lt; &gt; &quot; &apos;, &#NNN; and &#xHH;. An '&' that does not
	 * start a complete reference is kept as it is.
	 */
	public static String xmlUnescape(final String s) {
		StringBuffer ret = new StringBuffer();
		int len = s.length();
		for (int i = 0; i < len; ++i) {
			char c = s.charAt(i);
			int end = i + 1;
			while (c == '&' && end < len && (Character.isLetterOrDigit(s.charAt(end)) || s.charAt(end) == '#')) ++end;
			String value = (end < len && s.charAt(end) == ';') ? decode(s.substring(i + 1, end)) : null;
			if (c == '&' && value != null) {
				ret.append(value);
				i = end;
			} else {
				ret.append(c);
			}
		}
		return ret.toString();
	}
	
	private static String decode(final String name) {
		for (int i = 0; i < ENTITIES.length; ++i) {
			if (ENTITIES[i].equals(name)) return CHARS.substring(i, i + 1);
		}
		try {
			if (name.startsWith("#x")) return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
			if (name.startsWith("#")) return new String(Character.toChars(Integer.parseInt(name.substring(1))));
		} catch (IllegalArgumentException e) {
		}
		return null;
	}
}

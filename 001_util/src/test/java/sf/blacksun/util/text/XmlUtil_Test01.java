/*
 * Checks that XmlUtil.xmlUnescape turns named and numeric references into characters, keeps bare
 * or malformed ampersands literally, and yields a surrogate pair above 0xffff.
 */
package sf.blacksun.util.text;

import junit.framework.Assert;
import junit.framework.TestCase;

/** Test class for {@link XmlUtil}.
*******************************************************************************
*/
public class XmlUtil_Test01 extends TestCase
{

	//
	// class variables.
	//
	final private static String NAME = "XmlUtil_Test01";
	final private static boolean DEBUG = false;
	//state
	private static boolean VERBOSE = false;
	/**
	 * When false, the tests only compute and optionally print, asserting nothing.
	 */
	private static boolean CHECK   = true;

	public XmlUtil_Test01(String name) { super(name); }

	//
	// tests
	//

	public void testXmlUnescape()
	{
		final String XML = "&amp;&amp;&#39;&123&#38;&&&amp;&lt;&#60;&#34;&#39;&#38;";

		// "&123" lacks "#" and ";", so it stays literal, and the bare "&&" passes through
		// unchanged.
		final String expected = "&&'&123&&&&<<\"'&";
		final String result   = XmlUtil.xmlUnescape(XML);

		if ( VERBOSE )
		{ System.err.println("testXmlUnescape(): expected=" + expected + ", result=" + result); }

		if ( CHECK )
		{ Assert.assertEquals(expected, result); }
		// A number above 0xffff is one character, two chars long.
		if ( CHECK )
		{ Assert.assertEquals("\ud83d\ude00\ud83d\ude00", XmlUtil.xmlUnescape("&#x1F600;&#128512;")); }
	}

}

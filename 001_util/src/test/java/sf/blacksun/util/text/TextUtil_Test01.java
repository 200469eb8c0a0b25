package sf.blacksun.util.text;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import sf.blacksun.util.Msg;
import sf.blacksun.util.Sprint;

public class TextUtil_Test01 extends TestCase
{
    private static final String NAME = "TextUtil_Test01";

    private static final boolean DEBUG = false;
    private static boolean VERBOSE = true;
    private static boolean CHECK = true;

    //-----------------------------------------------------------------------------
    // test: escapeFilepath(), unescapeFilepath(), unescapePercents(),
    //		hexToInt()
    //-----------------------------------------------------------------------------
    public void test1()
    {
        String funcName = "escapeFilepath()";
        String input = "~ab@#$%%30^&*()_+-=[]}{\\|'\";:/?.>,<%41%42%43";
        String escapedStr = TextUtil.escapeFilepath(input);

        if (VERBOSE) {
            System.err.println("\n###\n### String=" + input);
            System.err.println("test1(): escapeFilepath: " + escapedStr);
            System.err.println("test1(): unescapeFilepath: "
                + TextUtil.unescapeFilepath(escapedStr));
            System.err.println("test1(): unescapePercents: "
                + TextUtil.unescapePercents(escapedStr));
        }

        if (CHECK) {
            Assert.assertEquals(funcName, input, TextUtil.unescapeFilepath(escapedStr));
            // A char above 0xff keeps its high byte.
            Assert.assertEquals(funcName, "a\u20acb", TextUtil.unescapeFilepath(TextUtil.escapeFilepath("a\u20acb")));
        }

        // hexToInt
        if (VERBOSE) {
            System.err.println("\n###\n### hexToInt:\n###");
            System.err.println("test1(): hexToInt: 0xffffffff="
                + TextUtil.hexToInt("0xffffffff", 0)
            );
            System.err.println("test1(): hexToInt: 0xff="
                + TextUtil.hexToInt("0xff", 0)
            );
            System.err.println("test1(): hexToInt: 0xabcdef="
                + TextUtil.hexToInt("0xabcdef", 0)
            );
            System.err.println("test1(): hexToInt: 1234="
                + TextUtil.hexToInt("1234", 0)
            );
            System.err.println("test1(): hexToInt: abcd="
                + TextUtil.hexToInt("abcd", 0)
            );
            System.err.println("test1(): hexToInt: a="
                + TextUtil.hexToInt("a", 0)
            );
            System.err.println("test1(): hexToInt: 0="
                + TextUtil.hexToInt("0", -1)
            );
        }

        if (CHECK) {
            String func1 = "hexToInt()";
            Assert.assertEquals(func1, -1, TextUtil.hexToInt("0xffffffff", 0));
            Assert.assertEquals(func1, 0xff, TextUtil.hexToInt("0xff", 0));
            Assert.assertEquals(func1, 0xabcdef, TextUtil.hexToInt("0xabcdef", 0));
            Assert.assertEquals(func1, 0x1234, TextUtil.hexToInt("1234", 0));
            Assert.assertEquals(func1, 0xabcd, TextUtil.hexToInt("abcd", 0));
            Assert.assertEquals(func1, 10, TextUtil.hexToInt("a", 0));
            Assert.assertEquals(func1, 0, TextUtil.hexToInt("0", -1));
        }

        // testing Sprint.sprintObject()
        Map map = new HashMap();
        map.put("key1", "value1");
        map.put("key2", "value2");
        map.put("key3", new Integer(100));
        map.put("key3", new int[] { 11, 12, 13 });

        List list1 = new Vector();
        list1.add("element1");
        list1.add("element2");
        list1.add(new float[] { 10.0f, 20.0f });

        List list2 = new Vector();
        list2.add(list1);
        list2.add("element21");

        map.put("key3", list2);
        map.put("key4", "value4");

        map.put("key5", list1);

        Map map2 = new HashMap();
        map2.put("key21", map);
        map2.put("key22", new double[] { 22.022, 222.22 });
        map2.put("key23", "value21");

        if (VERBOSE) {
            System.err.println(Sprint.sprintObject(list1, "", "    ", "v1="));
            System.err.println(Sprint.sprintObject(list2, "", "    ", "v2="));
            System.err.println(Sprint.sprintObject(map, "", "    ", "t1="));
            System.err.println(Sprint.sprintObject(map2, "", "    ", "t2="));
        }

        if (CHECK) {
        }
    }

    //-----------------------------------------------------------------------------
    // test: capitalizeFirstAll()
    //-----------------------------------------------------------------------------
    public void testCapitalizeFirst()
    {
        // capitalizeFirstAll(): print input after capitalizing
        String funcName = "capitalizeFirstAll()";
        String input = "abc cdef AB 342* *^12ab d-c= .d";
        if (VERBOSE) {
            System.err.println("### " + funcName);
            System.err.println(TextUtil.capitalizeFirstAll(input));
        }
    }

    //------------------------------------------------------------------------------
    // testRegex(): test substitution
    //------------------------------------------------------------------------------
    public void testRegex()
    {
        String funcName = "testRegex";

        if (VERBOSE) {
            System.err.println("### " + funcName);

            String origStr = "";

            //------------------------------------------------------------------------------
            // subst()
            //------------------------------------------------------------------------------
            origStr = "111111, 111. 12222, 222222333333333. 4444";
            System.err.println("# subst():");
            System.err.println(RegexUtil.subst("s/([\\.,])[ \\t]+/$1\\\n/g",
                origStr));

            //------------------------------------------------------------------------------
            // splitLine()
            //------------------------------------------------------------------------------
            System.err.println("# splitLine():");
            System.err.println(TextUtil.wrapLine(origStr, 12));

            //------------------------------------------------------------------------------
            // subst(): append '|' at the end of every line
            //------------------------------------------------------------------------------
            origStr = "abc456789012 \n"
                + "abc456789012\n"
                + "   cde  \n"
                + "\n"
                + " gef45678901   \n"
                + "  hij\n"
                + "klm 1111 22222 33333 44444 55 5555 6 66666 77777 8888888888 9999";

            // split with wrapLine
            origStr = TextUtil.wrapLine(origStr, 12);

            // Append '|' at the end of every line
            origStr = RegexUtil.subst("s/$/\\|/gm", origStr);

            if (VERBOSE) {
                System.err.println(origStr);
            }
        }
    }


    //-----------------------------------------------------------------------------
    // testNormalizeFilePath() -- test normalizeFilePath()
    //-----------------------------------------------------------------------------
    public void testNormalizeFilePath()
    {
        String funcName = "normalizeFilePath()";
        String input = "";
        String output = "";
        String expected = "";

        input = "/abcd/./../";
        expected = "/";
        output = TextUtil.normalizeFilePath(input);

        if (VERBOSE) {
            System.err.println("### " + funcName);
            System.err.println("input="+input);
            System.err.println("\texpected="+expected);
            System.err.println("\toutput="+output);
        }

        if (CHECK) {
            Assert.assertEquals(funcName, expected, output);
        }

        input = "abcd/./../..///";
        expected = "/root";
        output = TextUtil.normalizeFilePath(input, "/root/top/");
        if (VERBOSE) {
            System.err.println("input="+input);
            System.err.println("\texpected="+expected);
            System.err.println("\toutput="+output);
        }

        if (CHECK) {
            Assert.assertEquals(funcName, expected, output);
        }
    }

    //-----------------------------------------------------------------------------
    // testUnescString() -- test escString(), unescString()
    //-----------------------------------------------------------------------------
    /** A font tag with two attributes ends with its closing tag. */
    public void testFontTag()
    {
        java.awt.Font f = new java.awt.Font("Serif", java.awt.Font.PLAIN, 12);
        List attrs = AttrTextParser.parse("<font size=20 color=red>a</font><b>b</b>", f, new Vector()).getAttrs();
        TextAttr b = (TextAttr) attrs.get(1);
        Assert.assertEquals("b", b.getName());
        Assert.assertEquals(12, ((java.awt.Font) b.getValue(0)).getSize());
    }

    public void testUnescString()
    {
        String funcName = "testescString()";
        String inputStr = "";
        String outputStr = "";
        String expectedStr = "";

        // case1: test for all escape chars
        inputStr = "\n\t\u0007\b\r1\177";
        expectedStr = "\\n\\t\\07\\b\\r1\\0177";

        outputStr = TextUtil.escString(inputStr);
        if (VERBOSE) {
            System.err.println("### " + funcName);
            String str = expectedStr.equals(outputStr) ? "PASS" : "FAIL";
            System.err.println(str + ": expected="+expectedStr+", output="+outputStr);
        }

        if (CHECK) {
            Assert.assertEquals(funcName, expectedStr, outputStr);
        }

        // case2: test unescaping
        inputStr = "a\\n\\b\\t\\\ndef";
        expectedStr = "a\n\b\tdef";

        outputStr = TextUtil.unescString(inputStr);
        if (VERBOSE) {
            String str = expectedStr.equals(outputStr) ? "PASS" : "FAIL";
            System.err.println(str + ": expected="+expectedStr+", output="+outputStr);
        }

        if (CHECK) {
            Assert.assertEquals(funcName, expectedStr, outputStr);
        }
    }

    //-----------------------------------------------------------------------------
    // testFilename() -- test normalizeFilePath()
    //-----------------------------------------------------------------------------
    private static void testFilename(String[] args)
    {
        if (!VERBOSE) return;

        System.err.println("### testFilename:");
        for (int i = 0; i < args.length; ++i) {
            String normalizedPath = TextUtil.normalizeFilePath(args[i]);
            System.err.println(normalizedPath);
            System.err.println(TextUtil.removeExt(normalizedPath));
        }
    }

    //------------------------------------------------------------------------------
    // main() -- test main for TextUtil
    //------------------------------------------------------------------------------
    public static void main(String[] args)
    {
        String[] opts = {
        "- verbose=v nocheck=c"
        };
        Map argsMap = new HashMap();
        String[] files = Msg.getArgs(argsMap, NAME, args, opts[0]);

        if (argsMap.get("verbose") != null) {
            VERBOSE = true;
        }
        if (argsMap.get("nocheck") != null) {
            CHECK = false;
        }

        if (files.length == 0) {
            TestRunner.run(new TestSuite(TextUtil_Test01.class));
        } else {
            testFilename(files);
        }
    }
}

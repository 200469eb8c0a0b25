/*
 * Unit tests that pin down TextBuffer's behaviour through its public methods: skipping and
 * trimming spaces versus whitespace, forward and backward substring search, appending text ranges,
 * and leftAlign's removal of shared indentation. Each test builds its own buffer from a literal
 * and compares the results with hand-computed indexes or strings. The static VERBOSE flag only
 * switches on extra output to stderr; main may set it from command-line options before it hands
 * the class to the JUnit text runner.
 */
package sf.blacksun.util.text;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import sf.blacksun.util.Msg;

public class TextBuffer_Test01 extends TestCase
{
    private static final String NAME = "TextBuffer_Test01";

    private static final boolean DEBUG = false;
    /**
     * Not final, so main can switch it on before any test runs.
     */
    private static boolean VERBOSE = false;
    private static boolean CHECK = true;

    public TextBuffer_Test01(String name) {
        super(name);
    }

    public void test01()
    {
        if (VERBOSE) {
            System.err.println("### TextBuffer_Test01.test01");
        }

        TextBuffer tb = null;


        //------------------------------------------------------------------------------
        // test: skipSpaces(): trimLeadingSpaces(), trimLeadingWhitespaces()
        // skip/trim: spaces/whitespaces
        //------------------------------------------------------------------------------
        tb = new TextBuffer(" \t  \ntest1");
        // Index 4 is the '\n': skipSpaces passes the space and tab characters but stops at a
        // newline.
        Assert.assertEquals("test01", 4, tb.skipSpaces(0));
        tb.trimLeadingSpaces();     // trim " \t  "
        Assert.assertEquals("test01", "\ntest1", tb.toString());
        tb.trimLeadingWhitespaces();     // trim "\n"
        Assert.assertEquals("test01", "test1", tb.toString());

        //------------------------------------------------------------------------------
        // test: skipSpaces(): trimTrailingSpaces(), trimTrailingWhitespaces()
        // skip/trim: spaces/whitespaces
        //------------------------------------------------------------------------------
        tb.clear();
        // Layout: "test2" fills 0-4, spaces 5-7, tab 8, '\n' 9, space 10, tab 11.
        tb.append("test2   \t\n \t");
        // The int results are widened to float and compared with a zero delta. Index 0 is 't', so
        // nothing is skipped there.
        Assert.assertEquals("test01", 0, tb.skipSpaces(0), 0.0F);
        // Starting inside the run at 5, skipping passes 5-8 and stops on the '\n' at 9.
        Assert.assertEquals("test01", 9, tb.skipSpaces(5), 0.0F);
        // Only the space and tab after the '\n' go; the newline stops trailing-space trimming.
        tb.trimTrailingSpaces();        // " \t"
        Assert.assertEquals("test01", "test2   \t\n", tb.toString());
        tb.trimTrailingWhitespaces();   // "   \t\n"
        Assert.assertEquals("test01", "test2", tb.toString());
    }

    //------------------------------------------------------------------------------
    // test: indexOf(), lastIndexOf()
    // get index of char, string in string
    //------------------------------------------------------------------------------
    public void test2()
    {
        if (VERBOSE) {
            System.err.println("### TextBuffer_Test01.test02");
        }

        // Layout of the text below: digits 0-9, 'a' 10-13, 'b' 14-17, 'c' 18-21, then d 22, e 23,
        // f 24, g 25-26, h 27-28.
        TextBuffer tb = null;

        // indexOf(): search from 0
        tb = new TextBuffer("0123456789aaaabbbbccccdefgghh");
        Assert.assertEquals("test02", 0, tb.indexOf("0"));
        Assert.assertEquals("test02", 9, tb.indexOf("9"));
        Assert.assertEquals("test02", 10, tb.indexOf("a"));
        Assert.assertEquals("test02", 14, tb.indexOf("b"));
        Assert.assertEquals("test02", 14, tb.indexOf("bbbb"));
        Assert.assertEquals("test02", 27, tb.indexOf("hh"));

        // lastIndexOf(): search from last position
        Assert.assertEquals("test02", 0, tb.lastIndexOf("0"));
        Assert.assertEquals("test02", 9, tb.lastIndexOf("9"));
        Assert.assertEquals("test02", 13, tb.lastIndexOf("a"));
        Assert.assertEquals("test02", 17, tb.lastIndexOf("b"));
        // The last "bbb" starts at 15 and covers 15-17, the end of the 'b' run.
        Assert.assertEquals("test02", 15, tb.lastIndexOf("bbb"));
        // "cd" joins the last 'c' at 21 with the 'd' at 22.
        Assert.assertEquals("test02", 21, tb.lastIndexOf("cd"));
        Assert.assertEquals("test02", 27, tb.lastIndexOf("hh"));
        Assert.assertEquals("test02", 28, tb.lastIndexOf("h"));

    }

    //------------------------------------------------------------------------------
    // test: append(ITextRange): a range's indexes are into the whole text
    //------------------------------------------------------------------------------
    public void testAppendRange()
    {
        TextBuffer tb = new TextBuffer("<");
        // Start and end index the whole string, so 2..5 yields "234" and not three characters
        // after some offset.
        tb.append(new TextRange("0123456789", 2, 5));
        // The char-array range 7..9 adds "78", the same end-exclusive rule as the string range.
        tb.append(new CharRange("0123456789".toCharArray(), 7, 9));
        Assert.assertEquals("append(ITextRange)", "<23478", tb.toString());
    }

    //------------------------------------------------------------------------------
    // test3(): leftAlign()
    //------------------------------------------------------------------------------
    public void test3()
    {
        if (VERBOSE) {
            System.err.println("### TextBuffer_Test01.test3(): leftAlign()");
        }

        String str1 = null;
        String strAlign1 = null;
        TextBuffer tb1;

        // case 1
        str1 = "\n\t\tline1\n\t\tline2\n\n\n\t\t\tline3\n\tline4";
        strAlign1 = "\n\tline1\n\tline2\n\n\n\t\tline3\nline4";
        tb1 = new TextBuffer(str1);
        // Every line with text is indented by at least one tab (line4), so one tab is removed from
        // each; empty lines stay empty.
        tb1.leftAlign(4);
        if (VERBOSE) System.err.println(tb1.toString());
        Assert.assertEquals("test3(): leftAlign()", strAlign1, tb1.toString());


        // case 2
        str1 = "\tline1\n\t\tline2\n\t\t\tline3\nline4";
        strAlign1 = "\tline1\n\t\tline2\n\t\t\tline3\nline4";
        tb1 = new TextBuffer(str1);
        // line4 has no indent, so the common indent is zero and the text is unchanged.
        tb1.leftAlign(4);
        if (VERBOSE) System.err.println(tb1.toString());
        Assert.assertEquals("test3(): leftAlign()", strAlign1, tb1.toString());

        // case 3
        str1 = "\t\t\tline1\n\n\t\n\t\tline2\n\t\t\tline3\n\t\t\tline4";
        // The smallest indent on a line with text is two tabs (line2), so two are removed; the
        // tab-only line has fewer than that and ends up empty.
        strAlign1 = "\tline1\n\n\nline2\n\tline3\n\tline4";
        tb1 = new TextBuffer(str1);
        tb1.leftAlign(4);
        if (VERBOSE) System.err.println(tb1.toString());
        Assert.assertEquals("test3(): leftAlign()", strAlign1, tb1.toString());

        // case 4
        str1 = "\tline1";
        strAlign1 = "line1";
        tb1 = new TextBuffer(str1);
        tb1.leftAlign(4);
        if (VERBOSE) System.err.println(tb1.toString());
        Assert.assertEquals("test3(): leftAlign()", strAlign1, tb1.toString());

        // case 5
        str1 = "\t\n";
        // With only a tab-only line, the tab is still removed and the newline kept.
        strAlign1 = "\n";
        tb1 = new TextBuffer(str1);
        tb1.leftAlign(4);
        if (VERBOSE) System.err.println(tb1.toString());
        Assert.assertEquals("test3(): leftAlign()", strAlign1, tb1.toString());

        // case 6
        str1 = "";
        // Empty input must come back empty without error.
        strAlign1 = "";
        tb1 = new TextBuffer(str1);
        tb1.leftAlign(4);
        if (VERBOSE) System.err.println(tb1.toString());
        Assert.assertEquals("test3(): leftAlign()", strAlign1, tb1.toString());

        // case 7
        str1 = "line1\nline2";
        strAlign1 = "line1\nline2";
        tb1 = new TextBuffer(str1);
        tb1.leftAlign(4);
        if (VERBOSE) System.err.println(tb1.toString());
        Assert.assertEquals("test3(): leftAlign()", strAlign1, tb1.toString());

        // case 8
        str1 = "line1\nline2\n\t\nline3\n\t";
        // Unindented lines set the common indent to zero, so tab-only lines, including a final one
        // with no newline, are kept as they are.
        strAlign1 = "line1\nline2\n\t\nline3\n\t";
        tb1 = new TextBuffer(str1);
        tb1.leftAlign(4);
        if (VERBOSE) System.err.println(tb1.toString());
        Assert.assertEquals("test3(): leftAlign()", strAlign1, tb1.toString());

    }

    //------------------------------------------------------------------------------
    // main()
    //------------------------------------------------------------------------------

    public static void main(String[] args)
    {
        String[] opts = {
            "- verbose=v nocheck=c"
        };

        // Msg.getArgs fills this map from the option spec above, keyed by the long names "verbose"
        // and "nocheck".
        Map argsMap = new HashMap();
        Msg.getArgs(argsMap, NAME, args, opts[0]);

        if (argsMap.get("verbose") != null) {
            VERBOSE = true;
        }

        if (argsMap.get("nocheck") != null) {
            CHECK = false;
        }

        // JUnit 3 runs every public method whose name starts with "test" by reflection, so test01,
        // test2, testAppendRange and test3 all run after the flags are set.
        TestRunner.run (new TestSuite(TextBuffer_Test01.class));
    }
}

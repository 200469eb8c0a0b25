/*
 * JUnit tests that drive FormatBuffer through its append, break, newline and indent calls and
 * compare the formatted text with expected strings. In the expected output each line starts with
 * "....", and a line wrapped at a break point starts with "....----". CHECK turns the assertions
 * on and VERBOSE prints results; main sets both from command-line flags before it runs the suite.
 */
package sf.blacksun.util.text;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;

public class FormatBuffer_Test01 extends TestCase {
    private static final String NAME = "FormatBuffer_Test01";

    private static boolean DEBUG = true;

    private static boolean CHECK = true; // Check for expected results

    private static boolean VERBOSE = true; // Verbose output

    public FormatBuffer_Test01(String name) {
        super(name);
    }

    /**
     * Expects a break followed by a newline to add no extra line, and a break to vanish when the
     * words fit. When the line grows too long, the text after a break moves to a "----" line with
     * its leading spaces dropped.
     */
    public void test01() {
        format("First line\t\n" + "Second \tline\n"
                + "   Third line with wrap here\t    Fourth line\tFifth line\t  \n"
                + "Sixth line.\n",
                "....First line\n" + "....Second line\n"
                        + "....Third line with wrap here\n"
                        + "....----Fourth line\n" + "....----Fifth line\n"
                        + "....Sixth line.\n");

        // A leading newline yields an empty line. The last line has no newline but still ends with
        // one, because format flushes it.
        format("\nFirst line\t   \tSecond line\n" + "\n" + "Fourth line",
                "\n" + "....First line\n" + "....----Second line\n"
                        + "\n" + "....Fourth line\n");
    }

    /**
     * Only prints the result; nothing is asserted.
     */
    public void testIndentLines() {
        FormatBuffer fb = new FormatBuffer(20, 4, "....", "----", 1);
        fb.indent();
        fb.indentLines("\n" + "   1.1\n" + "1.2\n" + "1.3");
        fb.flushLine();
        fb.indent();
        fb.indentLines("2.1\n" + "    2.2\n" + "2.3\n");
        fb.unIndent();
        fb.indentLines("1.4\n" + "1.5\n" + "   1.6");
        fb.flushLine();
        if (VERBOSE)
            System.err.println(fb.toString());
    }

    public void testIndentOnBreak() {
        String expected = "....testIndentOnBreak { // comment1\n"
                + "not indented();\n" + "....----indented();\n" + "\n"
                + "....} // comment2\n";

        FormatBuffer fb = new FormatBuffer(20, 4, "....", "----", 1);
        fb.append("testIndentOnBreak { ");
        fb.indentAfterBreak();

        // The newline inside this text ends the first line. The expected output shows the next
        // line with no prefix, while the line after flushLine gets the extra indent.
        fb.append("// comment1\nnot indented();");
        fb.flushLine();

        fb.append("indented();");
        fb.flushLine();
        fb.newLine();
        fb.unIndent();

        fb.append("}");
        fb.append(' ');
        fb.append("// comment2");
        fb.flushLine();

        if (VERBOSE)
            System.err.println(fb.toString());
        if (CHECK)
            Assert.assertEquals(expected, fb.toString());
    }

    /**
     * Replays the input one char at a time: a newline calls newLine, a tab calls setBreak, and any
     * other char is appended.
     */
    private void format(String input, String expected) {
        FormatBuffer fb = new FormatBuffer(20, 4, "....", "----", 0);
        char ch;
        for (int i = 0; i < input.length(); i++) {
            ch = input.charAt(i);
            if (ch == '\n') {
                fb.newLine();
            } else if (ch == '\t') {
                fb.setBreak();
            } else {
                fb.append(ch);
            }
        }
        if (fb.length() > 0)
            fb.flushLine();
        String actual = fb.getFormatted().toString();
        if (VERBOSE) {
            System.err.print("|" + actual + "|");
        }
        if (CHECK)
            Assert.assertTrue("test01.01: Expected=\n" + expected + "\nActual=\n"
                    + actual, expected.equals(actual));
    }

    public static void main(String[] args) {
        Map argMap = new HashMap();
        Msg.getArgs(argMap,NAME,args, "- help=h verbose=v nocheck=C");
        if (argMap.get("help") != null) usage();
        // VERBOSE already defaults to true, so -v mainly adds the Debug verbose flag.
        if (argMap.get("verbose") != null) {
            Debug.enable("verbose");
            VERBOSE = true;
        }
        if (argMap.get("nocheck") != null) CHECK = false;
        // Loads the test class by name once and caches it in testClass.
        TestRunner.run(new TestSuite((testClass != null) ? testClass
                : (testClass = classForName("sf.blacksun.util.text.FormatBuffer_Test01"))));
    }

    private static void usage() {
        System.err
                .print("Usage: FormatBuffer_Test01 [-options]\n\t-v Verbose\n\t-C No check\n");
        System.exit(100);
    }

    static Class testClass = null;

    /**
     * Turns a missing class into NoClassDefFoundError, which is unchecked.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

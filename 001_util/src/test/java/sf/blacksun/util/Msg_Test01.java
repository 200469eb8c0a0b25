/*
 * Tests static helpers of Msg: insertion index lookup in a sorted int array, float and double
 * parsing, moving an array element, and file search, plus printed-only checks of option parsing,
 * permutation and sizeof that main runs on request. The static flags VERBOSE and CHECK control
 * every test: VERBOSE sends details to stderr, and CHECK turns the JUnit assertions on. main sets
 * both from its own options before anything runs. With no leftover arguments, main runs this class
 * as a JUnit suite; otherwise it runs the three print-only checks.
 */
package sf.blacksun.util;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import sf.blacksun.util.struct.FloatList;

/**
 * Test of sf.blacksun.util.Msg
 */

public class Msg_Test01 extends TestCase {
  // FIELDS
  private static final String NAME    = "Msg_Test01";
  private static final boolean        DEBUG = false;
  /**
   * Set to true by main when getArgs reports a "verbose" option; when set, the tests echo values
   * and mismatches to stderr.
   */
  private static boolean      VERBOSE = false;
  /**
   * Cleared by main when a "nocheck" option is present; the tests then only print and assert
   * nothing.
   */
  private static boolean      CHECK   = true;
  
  // Math
  public void testBinarySearch()
    {
      // The nine probe values used below are 0, 1, 2, 7, 15, 199, 200, 300 and 400. indexes[k] is
      // the expected result for the k-th probe, not for inputArray[k]. For example, probe 2 falls
      // between 1 and 3 and expects 1, and probe 400, which matches the run of three 400s at
      // positions 7 to 9, expects 9.
      int[] inputArray =  {  1,   3,   7, 10, 50, 101, 200, 400, 400, 400, 500 };
      int[] indexes =     {  0,   1,   1,  3,  4,   6,   7,   7,   9,   9,  10 };
      
      // Holds each lookup result, so a mismatch message can show it beside the expected value.
      int actual;
      // This block only reports mismatches on stderr; a wrong index fails the test only through
      // the CHECK block below.
      if (VERBOSE) {
        System.err.println ("\n### binarySearch(): ");
        // insertionIndex (inputArray, 0)
        // expect: 0
        if ((actual=Msg.insertionIndex (inputArray, 0))!=indexes[0])
          System.err.println ("binarySearch(): FAILED: expected="+indexes[0]+", actual="+actual);
        
        // insertionIndex (inputArray, 1)
        // expect: 1
        if ((actual=Msg.insertionIndex (inputArray, 1))!=indexes[1])
          System.err.println ("binarySearch(): FAILED: expected="+indexes[1]+", actual="+actual);
          
        // insertionIndex (inputArray, 2)
        // expect: 1
        if ((actual=Msg.insertionIndex (inputArray, 2))!=indexes[2])
          System.err.println ("binarySearch(): FAILED: expected="+indexes[2]+", actual="+actual);
      
        // insertionIndex (inputArray, 7)
        // expect: 3
        if ((actual=Msg.insertionIndex (inputArray, 7))!=indexes[3])
          System.err.println ("binarySearch(): FAILED: expected="+indexes[3]+", actual="+actual);
      
        // insertionIndex (inputArray, 15)
        // expect: 4
        if ((actual=Msg.insertionIndex (inputArray, 15))!=indexes[4])
          System.err.println ("binarySearch(): FAILED: expected="+indexes[4]+", actual="+actual);
      
        // insertionIndex (inputArray, 199)
        // expect: 6
        if ((actual=Msg.insertionIndex (inputArray, 199))!=indexes[5])
          System.err.println ("binarySearch(): FAILED: expected="+indexes[5]+", actual="+actual);
      
        // insertionIndex (inputArray, 200)
        // expect: 7
        if ((actual=Msg.insertionIndex (inputArray, 200))!=indexes[6])
          System.err.println ("binarySearch(): FAILED: expected="+indexes[6]+", actual="+actual);
      
        // insertionIndex (inputArray, 300)
        // expect: 7
        if ((actual=Msg.insertionIndex (inputArray, 300))!=indexes[7])
          System.err.println ("binarySearch(): FAILED: expected="+indexes[7]+", actual="+actual);
      
        // insertionIndex (inputArray, 400)
        // expect: 9
        if ((actual=Msg.insertionIndex (inputArray, 400))!=indexes[8])
          System.err.println ("binarySearch(): FAILED: expected="+indexes[8]+", actual="+actual);
      }
      // The same nine probes are asserted in the same order, so indexes[k] must stay in step with
      // the probe list.
      if (CHECK) {
        Assert.assertEquals  ("binarySearch(): ", indexes[0],  Msg.insertionIndex (inputArray, 0));
        Assert.assertEquals  ("binarySearch(): ", indexes[1],  Msg.insertionIndex (inputArray, 1));
        Assert.assertEquals  ("binarySearch(): ", indexes[2],  Msg.insertionIndex (inputArray, 2));
        Assert.assertEquals  ("binarySearch(): ", indexes[3],  Msg.insertionIndex (inputArray, 7));
        Assert.assertEquals  ("binarySearch(): ", indexes[4],  Msg.insertionIndex (inputArray, 15));
        Assert.assertEquals  ("binarySearch(): ", indexes[5],  Msg.insertionIndex (inputArray, 199));
        Assert.assertEquals  ("binarySearch(): ", indexes[6],  Msg.insertionIndex (inputArray, 200));
        Assert.assertEquals  ("binarySearch(): ", indexes[7],  Msg.insertionIndex (inputArray, 300));
        Assert.assertEquals  ("binarySearch(): ", indexes[8],  Msg.insertionIndex (inputArray, 400));
      }
    }

  // StringTool
  public void testParseFloat() {
    float expectedFloat, actualFloat;
    // The trailing 'f' suffix must be accepted; the expected result is 10.0.
    String s = "10f";
    
    actualFloat = Msg.parseFloat (s);
    if (VERBOSE) {
      System.err.println ("\n### parseFloat(), parseDouble(), ...");
      System.err.println ("Expected="+s+", actual="+actualFloat);
    }
    if (CHECK)
      Assert.assertEquals ("parseFloat(), parseDouble(), ...", 10.0f, actualFloat, 0.000000001f);
    
    // parseFloat2 is expected to split two comma-separated values into a two-element array, first
    // value first.
    s = "10f, 20f";
    float[] floatList = Msg.parseFloat2 (s);
    if (VERBOSE)
      System.err.println ("Expected="+s+", actual="+floatList[0]+", "+floatList[1]);
    if (CHECK) {
      Assert.assertEquals ("parseFloat(), parseDouble(), ...", 10.0f, floatList[0], 0.000000001f);
      Assert.assertEquals ("parseFloat(), parseDouble(), ...", 20.0f, floatList[1], 0.000000001f);
    }
    
    s = "10.0";
    double actualDouble = Msg.parseDouble (s);
    if (VERBOSE) {
      System.err.println ("Expected="+s+", actual="+actualDouble);
    }
    if (CHECK)
      Assert.assertEquals ("parseFloat(), parseDouble(), ...", 10.0d, actualDouble, 0.000000001d);
    
    // Spaces around the comma must be tolerated.
    s = "10.0 , 20.0";
    double[] doubleList = Msg.parseDouble2 (s);
    if (VERBOSE)
      System.err.println ("Expected="+s+", actual="+doubleList[0]+", "+doubleList[1]);
    if (CHECK) {
      Assert.assertEquals ("parseFloat(), parseDouble(), ...", 10.0d, doubleList[0], 0.000000001d);
      Assert.assertEquals ("parseFloat(), parseDouble(), ...", 20.0d, doubleList[1], 0.000000001d);
    }
    
    // Five values with uneven spacing and a trailing blank are expected to come back in order as a
    // FloatList.
    s = "10.0 , 20.0, 1, 2,3 ";
    double[] expectedDoubleList = {10, 20, 1, 2, 3};
    FloatList actualDoubleList = Msg.parseFloats (s);
    // The loop is bounded by the returned size, so values missing from the result are never
    // compared.
    for (int i=0; i<actualDoubleList.size(); i++) {
      double actual = actualDoubleList.get (i);
      double expected = expectedDoubleList[i];
      if (VERBOSE)
        System.err.println ("Expected="+expected+", actual="+actual);
      if (CHECK)
        Assert.assertEquals ("parseFloat(), parseDouble(), ...", expected, actual, 0.000000001d);
    }
  }

  // ArrayTool
  public void testMove() {
    int[] data1  = {0,1,2,3,4,5,6,7,8,9};
    // Captures the value 4 before any move, so its new position can be checked after each move.
    int   data11 = data1[4];
    
    // move indexed 3 element to 6
    Msg.move (data1, 3, 6);
    if (VERBOSE) {
      System.err.println ("\n### move(): ");
      Msg.println ("Original data:\n\t", data1);
      Msg.println ("move(3,6):\n\t", data1);
    }
    // move(3,6) takes the element at index 3 to index 6 and shifts the ones between left:
    // {0,1,2,4,5,6,3,7,8,9}, so index 3 now holds 4.
    if (CHECK) {
      Assert.assertEquals("move(): ", data11, data1[3]);
    }
    
    // move indexed 8 element to 2
    Msg.move (data1, 8, 2);
    if (VERBOSE) {
      Msg.println ("move(8,2):\n\t", data1);
    }
    // move(8,2) takes the value 8 to index 2 and shifts indexes 2 to 7 right:
    // {0,1,8,2,4,5,6,3,7,9}, which puts 4 at index 4.
    if (CHECK) {
      Assert.assertEquals("move(): ", data11, data1[4]);
    }
  }

  // FileTool
  //
  public void testFindFiles() {
    String testTag = "findFiles()";
    // Searches under the working directory with a slash-delimited regular expression; the results
    // are only printed, and nothing is asserted.
    String[] array = Msg.findFiles (System.getProperty ("user.dir"),
                                           "/msg.*\\.class$/"                                    );
    if (VERBOSE) {
      System.err.println ("### "+testTag);
      for (int i=0; i<array.length; i++)
        System.err.println (array[i]);
    }
  }

  /**
   * Parses the given argv against an option spec and prints the option map and leftover arguments,
   * then repeats this for a fixed argv and a second spec.
   */
  private static void checkGetOpt(String argv[]) {
      String[] arg;
      Map opt = new HashMap();
      arg = Msg.getArgs (opt,
                             "msg",
                             argv,
                             "abc:v vv help=h include=I@ debug=d@@"
                             );
      System.err.println("### getOpt(): options:\n"+opt);
      System.err.println("### getOpt(): args:\n");
      for(int i=0;i<arg.length;i++)
          System.err.println(arg[i]);
      // The map is cleared so that the second parse's options are not mixed with the first's.
      opt.clear();
      arg = Msg.getArgs (opt, "msg", new String[] {"-vv", "-h"}, " vv help=h"); 
      System.err.println ("### getOpt(): options:\n"+opt);
      System.err.println("### getOpt(): args:\n");
      for (int i=0; i<arg.length; i++)
          System.err.println (arg[i]);
  }
  
  /**
   * Prints a 20-element random sequence, then the same array after permutate reorders it in place,
   * one line each.
   */
  private static void checkPermutate () {
      int[] sequence;
      StringBuffer message = new StringBuffer ("### checkPermutate():\n");
      sequence = Msg.randomSequence (20);
      for (int i=0; i<sequence.length; i++)
        message.append (" "+sequence[i]);
      message.append ("\n");
      Msg.permutate (sequence);
      for (int i=0; i<sequence.length; i++)
        message.append (" "+sequence[i]);
      message.append ("\n");
    System.err.println (message.toString());
  }

  /**
   * Prints the sizeof results for several class names; nested classes are named with '$', as in
   * their binary names.
   */
  private static void checkSizeof()
    {
      System.err.println ("### testSizeof:");
      System.err.println ("sizeof(java.lang.Object)="+
                          Msg.sizeof ("java.lang.Object"));
      System.err.println ("sizeof(java.awt.Point)="+
                          Msg.sizeof ("java.awt.Point"));
      System.err.println ("sizeof(java.awt.geom.GeneralPath)="+
                          Msg.sizeof ("java.awt.geom.GeneralPath"));
      System.err.println ("sizeof(java.awt.geom.Line2D.Float)="+
                          Msg.sizeof ("java.awt.geom.Line2D$Float"));
      System.err.println ("sizeof(java.awt.geom.Point2D.Float)="+
                          Msg.sizeof ("java.awt.geom.Point2D$Float"));
      System.err.println ("sizeof(java.awt.geom.Line2D.Double)="+
                          Msg.sizeof ("java.awt.geom.Line2D$Double"));
      System.err.println ("sizeof(java.awt.geom.Point2D.Double)="+
                          Msg.sizeof ("java.awt.geom.Point2D$Double"));
    }

  public static void main(String[] argv) {
    String arg[];
    Map opt = new HashMap();;
    // Options are parsed first, so VERBOSE and CHECK hold their final values before any test reads
    // them.
    arg = Msg.getArgs(opt, NAME, argv, "- verbose=v nocheck=c");
        if(opt.get("verbose") != null) {Debug.enable("verbose"); VERBOSE=true;}
        if(opt.get("nocheck")   != null) {CHECK=false;}
        // The Class object is looked up once and cached in msgTest01Class for later runs.
        if (arg.length==0) // No command args, so implicitly run test suite
          TestRunner.run (new TestSuite
            (msgTest01Class ==null?
             (msgTest01Class=classForName("sf.blacksun.util.Msg_Test01")):
             msgTest01Class));
        else {
          checkGetOpt    (arg);
          checkPermutate ();
          checkSizeof    ();
        }
  }

  // UTIL
  static Class msgTest01Class;
  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers need no try
   * block.
   */
  static Class classForName(String name) {
    try { return Class.forName(name);  }
    catch(ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
  }

}

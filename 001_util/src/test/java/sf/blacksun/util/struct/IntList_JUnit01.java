/*
 * JUnit 3 tests for IntList stack and list operations, plus one for a FloatList built with
 * capacity 0. main reads the verbose and nocheck options into static flags before TestRunner runs
 * every public test method of the class. VERBOSE only adds printing.
 */
package sf.blacksun.util.struct;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import sf.blacksun.util.Debug;
import sf.blacksun.util.Msg;

public class IntList_JUnit01 extends TestCase
{
	private final static String NAME = "IntList_JUnit01";
    private final static boolean DEBUG   = false;
    private static boolean VERBOSE = false;
    private static boolean CHECK   = true;

    public IntList_JUnit01( String name )
    {
        super( name );
    }

    public void test01()
    {
    	if( VERBOSE ) System.err.println("### test01");
    	IntList a = new IntList();
    	
        a.push(100); a.push(200); a.push(300);
        a.push(400); a.push(500);
        // remove(2) drops 300, leaving 100, 200, 400, 500.
        a.remove(2);
        if( VERBOSE ) {
        	for( int i=0; i<a.size(); i++ ) {
                System.err.println("# "+a.get(i));
        	}
        }
        try {
            // Five pushes grew capacity from 4 to 7, so index 18 throws and the catch lets the
            // test go on.
            a.set( 18, 1800 );
        } catch( Exception ex ) {
            if( VERBOSE ) System.out.println( "# OK: Out of bound as expected." );
        }
        a.pack();
        int[] b = a.toArray();
        if( VERBOSE ) {
        	System.out.println("### 2");
        	for( int i=0; i<b.length; i++ ) {
                System.err.println("# "+b[i]);
        	}
        }
        int[] m = {0,0,1,3,3,10,50,5,3,4,8,11};
        
        a.clear();
        // pack left capacity at 4, so these twelve pushes grow it to 7, 11 and then 17.
        for( int i=0; i<m.length; i++ ) {
        	a.push(m[i]);
        }
        a.sort();
        if( VERBOSE ) System.err.println( "# sorted a=" + a );
        // Sorted, the values are 0,0,1,3,3,3,4,5,8,10,11,50, so 5 sits at index 7. insertionIndex
        // is expected to give 8.
        int index = a.binarySearch( 5 );
        Assert.assertEquals( "binarySearch(5): expected=7, actual="+index, 7, index );
        index = a.insertionIndex(5);
        Assert.assertEquals( "insertionIndex(5): expected=8, actual="+index, 8, index );
    }

    /** pop(n) and removeLast(n) drop n values and return the lowest dropped. */
    public void testPopN()
    {
        IntList a = new IntList();
        for (int i = 1; i <= 5; i++) a.push(i);
        // pop(1) cuts size from 5 to 4 and returns list[4], which is 5. removeLast(2) cuts size to
        // 2 and returns list[2], which is 3.
        Assert.assertEquals( 5, a.pop(1) );
        Assert.assertEquals( 3, a.removeLast(2) );
        Assert.assertEquals( 2, a.size() );
    }

    /** A FloatList made with capacity 0 takes values, as an IntList does. */
    public void testFloatListFromEmpty()
    {
        FloatList f = new FloatList(0);
        f.add(1f);
        f.add(2.5);
        Assert.assertEquals( 2, f.size() );
        // A delta of 0 demands an exact float match.
        Assert.assertEquals( 2.5f, f.get(1), 0f );
    }
    
    /**
       Required main() method for this test.
       This makes the test runnable as a stand-alone application.
       "TestRunner.run( testClass )" executes the test.
    */
    public static void main( String[] args )
    {
        Map opts = new HashMap();
        Msg.getArgs( opts, NAME, args, "- verbose=v nocheck=c" );
        if( opts.get("verbose") != null ) {
            Debug.enable( "verbose" );
            VERBOSE = true;
        }
        if( opts.get("nocheck") != null )
            CHECK = false;
        TestRunner.run( new TestSuite( IntList_JUnit01.class ) );
    }
}

/*
 * Enumerates every combination that picks one element from each inner list of a list of lists,
 * like a Cartesian product. enumerateIndex builds the combinations as int index rows, and getItem
 * turns a row into the chosen elements. The sorting methods sort either index rows or element rows
 * with a caller's comparator. The two nested comparators order rows by the sum of their entries,
 * over element values or over indices.
 */
package sf.blacksun.util.struct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import sf.blacksun.util.Sprint;

public class ListEnumerate
{
    private List input;

    public static class ascendingIntegerComparator
        implements Comparator
    {
        /**
         * Sums the Integer entries of each Object[] row and compares the sums. The loop runs over
         * o1's length, so o2 must be at least as long. Equal sums give 0, and Arrays.sort is
         * stable for objects, so such rows keep their enumeration order.
         */
        public int compare( Object o1, Object o2 )
        {
            int s1 = 0;
            int s2 = 0;
            Object[] a1 = (Object[])o1;
            Object[] a2 = (Object[])o2;
            for( int i=0; i<a1.length; i++ ) {
                s1 += ((Integer)a1[i]).intValue();
                s2 += ((Integer)a2[i]).intValue();
            }
            return s1 == s2 ? 0 : (s1<s2 ? -1 : 1);
        }

        public boolean equals( Object o )
        {
            return false;
        }
    }

    public static class ascendingIndexComparator
        implements Comparator
    {
        /**
         * Same sum rule over int[] index rows, so rows are ordered by index positions, not by the
         * elements they pick.
         */
        public int compare( Object o1, Object o2 )
        {
            int s1 = 0;
            int s2 = 0;
            int[] a1 = (int[])o1;
            int[] a2 = (int[])o2;
            for( int i=0; i<a1.length; i++ ) {
                s1 += a1[i];
                s2 += a2[i];
            }
            return s1 == s2 ? 0 : (s1<s2 ? -1 : 1);
        }

        public boolean equals( Object o )
        {
            return false;
        }
    }

    public ListEnumerate( List input )
    {
        this.input = input;
    }

    public static ListEnumerate newInstance(List input)
    {
        return new ListEnumerate(input);
    }

    public int[][] sortedIndex( Comparator comparator)
    {
        int[][] index = this.enumerateIndex();
        Arrays.sort( index, comparator );
        return index;
    }
    
    public Object[][] sortedIndexObjects( Comparator comparator)
    {
        // Sorts the index rows first and then maps each to its elements, so the comparator sees
        // indices while the result holds elements.
        int[][] index = sortedIndex(comparator);
        // The inner arrays allocated here are replaced row by row with the arrays getItem builds.
        Object[][] a = new Object[index.length][input.size()];
        for( int i=0; i<index.length; i++ ) {
            a[i] = getItem( index[i] );
        }
        return a;
    }

    public Object[][] sortedObjects( Comparator comparator )
    {
        int[][] index = this.enumerateIndex();
        Object[][] a = new Object[index.length][input.size()];
        for( int i=0; i<index.length; i++ ) {
            a[i] = getItem( index[i] );
        }
        Arrays.sort( a, comparator );
        return a;
    }

    public int[][] enumerateIndex()
    {
        // total is the product of the axis sizes, one row per combination. With axes of sizes 4, 2
        // and 1 it is 8. Any empty axis makes it 0 and the result empty, and an empty outer list
        // gives one empty row.
        int total = 1;
        int size = input.size();

        int[] capacity = new int[size];
        int[] counter = new int[size];
        for( int i=0; i<size; i++ ) {
            List l = (List)input.get(i);
            int n = l.size();
            total *= n;
            capacity[i] = n;
            counter[i] = 0;
        }
        int[][] list = new int[total][size];
        for (int i = 0; i < total; i++ ) {
            // The clone is needed because counter keeps changing; storing it directly would make
            // every row the same array.
            list[i] = counter.clone();
            // Advance the index like an odometer, last position fastest.
            for(int j = size -1; j >= 0; j-- ) {
                // With capacities {4,2,1} the last position wraps at once, so rows run 000, 010,
                // 100, 110, 200, 210, 300, 310. After the last row the counter wraps to all zeros
                // and the loop ends.
                counter[j]++;
                if ( counter[j] < capacity[j] )
                    break;
                else
                    counter[j] = 0;
            }
        }
        return list;
    }

    private Object[] getItem( int[] index )
    {
        // Picks element index[i] from axis i, so each entry must be a valid position in its axis.
        Object[] item = new Object[index.length];
        for( int i=0; i<index.length; i++ ) {
            item[i] = ((List)input.get(i)).get(index[i]);
        }
        return item;
    }

    /**
     * Prints the count of failed checks and uses it as the process exit code. Any argument turns
     * on the dumps.
     */
    public static void main( String[] args )
    {
        int exit = 0;
        exit += test1(args);
        System.out.println("### exitcode= "+exit );
        System.exit(exit);
    }

    public static int test1(String[] args)
    {
        int exit = 0;

        List input = testGenerateData();
        ListEnumerate lenum = new ListEnumerate( input );

        // Once sorted, the element sums here are 10, 11, 12, 13, 209, 210, 211, 212.
        Object[][] a1 = lenum.sortedObjects( new ascendingIntegerComparator() );
        if( args.length > 0 )
            dumpObjects( a1 );
        if( fail( a1.length == 8, "sort objects size" ) )
            exit++;

        // last starts below any sum, so the first row always passes. The loop stops at the first
        // sum smaller than its predecessor.
        int last = -1;
        boolean b4 = true;
        for( int i=0; i<a1.length; i++ ) {
            int cur = testSumObject( a1[i] );
            if( cur < last ) {
                b4 = false;
                break;
            }
            last = cur;
        }
        if( fail( b4, "sort objects order" ) )
            exit++;

        // When sorted, the index sums of the eight rows run 0, 1, 1, 2, 2, 3, 3, 4.
        int[][] a2 = lenum.sortedIndex( new ascendingIndexComparator() );
        if( args.length > 0 )
            dumpIndex( a2 );
        if( fail( a2.length == 8, "sort index size" ) )
            exit++;

        last = -1;
        b4 = true;
        for( int i=0; i<a2.length; i++ ) {
            int cur = testSumIndex( a2[i] );
            if( cur < last ) {
                b4 = false;
                break;
            }
            last = cur;
        }
        if( fail( b4, "sort index order" ) )
            exit++;

        if( args.length > 0 ) {
            Object[][] a3 = lenum.sortedIndexObjects( new ascendingIndexComparator() );
            dumpObjects( a3 );
        }

        return exit;
    }

    /**
     * Three Integer axes with 4, 2 and 1 values, giving 8 combinations.
     */
    private static List testGenerateData()
    {
        List input = new ArrayList();       
        int[] list1 = { 1, 2, 4, 3 };
        int[] list2 = { 1, 200 };
        int[] list3 = { 8 };
        List axis1 = new ArrayList();
        List axis2 = new ArrayList();
        List axis3 = new ArrayList();
        for( int i=0; i<list1.length; i++ )
            axis1.add(new Integer(list1[i]));
        for( int i=0; i<list2.length; i++ )
            axis2.add(new Integer(list2[i]));
        for( int i=0; i<list3.length; i++ )
            axis3.add(new Integer(list3[i]));
         
        input.add( axis1 );
        input.add( axis2 );
        input.add( axis3 );
        return input;
    }

    private static int testSumIndex(int[] a)
    {
        int sum = 0;
        for( int i=0; i<a.length; i++ ) {
            sum += a[i];
        }
        return sum;
    }

    private static int testSumObject( Object o )
    {
        Object[] a = (Object[])o;
        int sum = 0;
        for( int i=0; i<a.length; i++ ) {
            sum += ((Integer)a[i]).intValue();
        }
        return sum;
    }

    private static void dumpIndex(int[][] a2)
    {
        for( int i=0; i<a2.length; i++ ) {
            int[] x = a2[i];
            for( int j=0; j<x.length; j++ ) {
                System.out.print( a2[i][j]);
            }
            System.out.println("");
        }
    }

    private static void dumpObjects(Object[] a1)
    {
        for( int i=0; i<a1.length; i++ ) {
            Object[] x = (Object[])a1[i];
            for( int j=0; j<x.length; j++ ) {
                if( j!=0 )
                    System.out.print(",");
                System.out.print(((Integer)x[j]).intValue());
            }
            System.out.println("");
        }
    }

    // JUnit-like test methods

    private static int ntest = 0;
    /**
       Print fail message.
        @param b - conditional expression (passes only if true).
             */
    private static boolean fail( boolean b, String msg )
    {
        // Prints the shared test number and pass or fail to standard error, then returns true on
        // failure so callers can count failures.
        System.err.println(
                Sprint.f("%04d...%s ("+msg+")")
                .a(ntest)
                .a(b ? "pass" : "fail")
                .end() );
        ntest++;
        return !b;
    }
    /**
       Print fail message.
        @param condition - conditional expression (passes only if true).
             */
    private static boolean check( boolean condition, String msg )
    {
        return !fail( condition, msg );
    }
}

/*
 * Orders Integer objects by numeric value, returning -1, 0 or 1. Both compare and the two-argument
 * equals cast their arguments to Integer.
 */
package sf.blacksun.util.struct;

import java.util.Comparator;

class IntegerComparator implements Comparator
{
    public int compare( Object o1, Object o2 )
    {
        int i1 = ((Integer)o1).intValue();
        int i2 = ((Integer)o2).intValue();
        if( i1 < i2 )
            return -1;
        else if( i1 > i2 )
            return 1;
        else
            return 0;
    }

    public boolean equals( Object o1, Object o2 )
    {
        int i1 = ((Integer)o1).intValue();
        int i2 = ((Integer)o2).intValue();
        if( i1 == i2 )
            return true;
        return false;
    }
}

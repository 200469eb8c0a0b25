package sf.blacksun.util.struct;

import java.util.Arrays;
import java.util.Comparator;

public class StructUtil {
	/**
	 * Sort an array primarily by primaryCmp, ties by secondaryCmp.
	 * 
	 * @param coll         the array to sort in place
	 * @param primaryCmp   the primary order
	 * @param secondaryCmp the order within runs that are equal under primaryCmp
	 */
	public static void doubleSort(Object[] coll, Comparator primaryCmp, Comparator secondaryCmp) {
		// The primary sort puts equal elements next to each other, and each run is then sorted by
		// secondaryCmp.
		Arrays.sort(coll, primaryCmp);
		if (coll.length == 0) return;
		// record the begin of a set and the next number that will start after after it
		int begin = 0; 
		int after = 1;
		Object bp = coll[begin];
		for (; after < coll.length; ++after) {
			// Runs are found by comparing with the run's first element, e.g. keys 1,1,2,2,2 give
			// runs [0,2) and [2,5).
			if (primaryCmp.compare(bp, coll[after]) != 0) {
				// start of a new set, [begin, after) are now fixed into proper positions
				// and we can secondary-sort them...
				Arrays.sort(coll, begin, after, secondaryCmp);
				begin = after;
				bp = coll[after];
			}
		}
		// after equals coll.length here, so the final run is always sorted.
		if (after > begin){
			// last set, containing last element
			Arrays.sort(coll, begin, after, secondaryCmp);
		}
	}

	public static void main(String[] args) {
	}
}

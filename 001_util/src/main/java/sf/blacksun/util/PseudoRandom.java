package sf.blacksun.util;

import java.util.Random;

/**
 * A reproducible random source chosen by a table id: the same id gives the same sequence on
 * every run.
 */
public class PseudoRandom
{
	private static final String NAME = "PseudoRandom";
	
	/** Number of distinct tables. */
	private static final int TABLES = 256;
	
	private final Random random;
	
	public PseudoRandom(final int tableId) {
		random = new Random(tableId);
	}
	
	/**
	 * @return The table id, in [0, TABLES), for any seed.
	 */
	public static int getTableID(final int seed) {
		return Math.abs(seed % TABLES);
	}
	
	/**
	 * Shuffle the first n elements of the array, as Msg.permutate() does.
	 */
	public void permutate(final Object[] array, int n) {
		while (n > 0) {
			int index = random.nextInt(n);
			Object content = array[--n];
			array[n] = array[index];
			array[index] = content;
		}
	}
}

package sf.jzgraph.impl;

import sf.blacksun.util.struct.IntList;
import sf.jzgraph.ICounterToken;

/**
 *
 * IGraph traversal algorithms token.
 *
 *
 */
public class CounterToken
  implements ICounterToken
{

  protected int tokenId;

  protected IntList counters;

  /**
   *
   * Creates a new traversal token.
   *
   * @param id of the token type
   * @param size initial counter capacity
   */
  public CounterToken(int id, int size) {
    tokenId = id;
    // This is only an initial capacity. Counters beyond the stored size read as 0.
    counters = new IntList(size);
  }


  /**
   * @return token id (index)
   */
  public int getTokenId() {
    return tokenId;
  }

  /**
   * Clears all counters of this token.
   */
  public void clear() {
    counters.clear();
  }

  /**
   * Sets the value of this counter token, if the specified index is not negative. Elsewhere throws
   * {@link IndexOutOfBoundsException}. If the specified index is bigger than the token capacity,
   * expands the token internal storage automatically.
   *
   * @param index id of the counter
   * @param value new value
   * @throws IndexOutOfBoundsException if {@code index} not &gt;= 0
   */
  public void set(int index, int value) {
    if (index < 0) { throw new IndexOutOfBoundsException(
                        new StringBuffer("Expected: index >= 0: index =").append(index).toString()); }
    else if (index >= counters.size()) {
      // Zero counters are added up to the index, so an index past the current size can be written instead
      // of throwing.
      while (counters.size() <= index) counters.add(0);
    }
    counters.set(index, value);
  }


  /**
   * @param index id of the counter
   * @return returns the value of the specified counter. If the counter index is greater
   *         than the token capacity, returns 0.
   * @throws IndexOutOfBoundsException if {@code index} is not &gt;= 0.
   */
  public int get(int index) {
    if (index < 0) { throw new IndexOutOfBoundsException(
                        new StringBuffer("Expected: index >= 0: index =").append(index).toString()); }
    else if (index >= counters.size()) {
      // A counter never written reads as 0, and reading it does not grow storage.
      return 0;
    }
    return counters.get(index);
  }



  /**
   * Increments the specified graph element counter.
   *
   * @param index id of the counter
   * @return counter value
   * @throws IndexOutOfBoundsException if the {@code index}
   *         is not &gt;= 0
   */
  public int increment(int index) {
    if (index < 0) { throw new IndexOutOfBoundsException(
                        new StringBuffer("Expected: index >= 0: index =").append(index).toString()); }
    else if (index >= counters.size()) {
      // Growing before incrementing lets the first increment of a new index start from an unset
      // counter rather than throw.
      while (counters.size() <= index) counters.add(0);
    }
    return counters.increment(index);
  }


  /**
   * Decrements the specified graph element counter.
   *
   * @param index id of the counter
   * @return counter value
   * @throws IndexOutOfBoundsException if the {@code index} is not &gt;= 0
   */
  public int decrement(int index) {
    if (index < 0) { throw new IndexOutOfBoundsException(
                        new StringBuffer("Expected: index >= 0: index =").append(index).toString()); }
    else if (index >= counters.size()) {
      while (counters.size() <= index) counters.add(0);
    }
    return counters.decrement(index);
  }

}

package sf.jzgraph;

/**
 * Counters of an algorithm run, one per vertex index.
 */
public interface ICounterToken {
    int getTokenId();
    void clear();
    void set(int index, int value);
    int get(int index);
    int increment(int index);
    int decrement(int index);
}

package sf.jzgraph;

/**
 * Marks of an algorithm run, one per vertex index.
 */
public interface IMarkerToken {
    int getTokenId();
    void clear();
    boolean isMarked(int index);
    boolean mark(int index);
    boolean unmark(int index);
}

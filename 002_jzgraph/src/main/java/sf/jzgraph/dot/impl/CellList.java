/*
 * Appends Cells to an array that grows by about half when full; clear only resets the count.
 */
package sf.jzgraph.dot.impl;

/**
 * A list of {@link Cell}s, kept in a growable array.
 */
public class CellList 
{
    Cell [] cells;
    private int size = 0;
    
    CellList () {
        this (300);
    }

    CellList (int n) {
        cells = new Cell [n];
    }

    int size () { return size; }
    Cell get (int i) { return cells [i]; }

    void add (Cell c)
    {
        if (size >= cells.length)
        {
            // For example, a full 300-slot list grows to 451.
            int newlen = Math.max (cells.length*3/2 +1, size+1);
            Cell [] a = new Cell [newlen];
            System.arraycopy (cells, 0, a, 0, size);
            cells = a;
        }
        cells [size++] = c;
    }
    
    void clear () {
        size = 0;
    }
}

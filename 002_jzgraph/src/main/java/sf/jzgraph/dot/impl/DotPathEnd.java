package sf.jzgraph.dot.impl;

/**
 * A simple child class of DotBoxList: holds end port location and
 * orientation information for a virtual edge.
 *
 */
public class DotPathEnd
    extends DotBoxList
{
    private final static String NAME = "DotPathEnd";

    /**
     * Port location and side mask held alongside the inherited box list.
     */
    IntPoint        port = new IntPoint();      //port location
    int           sidemask;                     //side orientation indicator

    public DotPathEnd(int n)
    {
        super(n);
    }

}

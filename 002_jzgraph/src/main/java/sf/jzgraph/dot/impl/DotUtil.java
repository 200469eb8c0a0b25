package sf.jzgraph.dot.impl;

/**
   @brief utility classes for Graphviz.

 */

public class DotUtil
{
    /**
     * The class declares only these two private constants and no methods.
     */
    private static final String NAME = "DotUtil";

    private static final boolean CHECK = true;
}

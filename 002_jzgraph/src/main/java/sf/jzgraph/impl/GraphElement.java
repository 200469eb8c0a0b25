/*
 * Base for DirectedGraph and Edge: an attribute table that also carries a name and an arbitrary
 * data object, both null until set. Subclasses override getElementTypeName to report their own
 * kind.
 */
package sf.jzgraph.impl;

import sf.blacksun.util.attr.AttrTable;
import sf.blacksun.util.attr.IAttrRegistry;
import sf.blacksun.util.attr.IAttrTable;
import sf.jzgraph.IGraphElement;

public abstract class GraphElement extends AttrTable implements IGraphElement {
    private static final String NAME = "GraphElement";
    private static final String PACKAGENAME = "sf.jzgraph";
    private static final String CLASSNAME = "sf.jzgraph." + NAME;
    private static final int VERSION = 1;
    private static final String VERSIONNAME = "0.1";
    
    private static boolean DEBUG = false;
    
    /**
     * Passes the parent table and registry straight to AttrTable.
     */
    public GraphElement(IAttrTable p, IAttrRegistry r) {
        super(p, r);
    }

    protected String fName = null;
    protected Object fData = null;

    public String getElementTypeName() { return NAME; }
    
    public String getName() {
        return fName;
    }
    
    public Object getData() {
        return fData;
    }

    public void setName(String name) {
        fName = name;
    }
    
    public void setData(Object data) {
        fData = data;
    }
}

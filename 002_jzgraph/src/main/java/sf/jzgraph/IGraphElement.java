package sf.jzgraph;

import sf.blacksun.util.attr.IAttrTable;

/**
 * A graph, vertex or edge: a named attribute table that carries caller data.
 */
public interface IGraphElement extends IAttrTable {
    String getName();
    void setName(String name);
    Object getData();
    void setData(Object data);
    String getElementTypeName();
    /** Remove the layout results: the internal "-" attributes and the positions. */
    void clearLayout();
}

/*
 * Renders a graph as DOT-style text by walking it recursively and appending to one buffer. A graph
 * block prints its bounding box first, then its remaining attributes, then node and edge default
 * blocks. Subgraphs, vertices and edges follow, each sorted by its name comparator. Attribute
 * names are printed in sorted order, so the same graph gives the same text. sprint switches
 * PointFactory and RouteFactory into dot mode with the box height around the walk, and back off
 * afterwards.
 */
package sf.jzgraph.impl;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import sf.blacksun.util.attr.IAttrTable;
import sf.blacksun.util.attr.PointFactory;
import sf.jzgraph.IDotGraph;
import sf.jzgraph.IEdge;
import sf.jzgraph.IGraph;
import sf.jzgraph.IGraphElementVisitor;
import sf.jzgraph.IVertex;
import sf.jzgraph.dot.impl.RouteFactory;

public class ToDotVisitor implements IGraphElementVisitor {
    private final static String NAME = "ToDotVisitor";
    private final static String TAB = "  ";
    /**
     * Holds all output for one rendering; sprint makes a new visitor each call, so buffers are
     * never shared.
     */
    private StringBuffer buf = new StringBuffer();
    public static String sprint(IGraph g, String indent) {
        ToDotVisitor visitor = new ToDotVisitor();

        // header
        visitor.buf.append(indent + g.getGraphTypeName() + "\n");
        // for Point and Route factory...
        Rectangle2D bb = (Rectangle2D) g.getAttr("bb");
        if (bb != null) {
            // Dot mode is switched on only when the graph has a "bb" rectangle, and takes that
            // rectangle's height.
            PointFactory.dotModeOn(bb.getHeight());
            RouteFactory.dotModeOn(bb.getHeight());
        }
        visitor.visit(g, indent);
        if (bb != null) {
            PointFactory.dotModeOff();
            RouteFactory.dotModeOff();
        }
        return visitor.buf.toString();
    }

    private void printAttrs(IAttrTable table, Set keys) {
        int n = keys.size();
        // A sorted copy orders the names without touching the caller's set. n counts down so ", "
        // goes only between pairs, e.g. keys {b, a} print as "a"="…", "b"="…".
        Iterator iter = new TreeSet(keys).iterator();
        while (n > 0) {
            String name = (String) iter.next();
            String value = table.getAttrAsString(name);
            buf.append("\"" + name + "\"=\"" + value + "\"");
            if (--n != 0) {
                buf.append(", ");
            }
        }
    }

    private void printlnAttrs(IAttrTable table, Set keys,
                      String indent) {
        int n = keys.size();
        Iterator iter = new TreeSet(keys).iterator();
        while (n > 0) {
            String name = (String) iter.next();
            String value = table.getAttrAsString(name);
            buf.append(indent + "\"" + name + "\"=\"" + value + "\"");
            if (--n == 0) {
                buf.append("\n");
            } else {
                buf.append(",\n");
            }
        }
    }

    public Object visit(IGraph element, Object data) {
        String indent = (String) data;
        // Children and attributes are indented one TAB (two spaces) deeper than the enclosing
        // brace.
        String indented = indent + TAB;
        String name;
        if ((name = element.getName()) != null) {
            buf.append(indent + name + " {\n");
        } else {
            buf.append(indent + "{\n");
        }
        // graph attributes
        Rectangle2D bb = (Rectangle2D) element.getAttr("bb");
        if (bb != null) {
            // Unlike the other attribute lines, the box line ends with a semicolon.
            buf.append(indented + "\"bb\"=\"" + element.getAttrAsString("bb") + "\";\n");
        }
        Set keys = element.attrKeySet();
        keys.remove("bb"); // print only once!
        if (keys.size() > 0) {
            printlnAttrs(element, keys, indented);
        }
        // vertex defaults
        IAttrTable table = element.getVertexAttrTable();
        keys = table.attrKeySet();
        if (keys.size() > 0) {
            buf.append(indented + "node [\n");
            printlnAttrs(table, keys, indented + TAB);
            buf.append(indented + "];\n");
        }
        // edge defaults
        table = element.getEdgeAttrTable();
        keys = table.attrKeySet();
        if (keys.size() > 0) {
            buf.append(indented + "edge [\n");
            printlnAttrs(table, keys, indented + TAB);
            buf.append(indented + "];\n");
        }

        // Only an IDotGraph has subgraphs. Each one is rendered recursively as a nested block at
        // the deeper indent.
        if (element instanceof IDotGraph) {
            Collection children = ((IDotGraph) element).getSubGraphs();
            if (children.size() > 0) {
                SortedSet set = new TreeSet(new DirectedGraph.NameComparator());
                set.addAll(children);
                Iterator iter = set.iterator();
                while (iter.hasNext()) {
                    visit((IGraph) iter.next(), indented);
                }
            }
        }
        Collection children = element.getVertexSet();
        if (children.size() > 0) {
            SortedSet set = new TreeSet(new Vertex.NameComparator());
            set.addAll(children);
            Iterator iter = set.iterator();
            while (iter.hasNext()) {
                visit((IVertex) iter.next(), indented);
            }
        }
        children = element.getEdgeSet();
        if (children.size() > 0) {
            SortedSet set = new TreeSet(new Edge.NameComparator());
            set.addAll(children);
            Iterator iter = set.iterator();
            while (iter.hasNext()) {
                visit((IEdge) iter.next(), indented);
            }
        }
        buf.append(indent + "}\n");
        return data;
    }

    public Object visit(IVertex element, Object data) {
        String indent = (String) data;
        String name = element.getName();
        // The output has the form "a" [ "shape"="box" ]; and the brackets are left out when the
        // vertex has no attributes.
        buf.append(indent + "\"" + name + "\"");
        Set keys = element.attrKeySet();
        if (keys.size() > 0) {
            buf.append(" [ ");
            printAttrs(element, keys);
            buf.append(" ]");
        }
        buf.append(";\n");
        return data;
    }

    public Object visit(IEdge element, Object data) {
        String indent = (String) data;
        // Always writes "->" between tail and head, whatever kind of graph this is.
        buf.append(indent + "\"" + element.getTail().getName() + "\"");
        buf.append("->");
        buf.append("\"" + element.getHead().getName() + "\"");
        Set keys = element.attrKeySet();
        if (keys.size() > 0) {
            buf.append(" [ ");
            printAttrs(element, keys);
            buf.append(" ]");
        }
        buf.append(";\n");
        return data;
    }
}

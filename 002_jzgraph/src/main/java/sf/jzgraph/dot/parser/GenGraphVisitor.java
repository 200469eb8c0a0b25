/*
 * Walks a parse tree and builds a DotGraph from it. visit(ASTUnit) creates the graph, caches its
 * vertex and edge attribute tables in fields, and passes the graph as data down through the
 * statements, which add vertices, edges and attributes to it. What data means depends on the node:
 * the graph for statements, an attribute table or vertex for attributes, or an ArrayList that
 * collects attribute nodes for edge statements. A "bb" attribute switches PointFactory and
 * RouteFactory into dot mode using the box height, and the unit visit switches them off after the
 * whole tree is walked.
 */
package sf.jzgraph.dot.parser;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import sf.blacksun.util.Msg;
import sf.blacksun.util.attr.IAttrTable;
import sf.blacksun.util.attr.PointFactory;
import sf.jzgraph.IEdge;
import sf.jzgraph.IGraph;
import sf.jzgraph.IVertex;
import sf.jzgraph.IVertexPort;
import sf.jzgraph.dot.impl.DotGraph;
import sf.jzgraph.dot.impl.RouteFactory;
import sf.jzgraph.impl.VertexPort;

public class GenGraphVisitor extends DotParserVisitorBase {
    private static final String NAME = "GenGraphVisitor";
    private static final boolean DEBUG = false;
    
    private DotParser parser = null;
    /**
     * Both are set by visit(ASTUnit) before any child is visited; edge and vertex attribute
     * statements write into them.
     */
    private IAttrTable vAttrTable = null;
    private IAttrTable eAttrTable = null;

    public GenGraphVisitor(DotParser p) {
        this.parser = p;
    }

    /** Default visit operation.
     */
    public Object visit(SimpleNode node, Object data) {
        Msg.err("GenGraphVisitor.visit(SimpleNode): Should not reach here.");
        return data;
    }
    
    private void setGraphAttr(IGraph graph, List attrlist) {
        int max = attrlist.size();
        for (int i = 0; i < max; i++) {
            ASTAttribute attr = (ASTAttribute)attrlist.get(i);
            String name = attr.getName();
            String value = attr.getAttrValue();
            graph.setAttrFromString(name, value);
            if (name.equals("bb")) {
                Rectangle2D bbox = (Rectangle2D)graph.getAttr("bb");
                System.err.println("GenGraphVisitor.setGraphAttr(): name=" + name + ",bbox=" + bbox);
                PointFactory.dotModeOn(bbox.getHeight());
                RouteFactory.dotModeOn(bbox.getHeight());
            }
        }
    }
    public Object visit(ASTUnit node, Object data) {
        int type = node.getGraphType();
        // Graph types other than 1 and 3 are rejected with null and no graph is built.
        if (! (type == 1 || type == 3)) {
            Msg.err("GenGraphVisitor.visit(ASTUnit): Invalid graph type: " + type);
            return null;
        }
        IGraph graph = new DotGraph(node.getName());
        this.vAttrTable = graph.getVertexAttrTable();
        this.eAttrTable = graph.getEdgeAttrTable();
        node.childrenAccept(this, graph);
        // Dot mode is switched off only after the walk, because a "bb" attribute met during it may
        // have switched it on.
        PointFactory.dotModeOff();
        RouteFactory.dotModeOff();
        return graph;
    }

    public Object visit(ASTStatementList node, Object data) {
        node.childrenAccept(this, data);
        return data;
    }

    public Object visit(ASTAttributeStatement node, Object data) {
        int type = node.getAttrType();
        IAttrTable table = null;
        // graph, edge and node attribute statements
        switch (type) {
            case 1:
                // The graph itself serves as the attribute table here, while the other two kinds
                // use the cached tables.
                table = (IGraph)data;
                break;
            case 5:
                table = eAttrTable;
                break;
            case 7:
                table = vAttrTable;
                break;
            default:
                Msg.err("GenGraphVisitor: invalid statement type: " + type);
        }
        node.childrenAccept(this, table);
        return data;
    }

    public Object visit(ASTAttributeList node, Object data) {
        // visit(ASTEdgeStatement) passes a fresh list here and casts the result back to the list
        // of collected attributes.
        return node.childrenAccept(this, data);
    }

    public Object visit(ASTAttribute node, Object data) {
        // A list as data means the caller wants attributes gathered for later use; otherwise they
        // are applied at once to the table, graph or vertex passed in.
        if (data instanceof List) {
            ((List)data).add(node);
        } else {
            IAttrTable table = (IAttrTable)data;
            String name = node.getName();
            String value = node.getAttrValue();
            table.setAttrFromString(name, value);
            // The "bb" value is read back as a Rectangle2D, and its height turns on dot mode for
            // point and route creation.
            if (name.equals("bb")) {
                Rectangle2D bbox = (Rectangle2D)table.getAttr("bb");
                PointFactory.dotModeOn(bbox.getHeight());
                RouteFactory.dotModeOn(bbox.getHeight());
            }
        }
        return data;
    }

    public Object visit(ASTVertexStatement node, Object data) {
        int nchildren = node.jjtGetNumChildren();
        // Child zero resolves or creates the vertex, and the optional attribute list then writes
        // onto that vertex instead of the graph.
        IVertex v = (IVertex)node.jjtGetChild(0).jjtAccept(this, data);
        // Set AttributeList attributes
        if (nchildren > 1) node.jjtGetChild(1).jjtAccept(this, v);
        return data;
    }

    public Object visit(ASTVertex node, Object data) {
        IGraph graph = (IGraph)data;
        // A vertex already in the graph under this name is reused, so a port given on a later
        // mention is ignored.
        IVertex ret = graph.getVertex(node.getName());
        if (ret == null) {
            try {
                // The port name becomes the vertex's port, as the llk parser makes it.
                IVertexPort port = null;
                if (node.getPortName() != null) {
                    port = new VertexPort();
                    port.setLocation(node.getPortName(), null);
                }
                ret = graph.newVertex(node.getName(), port, null);
            } catch (Exception e) {
                Msg.err("GenGraphVisitor.visit(ASTVertex): node=" + node, e);
            }
        }
        return ret;
    }

    public Object visit(ASTEdgeStatement node, Object data) {
        IGraph graph = (IGraph)data;
        int nchildren = node.jjtGetNumChildren();
        // For a chain a, b, c the loop makes the edges a to b and b to c.
        IVertex tail = (IVertex)node.jjtGetChild(0).jjtAccept(this, graph);
        List edges = new ArrayList();
        int n = 1;
        while (n < nchildren) {
            Node child = node.jjtGetChild(n++);
            IVertex head = null;
            IEdge edge = null;
            if (child instanceof ASTEdgeRHS) {
                int op = ((ASTEdgeRHS)child).getOp();
                // Only operator 5 builds an edge; other operators are logged and leave tail
                // unchanged.
                if (op == 5) {
                    head = (IVertex)child.jjtAccept(this, graph);
                    try {
                        edge = graph.newEdge(tail, head);
                    } catch (Exception e) {
                        Msg.err("GenGraphVisitor.visit(ASTEdgeStatement): node=" + node, e);
                    }
                    edges.add(edge);
                    // Set tail for next round.
                    tail = head;
                } else {
                    Msg.err("GenGraphVisitor.visit(ASTEdgeStatement): Only directed edge is supported: type=" + op);
                }
            // Deal with AttributeList
            } else if (child instanceof ASTAttributeList) {
              // Gathered attributes go onto every edge made so far in this statement, so a, b, c
              // with a color list colors both edges.
              List attrlist = (List)child.jjtAccept(this, new ArrayList());
              int max = attrlist.size();
              for (int i = 0; i < max; i++) {
                  ASTAttribute attr = (ASTAttribute)attrlist.get(i);
                  int jmax = edges.size();
                  for (int j = 0; j < jmax; j++) {
                      IEdge e = (IEdge)edges.get(j);
                      e.setAttrFromString(attr.getName(), attr.getAttrValue());
                  }
              }
            } else {
                Msg.err("GenGraphVisitor.visit(ASTEdgeStatement): invalid child: node=" + node+ ": child=" + child);
            }
        }
        return data;
    }

    public Object visit(ASTEdgeRHS node, Object data) {
        // The head comes from the first child, visited with the graph, so ASTVertex resolves or
        // creates it.
        return node.jjtGetChild(0).jjtAccept(this, data);
    }

    public Object visit(ASTSubGraph node, Object data) {
        // Subgraph contents are not visited at all.
        Msg.err("GenGraphVisitor.visit(ASTSubGraph): We don't accept SubGraph yet.");
        return data;
    }
}

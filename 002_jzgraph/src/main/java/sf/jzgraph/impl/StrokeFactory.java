/*
 * Turns stroke spec strings of the form "name" or "name,scale" into GraphStroke objects backed by
 * BasicStroke. Stock strokes are registered in a static table when the class loads. A scaled spec
 * not yet in the table is built by the matching stock* method, which also stores it under the full
 * spec string. Repeat lookups therefore return the same shared instance, and the table grows with
 * each new spec. toString(Object) maps an instance back to its key by identity.
 */
package sf.jzgraph.impl;

import java.awt.BasicStroke;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sf.blacksun.util.Msg;
import sf.blacksun.util.attr.IAttrFactory;

public class StrokeFactory implements IAttrFactory {
    private final static String NAME = "StrokeFactory";
    private static StrokeFactory instance = null;
    public static final int STYLE_SOLID = 0;
    public static final int STYLE_DASHED = 1;
    public static final int STYLE_DOTTED = 2;
    public static final int STYLE_FILLED = 3;
    public static final int STYLE_HIDE = 4;
    private static final float DEF_LINEWIDTH = 1f;
    private static final float DEF_BUSWIDTH = 3f;
    private static String[] nameTable = {"solid", "dashed", "dotted", "filled", "hide", "none"};

    /**
     * The stock* methods write into this table, so every spec they build is cached under its full
     * string.
     */
    private static Map table = new HashMap();

    static {
        // "none" and "hide" carry no BasicStroke and a width of 0.
        table.put("none", new GraphStroke("none", null, 0));
        table.put("hide", new GraphStroke("hide", null, 0));
        stockSolidStroke("solid", DEF_LINEWIDTH);
        stockSolidStroke("filled", DEF_LINEWIDTH);
        stockDashedStroke("dashed", DEF_LINEWIDTH);
        stockDottedStroke("dotted", DEF_LINEWIDTH);
        // "bus" is registered with width 3, three times the default line width.
        stockBusStroke("bus", DEF_BUSWIDTH);
    }
    public static StrokeFactory getDefault() {
        if (instance == null) {
            instance = new StrokeFactory();
        }
        return instance;
    }

    public static GraphStroke create(String spec) {
        if (instance == null) {
            instance = new StrokeFactory();
        }
        return (GraphStroke) instance.createObject(spec);
    }
    private StrokeFactory() {
    }

    public Object createObject(String stringvalue) {
        // Null or empty input is treated as "solid".
        if (stringvalue == null || stringvalue.length() == 0) {
            stringvalue = "solid";
        }
        Object ret = table.get(stringvalue);
        if (ret != null) {
            return ret;
        }
        // parse scaling factor
        String name;
        // The comma must come after at least one character. For ",2" the index is 0, so the whole
        // string is taken as the name, matches nothing, and the stock solid stroke is returned.
        int index = stringvalue.indexOf(',');
        float scale = 1f;
        if (index > 0) {
            name = stringvalue.substring(0, index);
            // Example: "dashed,2.5" gives name "dashed" and scale 2.5, so width is 1 × 2.5 = 2.5,
            // cached under "dashed,2.5". "bus,2" gives 3 × 2 = 6. A negative result, including the
            // -1 default passed in, resets scale to 1. A scale of 0 is kept and gives width 0.
            scale = Msg.parseFloat(stringvalue.substring(index + 1), -1f);
            if (scale < 0) {
                scale = 1f;
            }
        } else {
            name = stringvalue;
        }
        // if no match, create general stroke
        if (name.equals("solid") || name.equals("filled")) {
            // The new stroke is named and keyed by the whole spec, so "filled,2" becomes a solid
            // stroke stored as "filled,2".
            return stockSolidStroke(stringvalue, DEF_LINEWIDTH * scale);
        } else if (name.equals("dashed")) {
            return stockDashedStroke(stringvalue, DEF_LINEWIDTH * scale);
        } else if (name.equals("dotted")) {
            return stockDottedStroke(stringvalue, DEF_LINEWIDTH * scale);
        } else if (name.equals("bus")) {
            return stockBusStroke(stringvalue, DEF_BUSWIDTH * scale);
        } else {
            // An unknown name is not cached, so each repeat of the same bad spec logs again.
            Msg.err(new StringBuffer(NAME)
                    .append(".create(String): invalid spec: ")
                    .append(stringvalue).append("\n")
                    .append("\t Expected format: typename,linewidth_scale")
                    .toString());
            // Returns the shared stock solid instance itself.
            return table.get("solid");
        }
    }
    /**
     * @return true if argument is null, or GraphStroke object.
     */
    public boolean isValid(Object attr) {
        // Null is accepted, as in ShapeFactory; any non-null value must be a GraphStroke.
        if (attr != null && !(attr instanceof GraphStroke)) {
            return false;
        }
        return true;
    }
    public Class getObjectClass() {
        return graphStrokeClass == null ?
               (graphStrokeClass = load("sf.jzgraph.impl.GraphStroke")) :
               graphStrokeClass;
    }
    public String toString(Object attr) {
        // Linear scan comparing with ==, so only the very instances stored in the table are found.
        // An equal but separate GraphStroke leads to the error below and a null result.
        Iterator iter = table.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            if (table.get(key) == attr) {
                return key;
            }
        }
        Msg.err(new StringBuffer(NAME).append(".toString(Object): ")
                .append("attribute object not found in factory table.").toString());
        return null;
    }
    public String toString() {
        return NAME;
    }
    public Object promptUser(String prompt) {
        return null;
    }
    static Class graphStrokeClass;
    static Class load(String clzname) {
        try {
            return Class.forName(clzname);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    /**
     * Public and always overwrites the table entry for name. Calling it with "solid" changes what
     * later "solid" lookups return.
     */
    public static GraphStroke stockSolidStroke(String name, float linewidth) {
        // Uses BasicStroke defaults for every setting except the width.
        BasicStroke stroke = new BasicStroke(linewidth);
        GraphStroke ret = new GraphStroke(name, stroke, linewidth);
        table.put(name, ret);
        return ret;
    }

    public static GraphStroke stockDashedStroke(String name, float linewidth) {
        // The 7 on / 3 off dash pattern is fixed and does not grow with linewidth. For "dashed,2"
        // the dashes stay 7 long while the line is 2 wide.
        BasicStroke stroke = new BasicStroke(linewidth,
                                        BasicStroke.CAP_BUTT,
                                        BasicStroke.JOIN_MITER,
                                        10f,
                                        new float[] {7f, 3f},
                                        0f);
        GraphStroke ret = new GraphStroke(name, stroke, linewidth);
        table.put(name, ret);
        return ret;
    }

    public static GraphStroke stockDottedStroke(String name, float linewidth) {
        // The 2 on / 3 off pattern is likewise fixed whatever the width.
        BasicStroke stroke = new BasicStroke(linewidth,
                                        BasicStroke.CAP_BUTT,
                                        BasicStroke.JOIN_MITER,
                                        10f,
                                        new float[] {2f, 3f},
                                        0f);
        GraphStroke ret = new GraphStroke(name, stroke, linewidth);
        table.put(name, ret);
        return ret;
    }

    public static GraphStroke stockBusStroke(String name, float linewidth) {
        // A continuous line with butt caps and bevel joins; no dash array is given.
        BasicStroke stroke = new BasicStroke(linewidth,
                                        BasicStroke.CAP_BUTT,
                                        BasicStroke.JOIN_BEVEL);
        GraphStroke ret = new GraphStroke(name, stroke, linewidth);
        table.put(name, ret);
        return ret;
    }

}

/*
 * Maps shape names to stock IGraphShape prototypes that a static initializer builds once, and
 * hands out clones of them. create and createObject look a name up and clone the prototype. A name
 * that maps to null, or that is absent, gets a clone of the box prototype instead. Each stock
 * outline is drawn around the origin and paired with the same 1x1 rectangle centred on the origin
 * plus a boolean flag. The single instance is built lazily by whichever of getDefault or create is
 * called first.
 */
package sf.jzgraph.impl;

import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import sf.blacksun.util.attr.IAttrFactory;
import sf.jzgraph.IGraphShape;

public class ShapeFactory implements IAttrFactory {
    private final static String NAME = "ShapeFactory";
    /**
     * Null until the first call to getDefault or create; both then return or use this one object.
     */
    private static ShapeFactory instance = null;
    private static final int NONE = 0;
    private static final int LINE = 1;
    private static final int TRIANGLE = 2;
    private static final int SQUARE = 3;
    private static final int BOX = 4;
    private static final int ROUNDEDBOX = 5;
    private static final int RECORD = 6;
    private static final int DIAMOND = 7;
    private static final int PENTAGON = 8;
    private static final int HEXAGON = 9;
    private static final int OCTAGON = 10;
    private static final int PARALLELOGRAM = 11;
    private static final int TRAPEZIUM = 12;
    private static final int POLYGON = 13;
    private static final int CIRCLE = 14;
    private static final int EGG = 15;
    private static final int OVAL = 16;
    private static final int HOUSE = 17;
    private static final int PLAINTEXT = 18;
    private static final int MSQUARE = 19;
    private static final int MRECORD = 20;
    private static final int MDIAMOND = 21;
    private static final int MCIRCLE = 22;
    private static final int INVERTEDHOUSE = 23;
    private static final int INVERTEDTRAPEZIUM = 24;
    private static final int INVERTEDTRIANGLE = 25;
    private static final int DOUBLECIRCLE = 26;
    private static final int DOUBLEOCTAGON = 27;
    private static final int TRIPLEOCTAGON = 28;
    private static final int CUSTOM = 29;
    /**
     * Position i holds the name for the constant with value i, e.g. OCTAGON = 10 and index 10 is
     * "octagon".
     */
    private static final String[] nameTable = {
    	"none",
	    "line",
	    "triangle",
	    "square",
	    "box",
	    "roundedbox",
	    "record",
	    "diamond",
	    "pentagon",
	    "hexagon",
	    "octagon",
	    "parallelogram",
	    "trapezium",
	    "polygon",
	    "circle",
	    "egg",
	    "oval",
	    "house",
	    "plaintext",
	    "msquare",
	    "mrecord",
	    "mdiamond",
	    "mcircle",
	    "invertedhouse",
	    "invertedtrapezium",
	    "invertedtriangle",
	    "doublecircle",
	    "doubleoctagon",
	    "tripleoctagon",
	    "custom"
    };
    /**
     * Keyed by shape name. A null value means no stock shape, so createObject falls back to the
     * "box" entry.
     */
    private static Map table = new HashMap();

    static {
        // Only seven names get a prototype: triangle, square, box, hexagon, octagon, circle and
        // oval. Every other name maps to null.
        table.put("none", null);
        table.put("line", null);
        table.put("triangle", new GraphShape("triangle", stockTriangle()));
        table.put("square", new GraphShape("square", stockSquare()));
        table.put("box", new GraphShape("box", stockRectangle()));
        table.put("roundedbox", null);
        table.put("record", null);
        table.put("diamond", null);
        table.put("pentagon", null);
        table.put("hexagon", new GraphShape("hexagon", stockHexagon()));
        table.put("octagon", new GraphShape("octagon", stockOctagon()));
        table.put("parallelogram", null);
        table.put("trapezium", null);
        table.put("polygon", null);
        table.put("circle", new GraphShape("circle", stockCircle()));
        table.put("egg", null);
        table.put("oval", new GraphShape("oval", stockEllipse()));
        table.put("house", null);
        table.put("plaintext", null);
        table.put("msquare", null);
        table.put("mrecord", null);
        table.put("mdiamond", null);
        table.put("mcircle", null);
        table.put("invertedhouse", null);
        table.put("invertedtrapezium", null);
        table.put("invertedtriangle", null);
        table.put("doublecircle", null);
        table.put("doubleoctagon", null);
        table.put("tripleoctagon", null);
        table.put("custom", null);
    }
    public static ShapeFactory getDefault() {
        if (instance == null) {
            instance = new ShapeFactory();
        }
        return instance;
    }

    /**
     * Goes through createObject, so the caller always gets the result of clone() and never the
     * shared prototype.
     */
    public static IGraphShape create(String value) {
        if (instance == null) {
            instance = new ShapeFactory();
        }
        return (IGraphShape) instance.createObject(value);
    }

    private ShapeFactory() {
    }

    /**
     * Builds the triangle whose two slanted sides pass through the top corners of the 1x1
     * rectangle. tan60 ≈ 1.732, so hw ≈ 0.5 + 0.577 = 1.077 and h ≈ 1.866. The base runs from
     * (-1.077, 0.5) to (1.077, 0.5) and the apex is at (0, -1.366). At y = -0.5 the right side is
     * at x ≈ 1.077 × 0.866 / 1.866 ≈ 0.5, a corner of the rectangle.
     */
    private static IGraphShape stockTriangle() {
        GeneralPath path = new GeneralPath();
        double tan60 = Math.tan(Math.PI / 3);
        double hw = 0.5 + 1 / tan60;
        double h = 1 + tan60 / 2;
        path.moveTo((float) (-hw), (float) (0.5));
        path.lineTo((float) hw, (float) (0.5));
        path.lineTo(0, (float) (-(h - 0.5)));
        path.closePath();
        return new GraphShape("stockTriangle", path,
                              new Rectangle2D.Double(-0.5, -0.5, 1, 1), false);
    }

    /**
     * The diagonal sides lie on lines such as x + y = 0.293 + 0.707 = 1.0. The rectangle corner
     * (0.5, 0.5) also gives 1.0, so the 1x1 rectangle touches the four slanted sides. The flat
     * sides sit at distance 0.707 from the centre.
     */
    private static IGraphShape stockOctagon() {
        GeneralPath path = new GeneralPath();
        // edge = tan(0.3927) * 0.7071, about 0.293, and radius is about 0.707. The vertices are
        // (±0.707, ±0.293) and (±0.293, ±0.707).
        float edge = (float) (Math.tan(Math.PI / 8) * Math.sqrt(2) / 2);
        float radius = (float) (Math.sqrt(2) / 2);
        path.moveTo(radius, edge);
        path.lineTo(edge, radius);
        path.lineTo(-edge, radius);
        path.lineTo(-radius, edge);
        path.lineTo(-radius, -edge);
        path.lineTo(-edge, -radius);
        path.lineTo(edge, -radius);
        path.lineTo(radius, -edge);
        path.lineTo(radius, edge);
        path.closePath();
        return new GraphShape("stockOctagon", path,
                              new Rectangle2D.Double(-0.5, -0.5, 1, 1), false);
    }

    /**
     * The path spans ±0.707 on both axes, so the 1x1 rectangle lies inside the outline. The side
     * from (0.707, 0) to (0.408, 0.707) crosses y = 0.5 at about x = 0.496.
     */
    private static IGraphShape stockHexagon() {
        GeneralPath path = new GeneralPath();
        // edge = tan(0.5236) * 0.7071, about 0.408. The vertices are (±0.707, 0) and (±0.408,
        // ±0.707).
        float edge = (float) (Math.tan(Math.PI / 6) * Math.sqrt(2) / 2);
        float radius = (float) (Math.sqrt(2) / 2);
        path.moveTo(radius, 0);
        path.lineTo(edge, radius);
        path.lineTo(-edge, radius);
        path.lineTo(-radius, 0);
        path.lineTo(-edge, -radius);
        path.lineTo(edge, -radius);
        path.lineTo(radius, 0);
        path.closePath();
        return new GraphShape("stockHexagon", path,
                              new Rectangle2D.Double(-0.5, -0.5, 1, 1), false);
    }

    /**
     * Square and box share the same 1x1 outline and rectangle; they differ only in the final flag,
     * which is true here.
     */
    private static IGraphShape stockSquare() {

        return new GraphShape("stockSquare",
                              new Rectangle2D.Double(-0.5, -0.5, 1, 1),
                              new Rectangle2D.Double(-0.5, -0.5, 1, 1), true);
    }

    private static IGraphShape stockRectangle() {
        return new GraphShape("stockRectangle",
                              new Rectangle2D.Double(-0.5, -0.5, 1, 1),
                              new Rectangle2D.Double(-0.5, -0.5, 1, 1), false);
    }



    /**
     * A radius of √2/2 ≈ 0.707 makes the circle pass through the corners (±0.5, ±0.5) of the 1x1
     * rectangle. The oval below has the same geometry and differs only by the false flag.
     */
    private static IGraphShape stockCircle() {
        double radius = Math.sqrt(2) / 2;
        return new GraphShape("stockCircle",
                              new Ellipse2D.Double(-radius, -radius,
                2 * radius, 2 * radius),
                              new Rectangle2D.Double(-0.5, -0.5, 1, 1), true);
    }

    private static IGraphShape stockEllipse() {
        double radius = Math.sqrt(2) / 2;
        return new GraphShape("stockEllipse",
                              new Ellipse2D.Double(-radius, -radius,
                2 * radius, 2 * radius),
                              new Rectangle2D.Double(-0.5, -0.5, 1, 1), false);
    }


    /**
     * Returns the shared prototype itself, not a clone, and null for unknown names or names
     * without a stock shape. Changing the returned object changes what later createObject calls
     * clone.
     */
    public IGraphShape getStock(String name) {
        return(IGraphShape) table.get(name);
    }
    // implements IAttrFactory
    public Object createObject(String attrvalue) {
        // A name with no stock shape gets the box, the vertices' default shape.
        IGraphShape shape = (IGraphShape) table.get(attrvalue);
        // No null key is ever stored, so a null attrvalue also falls back to the box.
        return ((shape != null) ? shape : (IGraphShape) table.get("box")).clone();
    }
    /**
     * @return true if argument is null, or IGraphShape object.
     */
    public boolean isValid(Object attr) {
        // Null counts as valid; only a non-null object of another type is rejected.
        if (attr != null && !(attr instanceof IGraphShape)) {
            return false;
        }
        return true;
    }
    public Class getObjectClass() {
        // Loads the class through Class.forName on first use and caches it in the static field for
        // later calls.
        return graphShapeClass == null ?
               (graphShapeClass = load("sf.jzgraph.IGraphShape")) :
               graphShapeClass;
    }
    public String toString(Object attr) {
        // Casts without checking, so a null or non-IGraphShape argument fails at this line.
        return((IGraphShape) attr).getName();
    }
    public String toString() {
        return NAME;
    }
    /**
     * Never prompts; the result is always null.
     */
    public Object promptUser(String prompt) {
        return null;
    }
    static Class graphShapeClass;
    static Class load(String clzname) {
        try {
            return Class.forName(clzname);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an Error, so getObjectClass needs no
            // throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

/*
 * Declares the attributes a dot vertex can carry by calling the inherited set() once per name
 * inside the constructor, so all registration happens when an instance is built. Each call passes
 * the name with either a value factory, optionally followed by a default, or a bare numeric value
 * alone. Names beginning with '-' form a separate group registered after the user and graphviz
 * groups.
 */
package sf.jzgraph.dot.impl;

import java.awt.Color;

import sf.blacksun.util.attr.AttrRegistry;
import sf.blacksun.util.attr.ColorFactory;
import sf.blacksun.util.attr.FontFactory;
import sf.blacksun.util.attr.PointFactory;
import sf.blacksun.util.attr.RectFactory;
import sf.blacksun.util.attr.StringAttrFactory;
import sf.jzgraph.impl.ShapeFactory;
import sf.jzgraph.impl.StrokeFactory;

public class DotVertexAttrRegistry extends AttrRegistry
{
    private static final String NAME = "DotVertexAttrRegistry";

    public DotVertexAttrRegistry()
    {
        // Each factory is fetched once through getDefault(), and that one instance is passed to
        // every set() call needing that kind of value; aColor, for example, serves color,
        // fillcolor, fontcolor, ibuscolor and obuscolor.
        StringAttrFactory aString = StringAttrFactory.getDefault();
        RectFactory aRect = RectFactory.getDefault();
        ColorFactory aColor = ColorFactory.getDefault();
        StrokeFactory aStroke = StrokeFactory.getDefault();
        FontFactory aFont = FontFactory.getDefault();
        PointFactory aPoint = PointFactory.getDefault();
        ShapeFactory aShape = ShapeFactory.getDefault();
        // aRoute is shared by the four bus attributes: tobus, frombus, inbus and outbus.
        RouteFactory aRoute = RouteFactory.getDefault();

        /**
         * user defined attrs
         */

        set("style", aString, "filled");
        set("shape", aString, "box");

        set("color", aColor, Color.BLACK);
        set("fillcolor", aColor);

        set("fontname", aString, "verdana");
        set("fontsize", 11.0);
        set("fontcolor", aColor, Color.BLACK);
        set("fontstyle", aString);

        set("layer", aString);
        set("url", aString);
        set("pos", aPoint);
        set("label", aString);

        /**
         * graphviz defined attrs
         */
        set("height", 20.0);
        set("rank", aString);
        set("inthreshold", 8);
        set("outthreshold", 8);

        set("ibuscolor", aColor, Color.BLUE);
        set("obuscolor", aColor, Color.BLACK);

        set("minwidth", 48);
        set("minheight", 24);

        set("tobus", aRoute);
        set("frombus", aRoute);
        set("inbus", aRoute);
        set("outbus", aRoute);

        set("exclude", 0);

        set("alt1", aString);
        set("alt2", aString);
        set("alt3", aString);

        /** 
         * post processing
         */
        set("-rank", 0);
        set("-font", aFont);
        set("-style", aStroke);
        set("-shape", aShape);
        set("-bounds", aRect);
    }
}

/*
 * Declares the attribute names an edge may carry, each with the factory that parses it and, where
 * given, a default; where a plain number or boolean is given, that value serves as the default.
 * DotGraph builds its top-level edge AttrTable on this registry, and subgraphs build theirs from
 * the parent's table.
 */
package sf.jzgraph.dot.impl;

import java.awt.Color;

import sf.blacksun.util.attr.AttrRegistry;
import sf.blacksun.util.attr.BooleanAttrFactory;
import sf.blacksun.util.attr.ColorFactory;
import sf.blacksun.util.attr.RectFactory;
import sf.blacksun.util.attr.StringAttrFactory;
import sf.jzgraph.impl.ArrowFactory;
import sf.jzgraph.impl.StrokeFactory;

public class DotEdgeAttrRegistry extends AttrRegistry {
    private static final String NAME = "DotEdgeAttrRegistry";

    /**
     * Registers all edge attributes with their factories and defaults.
     */
    public DotEdgeAttrRegistry() {
        // Each factory is fetched once and shared by every entry that uses it. Names given only a
        // factory, such as label, dir and layer, get no default here, while style, color and the
        // font settings do.
        StringAttrFactory aString = StringAttrFactory.getDefault();
        BooleanAttrFactory aBoolean = BooleanAttrFactory.getDefault();
        RectFactory aRect = RectFactory.getDefault();
        ColorFactory aColor = ColorFactory.getDefault();
        StrokeFactory aStroke = StrokeFactory.getDefault();
        // Only headarrow gets a default arrow, built from the normal style; tailarrow is
        // registered with this factory and no default.
        ArrowFactory aArrow = ArrowFactory.getDefault();
        // RouteFactory comes from this package and backs pos. The critical flag registered further
        // down is what DotEdgeFactory.EdgeRenderingComparator reads to put critical edges first.
        RouteFactory aRoute = RouteFactory.getDefault();
        set( "label",        aString);
        set( "weight",       1); /* int */
        set( "xpenalty",     1); /* int */
        set( "minlen",       1); /* int */
        set( "style",        aString,"solid");
        set( "color",        aColor,Color.BLACK);
        set( "fontname",     aString,"Verdana");
        set( "fontsize",     12.0); /* double */
        set( "fontcolor",    aColor,Color.BLACK);
        set( "headarrow",    aArrow, ArrowFactory.create( "normal"));
        set( "tailarrow",    aArrow);
        set( "pos",          aRoute);
        set( "arrowsize",    1.0); /* double */
        set( "tailclip",     true);
        set( "headclip",     true);
        set( "decorate",     aBoolean);
        set( "headlabel",    aString);
        set( "taillabel",    aString);
        set( "labelangle",   0.0);
        set( "labeldistance",0.0);
        set( "portlabeldistance", 0.0);
        set( "samehead",     false);
        set( "sametail",     false);
        set( "dir",          aString);
        set( "constraint",   aBoolean);
        set( "layer",        aString);
        set( "critical",     false);
        set( "noreverse",    false);
        set( "weight_default", 1);
        set( "weight_critical", 8);
        set( "linewidth", 1);
        set( "debug", aBoolean);

        // Non grammatical edge attributes:
        set( "-bounds", aRect);
        set( "-style", aStroke); 
    }

}

/*
 * Declares the graph-level attributes the dot layout reads, each with a parsing factory and, where
 * given, a default. DotGraph's constructor hands one of these to DirectedGraph only for a
 * top-level graph; subgraphs pass null.
 */
package sf.jzgraph.dot.impl;

import java.awt.Color;

import sf.blacksun.util.attr.AttrRegistry;
import sf.blacksun.util.attr.ColorFactory;
import sf.blacksun.util.attr.RectFactory;
import sf.blacksun.util.attr.StringAttrFactory;
import sf.jzgraph.impl.ArrowFactory;

public class DotGraphAttrRegistry extends AttrRegistry {
    private static final String NAME = "DotGraphAttrRegistry";

    /**
     * Entries given only a factory, such as layers, url, bb and rank, get no default here. The
     * rest carry their defaults, including the orientation values rankdir TB, pagedir TBLR and
     * ordering out, and a white bgcolor with black color.
     */
    public DotGraphAttrRegistry() {
        // The later numeric entries name tuning values such as the xpenalty_*, virtual_weight_*
        // and cell_* groups. Their plain values stand as the defaults, so changing a number here
        // changes every graph that does not set that attribute itself.
        StringAttrFactory aString = StringAttrFactory.getDefault();
        RectFactory aRect = RectFactory.getDefault();
        ColorFactory aColor = ColorFactory.getDefault();
        // ArrowFactory backs -headarrow and -tailarrow, which, like -minrank and -maxrank, carry
        // the leading dash also used for the edge registry's non-grammatical entries.
        ArrowFactory aArrow = ArrowFactory.getDefault();
        set( "ordering",     aString,"out");
        set( "rankdir",      aString,"TB");
        set( "pagedir",      aString,"TBLR");
        set( "rotate",       false);
        set( "center",       true);
        set( "nslimit",      1.0);
        set( "mclimit",      1.0);
        set( "layers",       aString);
        set( "url",          aString);
        set( "bb",           aRect);

        set( "bgcolor",      aColor,Color.WHITE);
        set( "color",        aColor,Color.BLACK);
        set( "rank",         aString);
        set( "margin",       1);
        set( "ratio",        1.0);
        set( "nodesep",      1.0);
        set( "ranksep",      1.0);
        set( "inthreshold",  8);
        set( "outthreshold", 8);
        set( "criticaluseinbus", false);
        set( "criticaluseoutbus", false);
        set( "bidirectionalusebus", false);
        set( "seed",                0);
        set( "default_halfwidth", 24);
        set( "default_halfheight", 24);
        set( "yspacing_xbus", 32);
        set( "halfheight_virtualvertex", 3);
        set( "yspacing_busbus", 8);
        set( "xdiv_edges", 2);
        set( "xdiv_xedge", 2);
        set( "xpenalty_default", 32);
        set( "xpenalty_bus", 8);
        set( "xpenalty_critical", 32);
        set( "xpenalty_stub", 1);
        set( "xpenalty_aux", 2);
        set( "xpenalty_dist", 1.0);
        set( "virtual_weight_default", 1);
        set( "virtual_weight_bus", 1);
        set( "virtual_weight_critical", 8);
        set( "virtual_weight_stub", 256);
        set( "virtual_weightfactor", 8);
        set( "cell_xdiv", 4);
        set( "cell_basicfactor", 1);
        set( "cell_distfactor", 64);
        set( "cell_turnfactor",4);
        set( "ptp_percent", 100);
        set( "box_minoverlap", 4);
        set( "merge_offset", 8);
        set( "-headarrow", aArrow);
        set( "-tailarrow", aArrow);
        set( "-minrank", 0);
        set( "-maxrank", 0);
    }

}

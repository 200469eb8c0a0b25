/*
 * Builds shape-based Arrow instances from text specs and caches them in a static table keyed by
 * name. It also serves as the attribute factory for arrow values. The static initializer stocks
 * the named defaults first. create then either returns a table hit or parses "type,numbers",
 * scales the numbers by H and passes them to one stock builder. Each builder draws its path with
 * the tail at the origin and the tip on +X, wraps it in an Arrow and stores it under the given
 * name, so a parsed spec is cached under its exact text.
 */
package sf.jzgraph.impl;

import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.HashMap;
import java.util.Map;

import sf.blacksun.util.Msg;
import sf.blacksun.util.attr.IAttrFactory;
import sf.blacksun.util.struct.FloatList;
import sf.blacksun.util.text.TextUtil;

/**
 *
 * Creates new instances of {@link sf.jzgraph.impl.Arrow}.
 *
 *
 */
public class ArrowFactory implements IAttrFactory {

  private static final String NAME = "ArrowFactory";
  private static ArrowFactory instance = null;

  /** Global arrow constants */
  public static final int ARROW_NONE     = 0;
  public static final int ARROW_NORMAL   = 1;
  public static final int ARROW_INVERT   = 2;
  public static final int ARROW_DOT      = 3;
  public static final int ARROW_ODOT     = 4;
  public static final int ARROW_INVDOT   = 5;
  public static final int ARROW_INVODOT  = 6;

  /** Standard arrows lookup table */
  private static Map table = new HashMap();

  /** Internals */
  private static final float SQRT2 = (float)Math.sqrt(2);
  /**
   * Base length of every shape at scale 1. create divides spec sizes by it and the builders
   * multiply them back, so a spec height of 24 gives twice the stock length.
   */
  private static final float H     = 12f;
  private static final float LW    = 1f;


  static {
    // These null entries mean no arrow at all; create checks with containsKey, so it returns null
    // for them instead of reporting an unknown name.
    table.put("none", null);
    table.put("hide", null);

    // Outlined head arrows
    stockNormal("default", 1,1,1,1);
    // Arguments are w, h, leadinwidth, linewidth: scale 1 both ways, leadin width 1, and a stroke
    // of 1, so these are drawn as outlines.
    stockNormal("normal", 1,1,1,1);
    stockLine("line", 1,1,1,1);
    stockDoubleLine("doubleline", 1,1,1,1);
    stockTriangle("otriangle", 1,1,1,1);
    stockSpear("ospear", 1,1,1,1);
    stockDot("odot", 1,1,1,1);
    stockDiamond("odiamond", 1,1,1,1);
    stockSquare("osquare", 1,1,1,1);

    // Filled head arrows
    stockTriangle("triangle", 1,1,1,0);
    // A line width of 0 makes Arrow.render fill the shape instead of stroking it.
    stockSpear("spear", 1,1,1,0);
    stockDot("dot", 1,1,1,0);
    stockDiamond("diamond", 1,1,1,0);
    stockSquare("square", 1,1,1,0);
  }


  /**
   * The instance is created on the first call and reused afterwards.
   */
  public static ArrowFactory getDefault() {
    if (instance == null)
      instance = new ArrowFactory();
    return instance;
  }


  public static Arrow create(String stringvalue) {
    // Stock names and any spec already built return here. Builders store under the full spec text,
    // so repeating a string reuses one Arrow, but "dot,24" and "dot, 24" are different keys.
    if (table.containsKey(stringvalue)) {
      return (Arrow)table.get(stringvalue);
    }

    // type, h | type, h, lw | type, h, w, lw | type, h, w, lw, leadinwidth
    String name      = null;
    int index        = stringvalue.indexOf(',');
    float linewidth  = 0f;
    float leadinwidth = 1f;
    float w = 1,  h = 1;

    // A spec needs a comma after a non-empty type. A bare unlisted name or a leading comma goes
    // straight to the error path, which logs and falls back to the stock "normal" arrow.
    if (index > 0) {
      name = stringvalue.substring(0, index);
      index++;
      index = TextUtil.skipWhitespaces(stringvalue, index, stringvalue.length());
      FloatList f = Msg.parseFloats(stringvalue.substring(index));
      // Example: "triangle,24" gives h = w = 2 and linewidth 0, so stockTriangle yields a filled
      // triangle 24 long and 12 wide.
      if (f.size() == 1) {               // h
        h = f.get(0) / H;
        w = h;
      }
      else if (f.size() == 2) {           // h,lw
        h = f.get(0)/ H;
        w = h;
        linewidth = f.get(1);
      }
      else if (f.size() == 3) {           // h, w, lw
        h = f.get(0) / H;
        w = f.get(1) / H;
        linewidth = f.get(2);
      }
      else if (f.size() == 4) {           // h, w, lw, leadinwidth
        h = f.get(0) / H;
        w = f.get(1) / H;
        linewidth = f.get(2);
        leadinwidth = f.get(3);
      } else {
        // error
        index = -1;
      }
      // Only 1 to 4 numbers get here. A type not listed below also falls through to the error
      // path.
      if (index > 0) {

        // For plain names a nonzero line width turns the shape into a stroked outline and only 0
        // keeps it filled; line and doubleline force a stroke regardless.
        if (name.equals("line"))
          return stockLine(stringvalue, w, h, leadinwidth,  linewidth);
        else if (name.equals("dot"))
          return stockDot(stringvalue, w, h, leadinwidth,  linewidth);
        else if (name.equals("triangle"))
          return stockTriangle(stringvalue, w, h, leadinwidth,  linewidth);
        else if (name.equals("square"))
          return stockSquare(stringvalue, w, h, leadinwidth,  linewidth);
        else if (name.equals("diamond"))
          return stockDiamond(stringvalue, w, h, leadinwidth,  linewidth);
        else if (name.equals("spear"))
          return stockSpear(stringvalue, w, h, leadinwidth,  linewidth);
        else if (name.equals("doubleline"))
          return stockDoubleLine(stringvalue, w, h, leadinwidth,  linewidth);
        // outlined variants default to a line width of 1
        else if (name.equals("odot"))
          return stockDot(stringvalue, w, h, leadinwidth,  (linewidth==0f ? 1 : linewidth));
        else if (name.equals("otriangle"))
          return stockTriangle(stringvalue, w, h, leadinwidth,  (linewidth==0f ? 1 : linewidth));
        else if (name.equals("osquare"))
          return stockSquare(stringvalue, w, h, leadinwidth,  (linewidth==0f ? 1 : linewidth));
        else if (name.equals("odiamond"))
          return stockDiamond(stringvalue, w, h, leadinwidth,  (linewidth==0f ? 1 : linewidth));
        else if (name.equals("ospear"))
          return stockSpear(stringvalue, w, h, leadinwidth,  (linewidth==0f ? 1 : linewidth));

      }

    }
    Msg.err("ArrowFactory.create(String): invalid arrow spec, : " + stringvalue +
               "\n\t Expected format: type,height | type,height,width | type,height,width,linewidth | height,width,linewidth,leadwidth");
    return (Arrow)table.get("normal");
  }


  private ArrowFactory() {}              //singleton


  public Object createObject(String value)  {
    return ArrowFactory.create(value);
  }


  /**
   * Null counts as valid because "none" and "hide" produce null arrows.
   */
  public boolean isValid(Object obj) {
    if (obj == null) {
      return true;
    }
    if (!(obj instanceof Arrow))
      return false;
    return true;
  }


  public Class getObjectClass() {
    // The Class is looked up by name once and kept in the static arrowClass field. A failed lookup
    // is rethrown as NoClassDefFoundError.
    Class cls = this.arrowClass;
    if (cls == null) {
      try {
        cls = Class.forName("sf.jzgraph.impl.Arrow");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      this.arrowClass = cls;
    }
    return cls;
  }
  static Class arrowClass;

  public String toString(Object attr) {
    // For arrows built here the name equals the table key, so passing this string back to
    // createObject returns the same cached instance.
    Arrow a = (Arrow)attr;
    return a.getName();
  }


  public String toString() {
    return NAME;
  }


  public Object promptUser(String prompt) {
    return null;
  }


  // Creates a basic arrow
  private static Arrow stockNormal(String name, float w, float h, float leadinwidth, float linewidth) {
    // open arrow
    GeneralPath p = new GeneralPath();
    // Along X the arrow is h long and across it w wide, with a shaft from the tip back to the
    // origin. At scale 1 with lw 1, hw is 3 and the tip sits at 11.5, half a stroke short of 12,
    // so the stroke's outer edge rather than its centre line ends near 12.
    h *= H; w *= 6f;
    float hw = w/2;
    float dw = linewidth/2;
    p.moveTo(0, -hw);
    p.lineTo(h - dw, 0);
    p.lineTo(0, hw);
    p.moveTo(h - dw, 0);
    p.lineTo(0, 0);
    Arrow ret = new Arrow(name, p, null, linewidth);
    table.put(name, ret);
    return ret;
  }


  // Creates triangle visual representation
  private static Arrow stockTriangle(String name, float w, float h, float leadinwidth, float linewidth) {
    // closed
    GeneralPath p = new GeneralPath();
    h *= H; w *= 6f;
    float dw = linewidth/2;
    float hw = w/2;
    // The first moveTo is replaced by the second. The base sits at x = dw and the tip at h - dw,
    // so a filled triangle (dw 0) spans exactly 0..h.
    p.moveTo(0,0);
    p.moveTo(dw, -hw);
    p.lineTo(h-dw, 0);
    p.lineTo(dw, hw);
    p.closePath();
    Arrow ret = new Arrow(name, p, null, linewidth);
    table.put(name, ret);
    return ret;
  }


  // Creates square lookig shape for the visual repr.
  private static Arrow stockSquare(String name, float w, float h, float leadinwidth, float linewidth) {
    // square outline
    GeneralPath p = new GeneralPath();
    // The side is H/√2, about 8.49 at scale 1, so the square's diagonal equals H. Each edge is
    // inset by dw so the stroke stays inside that box.
    h *= (H / SQRT2); w *= (H / SQRT2);
    float hw = w/2;
    float dw = linewidth/2;
    p.moveTo(0,0);
    p.moveTo(dw, -hw+dw);
    p.lineTo(h-dw, -hw+dw);
    p.lineTo(h-dw, hw-dw);
    p.lineTo(dw, hw-dw);
    p.lineTo(dw, -hw+dw);
    Arrow ret = new Arrow(name, p, null, linewidth);
    table.put(name, ret);
    return ret;
  }


  // Creates diamond shape for the visual repr.
  private static Arrow stockDiamond(String name, float w, float h, float leadinwidth, float linewidth) {
    // closed
    GeneralPath p = new GeneralPath();
    // Unlike the triangle-like arrows, width is scaled by H rather than 6, so the stock diamond is
    // 12 by 12 with its side vertices at x = h/2.
    h *= H; w *= H;
    float hw = w/2;
    float hh = h/2;
    float dw = linewidth/2;
    p.moveTo(0,0);
    p.moveTo(dw, 0);
    p.lineTo(hh, -hw+dw);
    p.lineTo(h - dw, 0);
    p.lineTo(hh, hw-dw);
    p.closePath();
    Arrow ret = new Arrow(name, p, null, linewidth);
    table.put(name, ret);
    return ret;
  }


  // Creates dot shape
  private static Arrow stockDot(String name, float w, float h, float leadinwidth, float linewidth) {
    // circle
    h *= H; w *= H;
    float hw = w/2;
    float dw = linewidth/2;
    // The bounding box is inset by half the stroke on each side, so an outlined dot at scale 1
    // with lw = 1 spans 0..12 including the stroke. It is h long along the X axis and w wide
    // across it, centered on the axis.
    Ellipse2D p = new Ellipse2D.Float(dw, -hw + dw, h - linewidth, w -linewidth);
    Arrow ret = new Arrow(name, p, null, linewidth);
    table.put(name, ret);
    return ret;
  }


  // Creates spear arrow visual representation
  private static Arrow stockSpear(String name, float w, float h, float leadinwidth, float linewidth) {
    GeneralPath p = new GeneralPath();
    h *= H; w *= 6f;
    float hw = w/2;
    // spear
    float dw = linewidth/2;
    p.moveTo(0,0);
    p.moveTo(0, -hw);
    p.lineTo(h - dw, 0);
    p.lineTo(0, hw);
    // The back edge is notched: the barbs return to (h/4, 0), so at scale 1 the notch sits at x =
    // 3.
    p.lineTo(h/4, 0);
    p.closePath();
    // line-leadin
    GeneralPath pin = new GeneralPath();
    // The leadin is a filled band leadinwidth thick that ends in a point at the notch, filling the
    // gap between the barbs where the edge line meets the head. With leadin 1 it runs to 2.75 and
    // points at 3.
    hw = leadinwidth / 2;
    pin.moveTo(0, -hw);
    pin.lineTo(h/4 - hw/2, -hw);
    pin.lineTo(h/4, 0);    // pike
    pin.lineTo(h/4 - hw/2, +hw);
    pin.lineTo(0, hw);
    pin.closePath();
    Arrow ret = new Arrow(name, p, pin, linewidth);
    table.put(name, ret);
    return ret;
  }


  // Creates line visual representation
  private static Arrow stockLine(String name, float w, float h, float leadinwidth, float linewidth) {
    // Line arrows are always stroked, so a zero or negative width becomes LW.
    if (linewidth <=0) linewidth = LW;
    GeneralPath p = new GeneralPath();
    h *= H; w *= 6f;
    float hh = h/2;
    float hw = w/2;
    float dw = linewidth/2;
    // open head
    p.moveTo(0,0);
    // Only the front half is the head: the arms start at h/2 - dw, so at scale 1 with lw 1 they
    // run from x = 5.5 to the tip at 11.5.
    p.moveTo(hh - dw, -hw);
    p.lineTo(h - dw, 0);
    p.lineTo(hh - dw, hw);
    // line-leadin
    GeneralPath pin = new GeneralPath();
    // hw is reused for the leadin band. The band runs the full length to the tip and stands in for
    // the edge line inside the head.
    hw = leadinwidth / 2;
    pin.moveTo(0, -hw);
    pin.lineTo(h - dw - hw, -hw);
    pin.lineTo(h - dw, 0);    // pike
    pin.lineTo(h - dw - hw, +hw);
    pin.lineTo(0, hw);
    pin.closePath();
    Arrow ret = new Arrow(name, p, pin, linewidth);
    table.put(name, ret);
    return ret;
  }


  // Creates Doubleline visual repr.
  private static Arrow stockDoubleLine(String name, float w, float h, float leadinwidth, float linewidth) {
    if (linewidth <=0) linewidth = LW;
    GeneralPath p = new GeneralPath();
    h *= H; w *= 6f;
    float hw = w/2;
    float hh = h/2;
    float dw = linewidth/2;

    p.moveTo(0,0);
    // Two chevrons are drawn: the front one runs from the midpoint to the tip, and the rear one
    // has its vertex at the midpoint with arms reaching back to x = 0.
    p.moveTo(hh-dw, -hw);
    p.lineTo(h-dw, 0);
    p.lineTo(hh-dw, hw);

    p.moveTo(0,hw);
    p.lineTo(hh-dw, 0);
    p.lineTo(0,-hw);

    // line-leadin
    GeneralPath pin = new GeneralPath();
    // The leadin stops at the rear chevron's vertex, x = 5.5 at scale 1 with lw 1, rather than at
    // the tip as in stockLine.
    hw = leadinwidth / 2;
    pin.moveTo(0, -hw);
    pin.lineTo(hh - dw - hw, -hw);
    pin.lineTo(hh - dw, 0);    // pike
    pin.lineTo(hh - dw - hw, +hw);
    pin.lineTo(0, hw);
    pin.closePath();
    Arrow ret = new Arrow(name, p, pin, linewidth);
    table.put(name, ret);
    return ret;
  }

}

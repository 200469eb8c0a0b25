/*
 * Exercises the AttrTable lookup order with a graph table that holds the registry and a vertex
 * table whose parent is the graph, then the colour, number, point, rectangle and font factories.
 */
package sf.blacksun.util.attr;

import java.awt.Color;
import java.awt.Font;
import java.util.Set;

import junit.framework.TestCase;

/**
 * The attribute lookup rule and the colour names.
 */
public class AttrTableTest extends TestCase
{
	/**
	 * Registers int, double and boolean defaults, a colour with both a factory and a default, and
	 * a label with a factory but no default.
	 */
	private static AttrRegistry registry() {
		AttrRegistry r = new AttrRegistry();
		r.set("weight", 1);
		r.set("nslimit", 1.0);
		r.set("critical", false);
		r.set("color", ColorFactory.getDefault(), Color.BLACK);
		r.set("label", StringAttrFactory.getDefault());
		return r;
	}
	
	public void testLookup() {
		AttrTable graph = new AttrTable(registry());
		AttrTable vertex = new AttrTable(graph);
		// One-argument getters: local, parent, registry default.
		assertEquals(1, vertex.getAttrInt("weight"));
		assertEquals(1.0, vertex.getAttrDouble("nslimit"), 0);
		assertFalse(vertex.getAttrBool("critical"));
		assertFalse(vertex.getAttrBool("unknown"));
		// label is registered with no default, so both getters give null.
		assertNull(vertex.getAttr("label"));
		assertNull(vertex.getAttrAsString("label"));
		// Getters with a default don't use the registry defaults.
		assertEquals(-1, vertex.getAttrInt("weight", -1));
		graph.setAttr("weight", 3);
		assertEquals(3, vertex.getAttrInt("weight", -1));
		assertEquals(3, vertex.getAttrInt("weight"));
		assertFalse(vertex.hasAttr("weight"));
		// This value lands in the vertex only and shadows the graph's 3, which the next lines
		// check.
		vertex.setAttrFromString("weight", "5");
		assertEquals(5, vertex.getAttrInt("weight", -1));
		assertEquals(3, graph.getAttrInt("weight"));
		assertEquals(Boolean.TRUE, vertex.setAttrFromString("critical", "true"));
		assertTrue(vertex.getAttrBool("critical"));
		assertEquals("text", vertex.setAttrFromString("unregistered", "text"));
		assertEquals(2.5, vertex.getAttrDouble("fontsize", 2.5), 0);
		vertex.setAttr("fontsize", "14");
		assertEquals(14.0, vertex.getAttrDouble("fontsize"), 0);
		// The key set is a copy of the local names.
		Set keys = vertex.attrKeySet();
		// weight, critical, unregistered and fontsize were set on the vertex itself.
		assertEquals(4, keys.size());
		keys.remove("weight");
		assertTrue(vertex.hasAttr("weight"));
		vertex.removeAttr("weight");
		// With the local value removed, lookup falls back to the parent's 3.
		assertEquals(3, vertex.getAttrInt("weight"));
	}
	
	public void testColors() {
		AttrTable t = new AttrTable(registry());
		assertEquals("black", t.getAttrAsString("color"));
		Color c = (Color) t.setAttrFromString("color", "LightGray");
		assertEquals(new Color(211, 211, 211), c);
		assertEquals(c, ColorFactory.getDefault().createObject("lightgray"));
		assertEquals(c, ColorFactory.getDefault().createObject(t.getAttrAsString("color")));
		t.setAttrFromString("color", "0xff8000");
		assertEquals(new Color(255, 128, 0), t.getAttr("color"));
		// A value set from hex text is expected to print back as the same hex text.
		assertEquals("0xff8000", t.getAttrAsString("color"));
		assertEquals(-1, RGBTable.getRGB("nocolor"));
		assertNull(RGBTable.getName(0x123457));
	}
	
	/** Null values print, bad numbers give null, a font's text gives the font again. */
	public void testFactoryStrings() {
		assertEquals("none", ColorFactory.getDefault().toString(null));
		assertEquals("0.0", FloatAttrFactory.getDefault().toString(null));
		assertNull(PointFactory.getDefault().createObject("3,x"));
		assertNull(RectFactory.getDefault().createObject("1,2,x,4"));
		Font f = FontFactory.create("Serif-BOLDITALIC-14");
		// A font's text from toString() is expected to parse back to an equal font.
		assertEquals(f, FontFactory.create(FontFactory.getDefault().toString(f)));
	}
}

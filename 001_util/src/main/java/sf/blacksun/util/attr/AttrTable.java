package sf.blacksun.util.attr;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The attribute table: local values over a parent table and a registry of defaults.
 * Equality is identity, as graph elements that extend it live in hash sets.
 */
public class AttrTable implements IAttrTable
{
	private static final String NAME = "AttrTable";
	
	private final Map attrValues = new LinkedHashMap();
	private final IAttrTable attrParent;
	private final IAttrRegistry attrRegistry;
	
	public AttrTable() {
		this(null, null);
	}
	
	public AttrTable(final IAttrRegistry registry) {
		this(null, registry);
	}
	
	public AttrTable(final IAttrTable parent) {
		this(parent, null);
	}
	
	public AttrTable(final IAttrTable parent, final IAttrRegistry registry) {
		attrParent = parent;
		attrRegistry = registry;
	}
	
	public Object getAttrNoDefault(final String name) {
		Object ret = attrValues.get(name);
		return (ret == null && attrParent != null) ? attrParent.getAttrNoDefault(name) : ret;
	}
	
	public Attr getAttrDef(final String name) {
		Attr ret = (attrRegistry == null) ? null : attrRegistry.getAttrDef(name);
		return (ret == null && attrParent != null) ? attrParent.getAttrDef(name) : ret;
	}
	
	public Object getAttr(final String name) {
		Object ret = getAttrNoDefault(name);
		if (ret == null) {
			Attr def = getAttrDef(name);
			if (def != null) ret = def.getDefaultValue();
		}
		return ret;
	}
	
	public String getAttrString(final String name) {
		Object ret = getAttr(name);
		return (ret == null) ? null : ret.toString();
	}
	
	public String getAttrAsString(final String name) {
		Object value = getAttr(name);
		if (value == null) return null;
		Attr def = getAttrDef(name);
		IAttrFactory factory = (def == null) ? null : def.getFactory();
		return (factory != null && factory.isValid(value)) ? factory.toString(value) : value.toString();
	}
	
	public int getAttrInt(final String name) {
		return (int) toDouble(getAttr(name), 0);
	}
	
	public int getAttrInt(final String name, final int def) {
		return (int) toDouble(getAttrNoDefault(name), def);
	}
	
	public double getAttrDouble(final String name) {
		return toDouble(getAttr(name), 0);
	}
	
	public double getAttrDouble(final String name, final double def) {
		return toDouble(getAttrNoDefault(name), def);
	}
	
	/**
	 * @return The Boolean value, or a String read as BooleanAttrFactory reads it; false for no value.
	 */
	public boolean getAttrBool(final String name) {
		Object value = getAttr(name);
		if (value instanceof String) value = BooleanAttrFactory.getDefault().createObject((String) value);
		return value instanceof Boolean && ((Boolean) value).booleanValue();
	}
	
	/**
	 * Store the value in this table; a null value removes it.
	 */
	public Object setAttr(final String name, final Object value) {
		return (value == null) ? attrValues.remove(name) : attrValues.put(name, value);
	}
	
	/**
	 * Store what the attribute's factory makes of the text; with no factory the text itself. A
	 * text that the factory rejects removes the value.
	 */
	public Object setAttrFromString(final String name, final String text) {
		Attr def = getAttrDef(name);
		Object value = (def == null || def.getFactory() == null) ? text : def.getFactory().createObject(text);
		setAttr(name, value);
		return value;
	}
	
	public boolean hasAttr(final String name) {
		return attrValues.containsKey(name);
	}
	
	public Object removeAttr(final String name) {
		return attrValues.remove(name);
	}
	
	public Set attrKeySet() {
		return new LinkedHashSet(attrValues.keySet());
	}
	
	/**
	 * A Number as it is, a String parsed; def for no value or a String that is no number.
	 */
	private static double toDouble(final Object value, final double def) {
		if (value instanceof Number) return ((Number) value).doubleValue();
		if (value instanceof String) {
			try {
				return Double.parseDouble(((String) value).trim());
			} catch (NumberFormatException e) {
			}
		}
		return def;
	}
}

package sf.blacksun.util.attr;

import java.util.Set;

/**
 * A table of named attribute values, with a parent table and a registry of defaults.
 *
 * The one-argument getters resolve the local value, then the parent chain, then the registry
 * default. The getters with a default argument resolve the local value, then the parent chain,
 * then the given default; they don't use the registry defaults.
 */
public interface IAttrTable
{
	Object getAttr(String name);
	String getAttrString(String name);
	/** @return The value as text through its factory, null for no value. */
	String getAttrAsString(String name);
	int getAttrInt(String name);
	int getAttrInt(String name, int def);
	double getAttrDouble(String name);
	double getAttrDouble(String name, double def);
	boolean getAttrBool(String name);
	
	/** @return The value set in this table or in its parent chain, without registry defaults. */
	Object getAttrNoDefault(String name);
	/** @return The definition of the attribute in this table's registry or its parent chain. */
	Attr getAttrDef(String name);
	
	Object setAttr(String name, Object value);
	/** @return The value the attribute's factory made of the text; the text for an unknown name. */
	Object setAttrFromString(String name, String text);
	/** @return Whether the attribute is set in this table itself. */
	boolean hasAttr(String name);
	Object removeAttr(String name);
	/** @return A new set of the names set in this table itself. */
	Set attrKeySet();
}

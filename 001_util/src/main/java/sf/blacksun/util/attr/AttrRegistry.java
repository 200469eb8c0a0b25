package sf.blacksun.util.attr;

import java.util.HashMap;
import java.util.Map;

/**
 * A registry of attribute definitions, each an Attr with its name, factory and default value.
 */
public class AttrRegistry implements IAttrRegistry
{
	private static final String NAME = "AttrRegistry";
	
	private final Map attrDefs = new HashMap();
	
	public AttrRegistry() {
	}
	
	public Attr getAttrDef(final String name) {
		return (Attr) attrDefs.get(name);
	}
	
	/** Register an attribute without a default value. */
	public void set(final String name, final IAttrFactory factory) {
		set(name, factory, null);
	}
	
	public void set(final String name, final IAttrFactory factory, final Object def) {
		attrDefs.put(name, new Attr(name, factory, def));
	}
	
	public void set(final String name, final int def) {
		attrDefs.put(name, new Attr(name, def));
	}
	
	public void set(final String name, final double def) {
		attrDefs.put(name, new Attr(name, def));
	}
	
	public void set(final String name, final boolean def) {
		attrDefs.put(name, new Attr(name, def));
	}
}

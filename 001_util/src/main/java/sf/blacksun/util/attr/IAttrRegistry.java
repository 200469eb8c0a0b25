package sf.blacksun.util.attr;

/**
 * The attribute definitions (factory and default value) of a kind of attribute table.
 */
public interface IAttrRegistry
{
	/**
	 * @return The definition of the named attribute, null if it is not registered.
	 */
	Attr getAttrDef(String name);
}

/*
 * Contract for a registry that maps each name to a set of op strings. It has single, array and
 * collection forms for adding, removing and querying ops, plus listing and clearing.
 */
package sf.blacksun.util.attr;

import java.util.Collection;
import java.util.Set;

public interface IRegistry
{
	boolean register(final String name, final String op);
	boolean register(final String name, final String[] ops);
	boolean register(final String name, final Collection ops);
	boolean unregister(final String name, final String op);
	boolean unregister(final String name, final String[] ops);
	boolean unregister(final String name, final Collection ops);
	
	boolean isRegistered(final String name, final String op);
	boolean isRegistered(final String name, final Collection ops);
	
	Set registeredTypes();
	Set registeredNames(final String type_name);
	
	void clearRegistry();
}

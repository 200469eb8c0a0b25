/*
 * Keeps a map from each name to a HashSet of op strings. Register and unregister look up the
 * name's set, creating an empty one on first use, then add or remove ops. The bulk forms process
 * every op and return true only if each single add or remove changed the set. Queries read the
 * same map without creating entries. registeredTypes and registeredNames hand out the live key set
 * and the stored sets.
 */
package sf.blacksun.util.attr;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Registry implements IRegistry
{
	Map registry = new HashMap();
	
	public Registry() {
	}
	
	/**
	 * Seeds the registry with one name holding every op of the collection; duplicate ops collapse
	 * in the set.
	 */
	public Registry(final String type_name, final Collection ops) {
		Set type = new HashSet();
		registry.put(type_name, type);
		Iterator i = ops.iterator();
		while (i.hasNext()) {
			type.add(i.next());
		}
	}
	
	public boolean register(final String name, final String op) {
		Set type = (Set) registry.get(name);
		if (type == null) {
			registry.put(name, (type = new HashSet()));
		}
		return type.add(op);
	}
	
	public boolean register(final String name, final String[] ops) {
		boolean ret = true;
		Set type = (Set) registry.get(name);
		if (type == null) {
			registry.put(name, (type = new HashSet()));
		}
		for (int i = 0; i < ops.length; i++) {
			if (!type.add(ops[i])) ret = false;
		}
		return ret;
	}
	
	public boolean register(final String name, final Collection ops) {
		boolean ret = true;
		Set type = (Set) registry.get(name);
		if (type == null) {
			registry.put(name, (type = new HashSet()));
		}
		Iterator i = ops.iterator();
		while (i.hasNext()) {
			if (!type.add(i.next())) ret = false;
		}
		return ret;
	}
	
	public boolean unregister(final String name, final String op) {
		Set type = (Set) registry.get(name);
		// Unregistering from an unknown name still creates an empty set, so that name then shows
		// up in registeredTypes.
		if (type == null) {
			registry.put(name, (type = new HashSet()));
		}
		return type.remove(op);
	}
	
	public boolean unregister(final String name, final String[] ops) {
		boolean ret = true;
		Set type = (Set) registry.get(name);
		if (type == null) {
			registry.put(name, (type = new HashSet()));
		}
		for (int i = 0; i < ops.length; i++) {
			if (!type.remove(ops[i])) ret = false;
		}
		return ret;
	}
	
	public boolean unregister(final String name, final Collection ops) {
		boolean ret = true;
		Set type = (Set) registry.get(name);
		if (type == null) {
			registry.put(name, (type = new HashSet()));
		}
		Iterator i = ops.iterator();
		while (i.hasNext()) {
			if (!type.remove(i.next())) ret = false;
		}
		return ret;
	}
	
	public boolean isRegistered(final String name, final String op) {
		Set type = (Set) registry.get(name);
		if (type == null) return false;
		return type.contains(op);
	}
	
	public boolean isRegistered(final String name, final Collection ops) {
		Set type = (Set) registry.get(name);
		if (type == null) return false;
		// An empty collection yields true for any name already present.
		return type.containsAll(ops);
	}
	
	public Set registeredTypes() {
		return registry.keySet();
	}
	
	public Set registeredNames(String type_name) {
		// Returns null for a name that was never registered.
		return (Set) registry.get(type_name);
	}
	
	public void clearRegistry() {
		registry.clear();
	}
}

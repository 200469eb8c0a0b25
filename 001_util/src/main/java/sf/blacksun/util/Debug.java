/*
 * Keeps a static registry of named boolean debug modes in two maps. theModes maps each known mode
 * name to ENABLE or DISABLE, and theDefaults maps wildcard patterns to the value last set for
 * them. A name containing '*' becomes a regex that updates the matching modes already registered,
 * and is stored so add() applies it to modes registered later. The five built-in modes start
 * disabled when the class loads and after clear(); while "debug" is off, isEnabled is false for
 * every mode.
 */
package sf.blacksun.util;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import sf.blacksun.util.text.RegexUtil;

/**
* This is a simple Debug mode switch class.
*/

public class Debug
{
	/**
	 * Every read goes through booleanValue(), so these objects are never compared by identity.
	 */
	private static final Boolean ENABLE = new Boolean(true);
	private static final Boolean DISABLE = new Boolean(false);

	private static Map theModes = null;
	private static Map theDefaults = null;

	static
	{
		init();
	}



	// ===========================================================================
	// = enable/disable =
	// ===========================================================================

	public static void clear()
	{
		// Drops every registered mode and every stored pattern, then puts back the five built-in
		// modes, all disabled.
		init();
	}

	public static void enable(List l)
	{
		if(theModes == null) init();
		if(l == null) return;

		for(int i = 0; i < l.size(); i++)
		{
			String mode = (String)l.get(i);

			if(mode.indexOf('*') != -1)
			{
				// Each '*' becomes ".*", and other characters keep their regex meaning: "io*"
				// becomes "io.*", which matches "io" and "iostream".
				String pattern = RegexUtil.subst("s/\\*/.*/g", mode);
				theDefaults.put(pattern, ENABLE);

				// Loops over a sorted copy of the keys, so the updates to theModes do not touch
				// the live key view.
				for(String key: new TreeSet<String>(theModes.keySet()))
				{
					// The whole name must match, as in add().
					if(RegexUtil.match("/^" + pattern + "$/", key))
					{
						theModes.put(key, ENABLE);
						Msg.debug("Debug.enable(): matched: pattern=" + pattern + ", key=" + key);
					}
				}
			}
			else
			{
				theModes.put(mode, ENABLE);
				Msg.debug("Debug.enable(): mode=" + mode);
			}
		}
	}

	public static void enable(String param)
	{
		if(theModes == null) init();
		if(param == null) return;

		// A comma-separated list such as "debug,trace" enables each name in turn.
		enable(RegexUtil.split("/,/", param));
	}

	public static void disable(List l)
	{
		if(theModes == null) init();
		if(l == null) return;

		for(int i = 0; i < l.size(); i++)
		{
			String mode = (String)l.get(i);

			if(mode.indexOf('*') != -1)
			{
				String pattern = RegexUtil.subst("s/\\*/.*/g", mode);
				theDefaults.put(pattern, DISABLE);

				for(String key: new TreeSet<String>(theModes.keySet()))
				{
					if(RegexUtil.match("/^" + pattern + "$/", key))
					{
						Msg.debug("Debug.disable(): matched: pattern=" + pattern + ", key=" + key);
						theModes.put(key, DISABLE);
					}
				}
			}
			else
			{
				theModes.put(mode, DISABLE);
				Msg.debug("Debug.disable(): mode=" + mode);
			}
		}
	}

	public static void disable(String param)
	{
		if(theModes == null) init();
		if(param == null) return;

		disable(RegexUtil.split("/,/", param));
	}

	public static void add(String mode)
	{
		if(theModes == null) init();
		// An already registered mode is left as it is, so an explicit enable or disable made
		// earlier wins over the patterns.
		if(theModes.get(mode) != null) return;

		theModes.put(mode, DISABLE);

		// Patterns are applied in sorted order, so if several of them match, the last one in that
		// order decides the value.
		for(String pattern: new TreeSet<String>(theDefaults.keySet()))
		{
			Boolean v = (Boolean)theDefaults.get(pattern);

			if(RegexUtil.match("/^" + pattern + "$/", mode))
			{
				theModes.put(mode, v);
			}
		}

		Msg.debug("Debug.add(): mode=" + mode + ", value=" + theModes.get(mode).toString());
	}

	public static void add(String mode, boolean b)
	{
		if(theModes == null) init();
		// Overwrites any existing value and ignores the stored patterns.
		theModes.put(mode, (b ? ENABLE : DISABLE));
	}

	public static List getModes()
	{
		// Returns a sorted snapshot of the mode names; later changes do not show in it.
		return new Vector<String>(new TreeSet(theModes.keySet()));
	}

	public static List getEnables()
	{
		List l = Msg.newListInstance();

		for(Object key: new TreeSet<Object>(theModes.keySet()))
		{
			if(((Boolean)theModes.get(key)).booleanValue())
			{
				l.add(key);
			}
		}

		return l;
	}

	public static List getDisables()
	{
		List l = Msg.newListInstance();

		for(Object key: new TreeSet<Object>(theModes.keySet()))
		{
			if(((Boolean)theModes.get(key)).booleanValue() == false)
			{
				l.add(key);
			}
		}

		return l;
	}

	public static boolean isEnabled(String mode)
	{
		// Every query is gated by "debug", and a mode that was never registered reads as false.
		if(!isDebug()) return false;

		Object result = theModes.get(mode);
		return (result != null && ((Boolean)result).booleanValue());
	}

	public static boolean isOn()
	{
		return ((Boolean)(theModes.get("debug"))).booleanValue();
	}

	public static boolean isDebug()
	{
		return ((Boolean)(theModes.get("debug"))).booleanValue();
	}

	public static boolean isTrace()
	{
		// These lookups rely on init() having stored their key; clear() stores it again.
		return ((Boolean)(theModes.get("trace"))).booleanValue();
	}

	public static boolean isTest()
	{
		return ((Boolean)(theModes.get("test"))).booleanValue();
	}

	public static boolean isVerbose()
	{
		return ((Boolean)(theModes.get("verbose"))).booleanValue();
	}

	public static boolean isCheck()
	{
		return ((Boolean)(theModes.get("check"))).booleanValue();
	}



	// ===========================================================================
	// = aliases =
	// ===========================================================================

	public static void set(String param) {enable(param);} 
	public static void reset(String param) {disable(param);}
	public static boolean get(String mode) {return isEnabled(mode);}

	public static boolean on() {return isDebug();}
	public static boolean debug() {return isDebug();}
	public static boolean trace() {return isTrace();}
	public static boolean test() {return isTest();}
	public static boolean verbose() {return isVerbose();}
	public static boolean check() {return isCheck();}



	// ===========================================================================
	// = initialization =
	// ===========================================================================

	private static void init()
	{
		theModes = Msg.newMapInstance();
		theDefaults = Msg.newMapInstance();

		// notice these are all disabled initially
		theModes.put("debug", DISABLE);
		theModes.put("trace", DISABLE);
		theModes.put("test", DISABLE);
		theModes.put("verbose", DISABLE);
		theModes.put("check", DISABLE);
	}
}

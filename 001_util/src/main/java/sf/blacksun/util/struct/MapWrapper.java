package sf.blacksun.util.struct;

import java.util.Map;

import sf.blacksun.util.Msg;

/** Wrapper for retrieving Map elements
 * using getter methods.
 * If the value is a String it parses that
 * String for a value to return.
 * If the value is null a default value is returned,
 * otherwise it tries to parse the String for an
 * equivalent value (int, double) to return.
 * This allows the same Java String to be parsed
 * for either the contained value or the string
 * type for that value.
 * If neither case applies, a default value is
 * returned and an error message is logged.
 */
public class MapWrapper
{
    /**
     * Holds the given map itself, so later changes to it show through the getters.
     */
    private Map _map = null;

    public MapWrapper( Map map )
    {
        _map = map;
    }

	/** Return map value. */
	public Object get( String key )
	{
		return _map.get( key );
	}

	/** Return map String value. */
	public String getText( String key )
	{
		Object o = _map.get( key );
		if( o != null )
			return o.toString();
		else
			return null;
	}

	/** Return map value as an boolean if its an object or parse the string. */
	public boolean getBoolean( String key, boolean defaultValue )
	{
		Object o = _map.get( key );
		if( o == null )
			return defaultValue;
		else {
			if( o instanceof String ) {
				boolean a = defaultValue;
				try {
					// Boolean.valueOf does not throw: anything but "true" in any case gives false,
					// so a bad value yields false rather than the default.
					a = Boolean.valueOf((String)o).booleanValue();
				} catch( NumberFormatException ex ) {
				} catch( Exception ex ) {
                    Msg.err("MapWrapper.getBoolean(): "+key+": "+(String)o,ex);
                }
				return a;
			} else {
				Msg.err("MapWrapper.getBoolean(): "+key+": "+o.toString());
				return defaultValue;
			}
		}
	}

	/** Return map String as an int or default. */
	public int getInt( String key, int defaultValue )
	{
		Object o = _map.get( key );
		if( o == null )
			return defaultValue;
		else {
			if( o instanceof String ) {
				int a = defaultValue;
				try {
					// A malformed number is caught silently and gives the default; only other
					// exceptions are logged. Surrounding spaces also make parsing fail.
					a = Integer.parseInt((String)o);
				} catch( NumberFormatException ex ) {
				} catch( Exception ex ) {
                    Msg.err("MapWrapper.getInt(): "+key+": "+(String)o,ex);
                }
				return a;
			} else {
				// Values that are not Strings, even an Integer, are not converted; they are logged
				// and the default returned.
				Msg.err("MapWrapper.getInt(): "+key+": "+o.toString());
				return defaultValue;
			}
		}
	}

	/** Return map String as an long or default. */
	public long getLong( String key, long defaultValue )
	{
		Object o = _map.get( key );
		if( o == null )
			return defaultValue;
		else {
			if( o instanceof String ) {
				long a = defaultValue;
				try {
					a = Long.parseLong((String)o);
				} catch( NumberFormatException ex ) {
				} catch( Exception ex ) {
                    Msg.err("MapWrapper.getLong(): "+key+": "+(String)o,ex);
                }
				return a;
			} else {
				Msg.err("MapWrapper.getLong(): "+key+": "+o.toString());
				return defaultValue;
			}
		}
	}

	/** Return map String as a float or default. */
	public float getFloat( String key, float defaultValue )
	{
		Object o = _map.get( key );
		if( o == null )
			return defaultValue;
		else {
			if( o instanceof String ) {
				float a = defaultValue;
				try {
					// Float.parseFloat trims whitespace and accepts forms such as "1e3" and "NaN".
					a = Float.parseFloat((String)o);
				} catch( NumberFormatException ex ) {
				} catch( Exception ex ) {
                    Msg.err("MapWrapper.getFloat(): "+key+": "+(String)o,ex);
                }
				return a;
			} else {
				Msg.err("MapWrapper.getFloat(): "+key+": "+o.toString());
				return defaultValue;
			}
		}
	}

	/** Return map as an double or default. */
	public double getDouble( String key, double defaultValue )
	{
		Object o = _map.get( key );
		if( o == null )
			return defaultValue;
		else {
			if( o instanceof String ) {
				double a = defaultValue;
				try {
					a = Double.parseDouble((String)o);
				} catch( NumberFormatException ex ) {
				} catch( Exception ex ) {
					Msg.err("MapWrapper.getDouble(): "+key+": "+(String)o,ex);
				}
				return a;
			} else {
				Msg.err("MapWrapper.getDouble(): "+key+": "+o.toString());
				return defaultValue;
			}
		}
	}

	/** Return value for key as hex number or default. */
	public int getHex( String key, int defaultValue )
	{
		int result = defaultValue;
		// A value that is not a String throws ClassCastException here, unlike the other getters.
		String s = (String)_map.get(key);
		if( s == null )
			return defaultValue;
		// A second character of x or X drops the first two characters, so "0x1F" and "0X1F" both
		// read as 31.
		if( s.length() > 1 && ( s.charAt(1)=='x' || s.charAt(1)=='X' ) )
			s = s.substring( 2 );
		try {
			// A value above 7FFFFFFF, such as "FFFFFFFF", fails to parse and gives the default
			// with a warning rather than wrapping to -1.
			result = Integer.parseInt( s,  16 );
		} catch( Exception ex ) {
			Msg.warn("MapWrapper.getHex(): Error parsing: "+key+": "+s);

		}
		return result;
	}

} // MapWrapper

package sf.blacksun.util.attr;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import sf.blacksun.util.Sprint;

/**
 * Attribute factory that creates Color objects
 */
public class ColorFactory implements IAttrFactory {
    //-------------------------------------------------------------
    // Tracing and debugging constants
    //-------------------------------------------------------------
    private static final String NAME  = "ColorFactory";
    private static final boolean DEBUG = false;

    //-------------------------------------------------------------
    // Class members
    //-------------------------------------------------------------
    private static ColorFactory instance = null;

    /**
     * Keyed by the exact input string, so "0xff0000" and "0xFF0000" get separate entries. Only
     * colors that were actually built are stored.
     */
    private Map cache = new HashMap();

    static Class colorClass;

    //-------------------------------------------------------------
    // Static methods to get the class instance
    // and to create a value directly
    //-------------------------------------------------------------
    
    /**
     * Get the common instance of this class.
     * @return  The common instance
     */
    public static ColorFactory getDefault() {
        // Created lazily on first use; create() does the same, so either entry point works first.
        if(instance == null) {
            instance = new ColorFactory();
        }
        return instance;
    }

    /**
     * Directly create a Color object
     * @param   str          Input string
     * @return  Color object or null
     */
    public static Color create(String str) {
        if(instance == null) {
            instance = new ColorFactory();
        }
        return (Color)instance.createObject(str);
    }
    
    //-------------------------------------------------------------
    // Constructor and other methods
    //-------------------------------------------------------------
    
    /**
     * Private constructor, use static method getDefault() instead
     */
    private ColorFactory() {
    }

    public Object createObject(String str) {
        // Empty, "none" and "null" all mean no color. They return null before the cache is
        // consulted and are never stored.
        if ((str == null) ||
            (str.length() == 0) || 
            (str.equals("none")) ||
            (str.equals("null"))) {
            return null;
        }
        
        Color color = (Color)cache.get(str);
        if(color != null) {
            return color;
        }

        int rgb;
        // A leading letter selects name lookup. Anything else goes to Integer.decode, which
        // accepts "0x", "#", decimal and leading-zero octal, e.g. "0xFF8000" gives 16744448. A
        // malformed number throws NumberFormatException out of this method.
        if(Character.isLetter(str.charAt(0))) {
            // Color by name
            rgb = RGBTable.getRGB(str);
        }
        else {
            // Color as representation of number (hex, 0xAABBCC format)
            rgb = Integer.decode(str).intValue();
        }

        // Create color and remember it
        if(rgb >= 0) {
            // Color(int) ignores bits 24 to 31 and makes the color opaque, so "0x1FF0000" gives
            // the same color as "0xFF0000". Any negative value leaves color null and uncached.
            color = new Color(rgb);
            cache.put(str, color);
        }
        return color;
    }



    /**
     * Determine whether the data object is a valid for use with the Color. A data
     * is only valid if it is null or an instance of Color.
     * @param   attr         Data object
     * @return  true if the data is valid
     */
    public boolean isValid(Object attr) {
        return attr == null || attr instanceof Color;
    }


    /**
     * Get the class of the data object for this instance
     * @return  java.awt.Color
     */
    public Class getObjectClass() {
        // The class is looked up by name once and kept in the static field.
        return (colorClass == null)? 
                   (colorClass = loadClass("java.awt.Color")):
                   colorClass;
    }
    
    /**
     * Return string representation of the color. If the color
     * is one of the "known" color names, that name is returned.
     * else its 0xRRGGBB representation is returned
     * @param   attr         Color object
     * @return  String representation 
     */
    public String toString(Object attr) {
        String str = null;
        Color color = (Color)attr;
        // No color is written as "none", which createObject reads back as null.
        if(color == null) {
            return "none";
        }
        
        // getRGB() carries alpha in the top byte; masking to 24 bits makes the lookup match names
        // by RGB only.
        str = RGBTable.getName(color.getRGB() & 0xffffff);
        if(str == null) {
            // Produces two hex digits per channel, e.g. 255,128,0 gives "0xff8000", which
            // createObject decodes back to the same color.
            str = 
               Sprint.f("0x%02x%02x%02x").
               a(color.getRed()).
               a(color.getGreen()).
               a(color.getBlue()).
               end();
        }
        return str;
    }
        
    public String toString() {
        return NAME;
    }
    
    public Object promptUser(String title) {
        return null;
    }

    static Class loadClass(String cl) {
        try {
            return Class.forName(cl);
        }
        catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}

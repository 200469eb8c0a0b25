package sf.blacksun.util.attr;

import sf.blacksun.util.Msg;

/**
 * Double implementation of the IAttrFactory interface
 */
public class DoubleAttrFactory implements IAttrFactory {
    //-------------------------------------------------------------
    // Tracing and debugging constants
    //-------------------------------------------------------------
    private static final String NAME  = "DoubleAttrFactory";
    
    //-------------------------------------------------------------
    // Class members
    //-------------------------------------------------------------
    private static DoubleAttrFactory instance = null;
    static Class doubleClass;
    
    //-------------------------------------------------------------
    // Static methods to get the class instance
    // and to create a value directly
    //-------------------------------------------------------------
    
    /**
     * Get the common instance of this class.
     * @return  The common instance
     */
    public static DoubleAttrFactory getDefault() {
        if(instance == null) {
            instance = new DoubleAttrFactory();
        }
        return instance;
    }

    /**
     * Directly create a double value
     * @param   str          Input string
     * @return  double value
     */
    public static double create(String str) {
        if(instance == null) {
            instance = new DoubleAttrFactory();
        }
        // When the input is invalid, createObject reports it and returns null, so unboxing then
        // throws NullPointerException.
        return ((Double)instance.createObject(str)).doubleValue();
    }
    
    //-------------------------------------------------------------
    // Constructor and other methods
    //-------------------------------------------------------------
    
    /**
     * Private constructor, use static method getDefault() instead
     */
    private DoubleAttrFactory() {
    }

    /**
     * Create double data value from a string.
     * @param   str    Input string
     * @return  Double object or null if the input was invalid
     */
    public Object createObject(String str) {
        Double val = null;
        try {
            // Parses like Double.valueOf, so surrounding whitespace, "NaN", "Infinity", "1e3" and
            // "2.5d" are accepted. A null str throws inside the try and is caught.
            val = new Double(str);
        }
        catch(Exception ex) {
            // Failures are reported and turned into a null result instead of propagating.
            Msg.err("DoubleAttrFactory.createObject(): invalid input string: "+str);
        }
        return val;
     }

    /**
     * Determine whether the data object is a valid for use with the Double. A data
     * is only valid if it is null or an instance of Double.
     * @param   attr    Data object
     * @return  True if the data object is valid.
     */
    public boolean isValid(Object attr) {
        // Only a Double passes; a Float or Integer holding the same number is rejected.
        return attr == null || attr instanceof Double;
    }

    /**
     * Get the class of the data object for this instance
     * @return  java.lang.Double
     */
    public Class getObjectClass() {
        return (doubleClass == null)? 
                   (doubleClass = loadClass("java.lang.Double")):
                   doubleClass;
     }

    /**
     * Return string representation of the double
     * @param   attr    double data object
     * @return  String representation of the double
     */
    public String toString(Object attr) {
       if (attr == null) {
           // Null prints as "0.0", but parsing that text gives 0.0, not null, so null does not
           // survive a round trip.
           return "0.0";
       }
       // Large or small values print in exponent form such as "1.0E10", which createObject parses
       // back.
       return ((Double)attr).toString();
    }

    /**
     * Return string with the factory name.
     * @return String with the factory name
     */
    public String toString() {
        return NAME;
    }
    
    /**
     * Prompting is not supported by this factory.
     * @param title   Dialog window title
     * @return  Always null
     */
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

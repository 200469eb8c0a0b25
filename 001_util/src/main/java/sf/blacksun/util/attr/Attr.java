package sf.blacksun.util.attr;

/**
 * Holds the name and default value for an attribute 
 */
public class Attr {
    /** Name of the attribute */
    protected String name;
    /** Factory to create object of this attribute */
    protected IAttrFactory factory;
	/** Default value of the attribute (may be null) */
	protected Object def;

	/**
	 * Create new Attr object
	 * @param name  Name of the attribute
	 * @param factory  Factory to create objects for this attribute
	 * @param def       Default value of this attribute or
	 *                  null if there is no default.
	 */
    public Attr(String name, IAttrFactory factory, Object def) {
        // Stored as given, with no check that def matches the kind of object the factory makes;
        // def may be null.
        this.name    = name;
        this.factory = factory;
        this.def     = def;
    }

    /**
     * Construct an attribute of the string type with the specified default.
     * If def==null, there is no default value.
     */
    public Attr(String name, String def) {
        this.name    = name;
        // A null def is kept as is, so getDefaultValue() returns null, meaning no default.
        this.factory = StringAttrFactory.getDefault();
        this.def     = def;
    }

    /** Construct a boolean attribute with the specified default */
    public Attr(String name, boolean def) {
        this.name    = name;
        this.factory = BooleanAttrFactory.getDefault();
        // Primitive defaults are boxed, so these constructors never leave def null.
        this.def     = new Boolean(def);
    }

    /** 
     * Construct an int attribute with the specified default.
     */
    public Attr(String name, int def) {
        this.name = name;
        this.factory = IntAttrFactory.getDefault();
        this.def = new Integer(def);
    }

    /** 
     * Construct an long attribute with the specified default.
     */
    public Attr(String name, long def) {
        this.name = name;
        this.factory = LongAttrFactory.getDefault();
        // Overloads are chosen by literal type: new Attr("n", 5L) lands here, while 5 picks the
        // int constructor.
        this.def = new Long(def);
    }

    /** 
     * Construct an float attribute with the specified default.
     */
    public Attr(String name, float def) {
        this.name = name;
        this.factory = FloatAttrFactory.getDefault();
        // 1.5f selects this float constructor; a plain 1.5 selects the double one.
        this.def = new Float(def);
    }

    /** 
     * Construct an double attribute with the specified default.
     */
    public Attr(String name, double def) {
        this.name = name;
        this.factory = DoubleAttrFactory.getDefault();
        this.def = new Double(def);
    }

    /**
     * Get the name of this attribute
     * @return Name
     */
    public String getName() {
        return name;
    }
    
    /**
     * Get factory that creates objects of this attribute
     * @return Factory
     */
    public IAttrFactory getFactory() {
        return factory;
    }
    
    /**
     * Get default value of this attribute
     * @return default value
     */
    public Object getDefaultValue() {
        return def;
    }
}

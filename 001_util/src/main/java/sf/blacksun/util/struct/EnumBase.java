package sf.blacksun.util.struct;

/**
 * This class provides semi-final constants and enumeration base.
 * In case of constants it will be throw an exception when the object ist
 * readonly. Readonly must be declared after value assignment at contructor.
 * In case of enumeration there should be a list of
 * instatiable enumerations:
 * <pre>
 * public class Compact extends EnumBase
 * {
 *	public static final Compact AUTO_FLAT = new Compact(0);
 *	public static final Compact AUTO_DENSE = new Compact(1);
 *	public Compact(int value) { super(value); }
 * };
 * </pre>
 * where values must be distinct and for the use the caller must use objects
 * (instances) and not the values.
 */
public class EnumBase
{
	/** internal counter incremented implicitly at constructor call */ 
	protected static int fCounter = 0;

	/** name of this enum entry */
	private String fName;

	/** enumeration can be readonly (i.e. there are only const values) */
	private boolean isReadonly;

	/** value of this enum entry */
	private int fValue;

	/**
	 * Constructs enum base instance. Values of
	 * simple enumerations will be assigned implicitly.
	 */ 
	public EnumBase()
	{
		// fCounter is static and therefore shared by every subclass. Each instance takes the
		// current value and then advances it.
		fValue = fCounter++;
		fName = "#" + fValue;
	}

	/**
	 * Constructs enum base instance. Values of
	 * simple enumerations will be assigned implicitly.
	 * It allows to set the counter start to a specified value.
	 */ 
	public EnumBase(int newCounter)
	{
		// This resets the shared counter for all later instances. For example, new X(5) gets 5,
		// and a following no-argument instance gets 6, even if that instance is of another
		// subclass.
		fCounter = newCounter;
		fValue = fCounter++;
		fName = "#" + fValue;
	}

	/**
	 * Constructs enum base instance. Values of simple enumerations
	 * will be assigned implicitly. It allows to set the
	 * counter start to a specified value.
	 * It starts the counter with newCounter.
	 * It sets isReadonly = newReadonly
	 * @param newCounter start counter value.
	 * @param newReadonly value for isReadonly
	 */ 
	public EnumBase(int newCounter, boolean newReadonly)
	{
		this(newCounter);
		// The readonly flag is set only after the value has been assigned, so the constructor
		// chain itself is never blocked.
		isReadonly = newReadonly;
	}

	/**
	 * Constructs an enumeration object for simple text constants.
	 * Values of simple enumerations will be assigned implicitly.
	 */ 
	public EnumBase(String name)
	{
		fValue = fCounter++;
		fName = name;
	}

	/**
	 * Constructs an enumeration object for simple text constants.
	 * Values of simple enumerations will be assigned implicitly.
	 * It allows to set the counter start to
	 * a specified value.
	 * It starts the counter with newCounter.
	 * @param newCounter start counter value.
	 */ 
	public EnumBase(int newCounter, String name)
	{
		// This resets the shared counter just like EnumBase(int). Values stay distinct only if the
		// start values given do not overlap.
		fCounter = newCounter;
		fValue = fCounter++;
		fName = name;
	}

	/**
	 * Constructs an enumeration object for simple text constants.
	 * Values of simple enumerations will be assigned implicitly.
	 * It allows to set the counter start to a specified value.
	 * It starts the counter with newCounter.
	 * It sets isReadonly = newReadonly
	 * @param newCounter start counter value.
	 * @param name name of this enum entry.
	 * @param newReadonly value for isReadonly
	 */ 
	public EnumBase(int newCounter, String name, boolean newReadonly)
	{
		this(newCounter, name);
		isReadonly = newReadonly;
	}

	/**
	 * Gets an integer value of this enum entry.
	 */
	public int intValue()
	{
		return fValue;
	}

	/**
	 * Gets textual representation of this enum entry.
	 */
	public String toString()
	{
		return fName;
	}

	/**
	 * Set value of this enum entry
	 * (only allowed if !isReadonly).
	 */
	protected void setValue(int value)
	{
		if ( isReadonly)
		{
			// Only instances created with newReadonly=true reject changes. Every other instance
			// accepts any value.
			throw new AssertionError("Enum is readonly: "+toString());
		}
		// fName is not updated, so a default name such as "#3" keeps the original number.
		fValue = value;
	}
	
	/**
	 * Return hashCode of this entry.
	 */
	public int hashCode()
	{
		// The hash is the int value. equals is not overridden, so equality stays identity-based.
		return fValue;
	}
}

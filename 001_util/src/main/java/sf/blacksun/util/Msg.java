package sf.blacksun.util;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sf.blacksun.util.struct.FloatList;
import sf.blacksun.util.struct.IntValueHashMap;
import sf.blacksun.util.text.RegexUtil;
import sf.blacksun.util.text.TextBuffer;
import sf.blacksun.util.text.TextUtil;

/**
   This class provides a set of user convenience functions for errors,
   argument parsing and similar.
*/

public final class Msg
{
    private static final String NAME = "Msg";
    
    /**
     * When true, the callFunc methods list every public method of the target class with its
     * parameter types on stderr before the lookup.
     */
    private static boolean DEBUG_CALLFUNC = false;
    
    /**
       Elapsed times (in seconds) below this value are treated as zero
       in the statistics output.
    */
    public static final float TIMER_RESOLUTION = 1.0E-3f;
    
    /**
       Flag constants for arg type declarations. Used by the getOpt()
       function.
    */
    private static final int NONE = 0;

    /** Flag constants for arg type declarations. */
    private static final int REQ = 1;

    /** Flag constants for arg type declarations. */
    private static final int OPT = 2;

    /** Flag constants for arg type declarations. */
    private static final int REQARRAY = 3;

    /** Flag constants for arg type declarations. */
    private static final int OPTARRAY = 4;
    
    /**
     * Each entry is {exit status as text, title}. exit() parses the first and prints the second.
     * 101 is also the status used by fatal().
     */
    private static Map standardErrors = new Hashtable();
    
    static {
	standardErrors.put( "usage", new String[] { "100", "" } );
	standardErrors.put( "openr", new String[] { "101", "Open file for read" } );
	standardErrors.put( "openw", new String[] { "102", "Open file for write" } );
	standardErrors.put( "read", new String[] { "103", "Reading file" } );
	standardErrors.put( "write", new String[] { "104", "Writing file" } );
    }
    
    /**
       Satisfy static singleton.
    */
    private Msg() {}
    
    /**
       Non-fatal assertion test.
    */
    public static boolean asserts( boolean condition ) {
	// Only reports. It returns the condition so it can guard the caller, e.g. if (!asserts(x))
	// return.
	if (condition == false) 
	    printStack( "ASSERTS:" );
	
	return condition;
    }
    
    /**
       Print debug message when debugging is on.
    */
    public static void debug( String msg )
    {
	if (Debug.on())
	    System.err.println("# DEBUG: " + msg );
    }
    
    /**
       Print debug message with stack when debugging is on.
    */
    public static void debugs( String msg )
    {
	if (Debug.on())
	    printStack( "# DEBUG: " + msg );
    }
    
    /**
       Print message when tracing is on.
    */
    public static void trace( String msg )
    {
	if (Debug.trace())
	    System.err.println("# TRACE: " + msg );
    }
    
    /**
       Print message when testing is on.
    */
    public static void test( String msg )
    {
	if (Debug.test())
	    System.err.println("# TEST: " + msg );
    }
    
    /**
       Print the message and continue.
    */
    public static void err( String msg )
    {
	// Prints a stack trace as well. warn prints only the message.
	printStack( "\n" + "# ERROR: " + msg );
    }
    
    /**
       Print exception
    */
    public static void err( Exception ex )
    {
	ex.printStackTrace();
    }
    
    /**
       Print the message and continue.
    */
    public static void warn( String msg )
    {
	System.err.println( "\n" + "# WARN: " + msg );
    }
    
    /**
       Print stack and continue.
    */
    public static void warns( String msg )
    {
	printStack( "\n" + "# WARN: " + msg );
    }
    
    
    /**
       Handle a non-fatal error.
    */
    public static void err( String msg, Exception ex )
    {
	System.err.println("\n# ERROR: " + msg );
	ex.printStackTrace();
    }
    
    /**
       Print usage message and terminate.
    */
    public static void usage( String msg )
    {
	System.err.println( msg );
	System.exit(100);
    }
    
    /**
     * Prints the stack before exiting with status 101. errExit does the same.
     */
    public static void fatal( String msg )
    {
	printStack( msg );
	System.exit(101);
    }
    
    
    /**
       Handle a fatal error.
    */
    public static void errExit( String msg )
    {
	fatal( msg );
    }
    
    
    /**
       Print long processing statistics with % seconds used.
       @param msg	Message string.
       @param countLines Number of processed lines.
       @param timer	Stopwatch.
       @see sf.blacksun.util.StopWatch
    */
    public static void printLineStat( String msg, int countLines, StopWatch timer )
    {
	float used = timer.elapsed();
	
	// The rate is left out below TIMER_RESOLUTION to avoid dividing by a near-zero time. For
	// example, 5000 lines in 2.5 sec adds "2000.00 (lines/sec)".
	System.err.println( 
		Sprint.f( " * %-32s: %10d (lines) in %8.2f (sec)" )
		.a( msg ).a( countLines ).a( used ).end()
	    + (used < TIMER_RESOLUTION 
	    ? ""
	    : Sprint.f("= %8.2f (lines/sec)", countLines / used ))
	    );
    }
    
    /**
       Print long processing statistics with % seconds used.
       @param msg	Message string.
       @param numUnits	Whatever units specified.
       @param unitsDivisor Value to divide (if elements are ints).
       @param units	Name of the units.
       @param timer	Stopwatch.
       @see sf.blacksun.util.StopWatch
    */
    public static void printLineStat( String msg, int numUnits, float unitsDivisor, String units
	, StopWatch timer )
    {
	float used = timer.elapsed();
	
	// numUnits is scaled first: 2048 units with divisor 1024 and units "KB" print 2.00 (KB). The
	// units text also becomes part of the format string.
	System.err.println( 
	    Sprint.f( " * %-32s: %8.2f (" + units + ") in %8.2f (sec)" )
		.a( msg ).a( (float)numUnits / unitsDivisor ).a( used ).end()
	    + (used < TIMER_RESOLUTION 
	    ? ""
	    : Sprint.f( "= %8.2f (" + units + "/sec)", (float)numUnits / unitsDivisor / used))
	    );
    }
    
    
    public static void out( String msg )
    {
	System.out.print( msg );
    }
    
    public static void outln( String msg )
    {
	System.out.println( msg );
    }
    
    public static void flush( String msg )
    {
	System.err.print( msg );
	System.err.flush();
    }
    
    public static void println( String msg )
    {
	System.err.println( msg );
    }
    
    /**
       Print the message followed by the array values.
    */
    public static void println( String msg, int[] array )
    {
	System.err.print( msg + Sprint.array("", "%7d ", array ) );
    }
    
    /**
       Print the stack trace with message (if non-null).
       @param msg <b>null</b> or message.
    */
    public static void printStack( String msg )
    {
	if (msg != null) System.err.println(msg);
	// The Throwable is made here, so the trace starts at printStack and shows its callers.
	new Throwable().printStackTrace(System.err);
    }
    
    /**
       Print processing statistics for large processing tasks like
       indexing thousands of files. The numUnits is intended for units like
       #lines or #bytes.
    */
    public static void printStat( long timeStart, int numUnits )
    {
	// timeStart is in milliseconds, as from Date.getTime(). 1500 ms prints 1.50.
	long ms = (new Date()).getTime() - timeStart;
	float used = (float)ms / 1000.0f;	// sec
	
	System.err.println( 
	    Sprint.f( "# Time used: = %8.2f", used )
	    + ((used < TIMER_RESOLUTION )
	    ? ""
	    : Sprint.f(", %8.2f (per sec.)", (float)numUnits / used))
	    );
    }
    
    /**
       Pre-defined errors: ["code","title"]
       <UL>
       <LI><b>100</b> General error: ("usage")
       <LI><b>101</b> Open file for read: ("openr", filename)
       <LI><b>102</b> Open file for write: ("openw", filename)
       <LI><b>103</b> Reading file: ("read", filename)
       <LI><b>104</b> Writing file: ("write", filename)
       </UL>
       Unknown codes exit with status 1.
       @param code code is error type (usage, fio - input, fio - output etc).
       @param errmsg possibly text or filename, or the usage message.
    */
    public static void exit( String code, String errmsg )
    {
	// "usage" is handled before the table lookup, so its empty title is never printed. It exits
	// with 100, like usage().
	if (code.equals("usage")) {
	    
	    System.err.println( errmsg );
	    System.exit(100);
	}
	
	String[] err = (String[]) standardErrors.get(code);
	
	
	// Codes missing from standardErrors print the raw code and exit with status 1.
	if (err == null) {
	    System.err.println("# ERROR: "
		+ code + ": " + errmsg
		);
	    System.exit(1);
	}
	
	// The table keeps the exit status as text. "openr" exits with 101 and prints "# ERROR: 101:
	// Open file for read: " followed by errmsg.
	int errCode = Integer.parseInt(err[0]);
	String errTitle = err[1];	// Usually title
	
	
	System.err.println("# ERROR: "
	    + errCode 
	    + ": "
	    + errTitle
	    + ": "
	    + errmsg
	    );
	
	System.exit(errCode);
    }
    
    
    //------------------------------------------------------------
    //
    //---------------------------FILE-----------------------------
    
    
    /**
       Find files recursively.
       
       * @param file		Starting directory (the top file)
       * @param filter   File filter.
       * @param filevec the target or null.
       * @return the filevec if given or a new instance if null.
    */
    public static List findFiles( File file, FileFilter filter, List filevec ){
	
	if (filevec == null)
	    filevec = new ArrayList();
	
	// A start that is not a directory is only tested against the filter. Directories themselves
	// are never added, only searched.
	if (!file.isDirectory()) {
	    if (filter.accept(file))
		filevec.add(file);
	    
	    return filevec;
	}
	
	// Listing the absolute file makes every collected child path absolute, and that full path is
	// what the pattern variant matches against.
	File[] files = file.getAbsoluteFile().listFiles();
	// Unreadable directory.
	if (files == null)
	    return filevec;
	
	for (int i=0; i < files.length; i++) {
	    File f = files[i];
	    
	    // Subdirectories fill the same list, depth first.
	    if (files[i].isDirectory()) {
		findFiles( f, filter, filevec );
	    }
	    else if (filter.accept(f)) {
		filevec.add(f);
	    }
	}
	
	return filevec;
    }

    
    public static List findFiles( File file, final String pattern, List filevec )
    {
	return findFiles( file, new FileFilter() {
	    public boolean accept( File f ) {
		// The pattern is matched against the whole path, not only the file name.
		return RegexUtil.match( pattern, f.getPath() );
	    }
	}, filevec );
    }
    
    public static List findFiles( String file, String pattern, List filevec )
    {
	return findFiles( new File(file), pattern, filevec );
    }
    
    public static String[] findFiles( String file, String pattern )
    {
	// Paths are returned absolute. No match gives an empty array.
	List files = findFiles( new File(file), pattern, null );
	String[] filenames = new String[files.size()];
	
	for (int i=0; i < filenames.length; i++ )
	    filenames[i] = ((File)files.get(i)).getAbsolutePath();
	
	return filenames;
    }
    
    /**
       Create filepath with all prefix directories.
       @return the related File instance.
    */
    public static File createFile( String filepath )
    {
	// Only the parent directories are created, never the file itself. When TextUtil.dirName
	// returns null no directory is made. A failed mkdirs is printed and the File is still
	// returned.
	String dirname = TextUtil.dirName( filepath );
	if (dirname != null) {
	    File dir = new File(dirname);
	    if (!dir.exists()) {
		if (dir.mkdirs() == false)
		    System.err.println("# createFile(): mkdirs failed: path="+filepath);
	    }
	}
	
	return new File( filepath );
    }
    
    /**
       Reads the text file into a TextBuffer.
    */
    public static TextBuffer readFile( String filename )
	throws FileNotFoundException, IOException
    {
	{
	    FileReader     reader = null;
	    TextBuffer buffer;
	    
	    // Opened before the try, so close() is only reached for a reader that exists. FileReader
	    // decodes with the platform default charset.
	    reader = new FileReader( filename );
	    try {
		buffer = new TextBuffer( 8192 );
		
		char[] cbuf = new char[8192];
		int len;
		while ((len=reader.read(cbuf)) >= 0)
		    buffer.append( cbuf, 0, len );
		
		return buffer;
	    }
	    finally {
		reader.close();
	    }
	}
    }
    
    /**
	Parse the command args according the given configuration
	string and fill a map with the parsed argument values.
     <p>Gnu-style options (long or short options). The option-spec
	is given as following <i>optionspec</i>:
	<OL>
	<LI><I>name=c</I> 			= long option with name followed by
	short option to the same value</LI>
	<LI><I>name:</I>			= option with value</LI>
	<LI><I>name::</I>			= option with optional value</LI>
	<LI><I>name</I>			= simple boolean option</LI>
	<LI><I>name@</I>		= array of values with at least one value</LI>
	<LI><I>name@@</I>		= array of values, maybe empty</LI>
	</OL>
	Short form: ":dxpl:"
	
	Default value is "1".
     @param optlist		Map to be filled with the parsed result.
     @param command		The command name (argv[0]).
     @param args		Unparsed command arguments
     @param options		Legal options <OL>
			<LI>char</LI>
			<LI>char:</LI>
			<LI>list-of-words	White space separated, seeks match
			with first character: [A-Z0-9a-z]*
			[:@]{0,2} is suffix
			A array-property is denoted as
			with the @ suffix: append multiple
			values to the array map.
			</OL>
     @return index of the first non-option argument.
     */
    public static int getOpt(Map optlist, String command, String[] args, String options )
    {
	// Default usage scenario.
	if (optlist == null)
	    optlist = new HashMap();
	
	// The options string is split on whitespace. The first token is always the short-option spec
	// and the rest are long options, e.g. "hv: verbose count: I@". With a null optlist the parsed
	// values go to a local map and only the index reaches the caller.
	Getopt         g;
	Map keypair = new HashMap(); // Get the real key from the short key.
	IntValueHashMap hash = new IntValueHashMap();
	List lopt = new LinkedList();
	
	// Options from struct.
	List tokens = RegexUtil.split( "/\\s+/", options );
	
	/*
	  Convert the short options.
	  
	  The syntax is "-[abgx[:[:]]]. In short-form there can only be
	  single flags as option names. But the order of the flags do NOT
	  have to be the same as in the "struct" list.
	  */
	String shortOptions = (String)tokens.get(0);
	// A leading '-' is dropped and a leading ':' is ensured. With ':' first, Getopt returns ':'
	// rather than '?' for a missing argument. The scan below starts at 1 to step over that ':'.
	if (shortOptions.startsWith("-"))
	    shortOptions = shortOptions.substring(1);
	if (!shortOptions.startsWith(":"))
	    shortOptions = ":"+shortOptions;
	
	char[] pchar = shortOptions.toCharArray();
	int    pchari = 1;
	int    plength = pchar.length;
	while (pchari < plength) {
	    char pkey = pchar[pchari++];
	    int ptype = NONE;
	
	    if (pchari < plength) {
		char pnext = pchar[pchari];
		
		if (pnext == ':') {
		    // note i++
		    if (++pchari < plength && pchar[pchari] == ':') {
			pchari++;
			ptype = OPT;
		    }
		    else 
			ptype = REQ;
		}
		else if (pnext == '@') {
		    // '@' is rewritten in place to ':' because Getopt knows only ':'. The array type is
		    // kept in hash instead, so "I@@" becomes "I::" with type OPTARRAY.
		    pchar[pchari] = ':'; // Getopt only knows ':'.
		    if (++pchari < plength && pchar[pchari] == '@') {
			pchar[pchari] = ':';
			ptype = OPTARRAY;
			pchari++;
		    }
		    else
			ptype = REQARRAY;
		}
	    }
	    // Short keys are stored as one-character strings, the same form used for the lookup after
	    // parsing.
	    hash.put( ""+pkey, ptype );
	}
	
	// Rebuilt from the edited chars so the '@' rewrites reach Getopt.
	shortOptions = String.copyValueOf(pchar);
	
	// Long optioons
	for (int i=1; i < tokens.size(); i++) {
	    String name = (String)tokens.get(i);
	    if (name.length() == 0) continue;
	    
	    // Parse the long name.
	    int pv = 0; // Length of the type suffix.
	    int ptype = NONE; // To be stored in hash
	    String pchoice = "";
	    int    lopta = LongOpt.NO_ARGUMENT;
	    
	    
	    // The two-character suffixes are tested before their one-character forms. Otherwise
	    // "name::" would match ":" and keep a trailing ':' in the name.
	    if (name.endsWith("::")) {
		pv = 2;
		ptype = OPT;
		pchoice = "::";
		lopta = LongOpt.OPTIONAL_ARGUMENT;
	    }
	    else if (name.endsWith(":")) {
		pv = 1;
		ptype = REQ;
		pchoice = ":";
		lopta = LongOpt.REQUIRED_ARGUMENT;
	    }
	    else if (name.endsWith("@@")) {
		pv = 2;
		ptype = OPTARRAY;
		pchoice = "::";
		lopta = LongOpt.OPTIONAL_ARGUMENT;
	    }
	    else if (name.endsWith("@")) {
		pv = 1;
		ptype = REQARRAY;
		pchoice = ":";
		lopta = LongOpt.REQUIRED_ARGUMENT;
	    }
	    
	    if (ptype != NONE) {
		// Strip the type suffix.
		name = name.substring(0, name.length()-pv );
	    }
	    
	    // The type suffix is stripped before splitting at '=', so it follows the short letter.
	    // "verbose=v:" gives long "verbose" and short "v", and appends "v:" to the short spec.
	    int index = name.indexOf('=');
	    if (index >= 0) {
		if (index == 0 || index >= name.length()-1)
		    err("msg.getOpt(): index!=0 && index<lopt.length-1");
		
		String sopt = name.substring(index+1); // Short option
		String lopt_ = name.substring(0, index); // Long option
		
		// Maps the short letter back to the long name, so -v and --verbose both store their value
		// under "verbose".
		keypair.put(sopt, lopt_);
		shortOptions = shortOptions + sopt + pchoice;
		hash.put(lopt_, ptype); // Stored under the long name.
		
		// With a null flag, Getopt returns the LongOpt's val for a matched long option. Val 0 is
		// what marks the long-option case in the loop below, including the long form of a "name=c"
		// option.
		lopt.add( new LongOpt( lopt_, lopta, null, 0 ) );
	    }
	    else {
		hash.put(name, ptype );
		lopt.add( new LongOpt( name, lopta, null, 0 ) );
	    }
	}
	
	if (lopt.size() > 0) {
	    LongOpt[] al = new LongOpt[lopt.size()];
	    for (int i=0; i < al.length; i++)
		al[i] = (LongOpt)lopt.get(i);
	    
	    // The final true selects long-only mode, so a long option is also recognised after a
	    // single dash, as in "-verbose".
	    g = new Getopt(command, args, shortOptions, al, true );
	}
	else
	    g = new Getopt(command, args, shortOptions );
	
	int c;
	while((c = g.getopt()) >= 0) {
	    // Derive the real key: 0 means a long option.
	    String key;
	    if (c == 0) {
		// getLongind() indexes the LongOpt array, which was filled from lopt in the same order, so
		// the same index works on the list.
		LongOpt lo = (LongOpt) lopt.get(g.getLongind());
		key = lo.getName();
	    }
	    else {
		key = (String)keypair.get((char)c+""); // Long name of a "long=s" short option.
		if (key == null)
		    key = (char)c+"";
	    }
	    
	    switch(hash.getInt(key)) {
	    case NONE:
		// "1" marks a set flag, which getOptBool reads as true. Repeating a flag leaves the same
		// value.
		optlist.put(key, "1");
		break;
	    case REQ: // Fall thru
	    case OPT:
		// For OPT the argument may be absent, so null can be stored.
		optlist.put(key, g.getOptarg());
		break;
	    case REQARRAY:// fall thru
	    case OPTARRAY:
		// Array options collect every occurrence in one List under the key: "-I a -I b" gives
		// ["a","b"]. An OPTARRAY given without a value adds null.
		Object ob = optlist.get(key);
		List list;
		if (ob == null)
		    optlist.put(key, list = new ArrayList());
		else
		    list = (List)ob;
		
		list.add( g.getOptarg() );
		break;
	    default:
		err("msg.getOpt(): Invalid type: "
		    + hash.get(key)
		    + ", key=" + key
		    + ", option=" + g.getOptopt() );
	    }
	}
	
	{
	    // Getopt moves the non-option arguments behind the options inside args, so everything from
	    // this index on is an operand. getArgs relies on that.
	    return g.getOptind();
	}
    }

    
    /**
     * Return the arguments
     */
    public static String[] getArgs( Map args, String command,  String[] argv
	, String shortOptions )
    {
	int n = getOpt( args, command, argv, shortOptions );
	// Copies the operands that follow the parsed options. When every element was an option the
	// result is empty.
	String[] cmdargs = new String[argv.length-n];
	
	for (int i=n; i < argv.length; i++)
	    cmdargs[i-n] = argv[i];
	
	return cmdargs;
    }
    
    public static String[] standardOptions( String command, String[] argv )
    {
	return standardOptions( command, argv, null );
    }
    
    /**
     * Parse standard options and arguments that are passed.<BR>
       -D<debugOption>[,<debugOption>[,...]]<BR>
       -X<debugOption>[,<debugOption>[,...]]<BR>
       -h
     @param usage option or null.
     @return the remaining arguments.
    */
    public static String[] standardOptions( String command, String[] argv, String usage )
    {
	Map    args = new HashMap();
	// Only -D and -X take a value. -h ends the process with status 100 through exit("usage").
	String[]    cmdargs = getArgs( args, command, argv, "D:X:h" );
	
	if (args.get("h") != null) {
	    if (usage == null)
		usage = "Usage:\n\t" + command + " [-Dh] [<args> ...]\n";
	    Msg.exit("usage", usage );
	}
	
	if (args.get("D") != null) {
	    // -D and -X take comma lists, e.g. "-Dio,net" enables "io" and "net".
	    List list = RegexUtil.split("/,/",(String)args.get("D"));
	    for (int i=0; i < list.size();i++) {
		// "all" is turned into ".*" and is also passed on as given.
		if (((String)list.get(i)).equalsIgnoreCase("all"))
		    Debug.enable(".*");
		Debug.enable((String)list.get(i));
	    }
	}

	if (args.get("X") != null) {
	    List list = RegexUtil.split("/,/",(String)args.get("X"));
	    for (int i=0; i < list.size();i++) {
		if (((String)list.get(i)).equalsIgnoreCase("all"))
		    Debug.disable(".*");
		Debug.disable((String)list.get(i));
	    }
	}
	
	return cmdargs;
    }
    
    /**
       Get boolean from command options.
     @return true if key exists and value is not zero or "false".
    */
    public static boolean getOptBool( Map map, String key )
    {
	String val = (String)map.get(key);
	
	// Only null, "0" and "false" in any case count as false. Any other text, including "", is
	// true.
	if (val == null)
	    return false;
	else if (val.equals("0"))
	    return false;
	else if (val.equalsIgnoreCase("false"))
	    return false;
	
	return true;
    }
    
    /**
       Get integer from command option list.
     @return the given option value or the default value if not found.
    */
    public static int getOptInt( Map map, String key, int defaultValue )
    {
	String val = (String)map.get(key);
	// Empty or missing gives the default. Unparsable text also gives it, after parseInt prints the
	// error.
	if (val == null || val.length() == 0) return defaultValue;
	
	return parseInt(val, defaultValue );
    }
    
    /**
       Get float from command option list.
     @return the given option value or the default value if not found.
    */
    public static float getOptFloat( Map map, String key, float defaultValue )
    {
	String val = (String)map.get(key);
	if (val == null || val.length() == 0) return defaultValue;
	
	return parseFloat(val, defaultValue );
    }
    
    /**
       Get String from command option list.
     @return null or the string.
    */
    public static String getOptString( Map map, String key )
    {
	return (String)map.get(key);
    }
    
    /**
       Parse int with exception handling.
    */
    public static int parseInt( String value, int defaultValue )
    {
	int v = defaultValue;
	try {
	    // On failure the exception is printed and the default is kept. The one-argument forms use
	    // -1, so a parsed -1 looks the same as a failure.
	    v = Integer.parseInt(value);
	} catch (Exception ex) {
	    err("Msg.parseInt()",ex);
	}
	return v;
    }
    public static int parseInt( String value )
    {
	return parseInt( value, -1 );
    }
    
    /**
       Convert octal string to int.
    */
    public static int parseOct( String value, int defaultValue )
    {
	int v = defaultValue;
	try {
	    // For example, "755" gives 493.
	    v = Integer.parseInt(value, 8); // Note: value, radix
	} catch (Exception ex) {
	    err("Msg.parseOct()",ex);
	}
	return v;
    }
    
    public static int parseOct( String value )
    {
	return parseOct( value, -1 );
    }
    
    /**
       Convert HEX[ABCDEF0123456789] string to int.
    */
    public static int parseHex( String value, int defaultValue )
    {
	int v = defaultValue;
	try {
	    // "ff" gives 255. A "0x" prefix is not accepted and yields the default.
	    v = Integer.parseInt(value, 16); // Note: value, radix
	} catch (Exception ex) {
	    err("Msg.parseHex()",ex);
	}
	return v;
    }
    
    public static int parseHex( String value )
    {
	return parseHex( value, -1 );
    }
    
    /**
       Parse float with exception handling.
    */
    public static float parseFloat( String value, float defaultValue )
    {
	float v = defaultValue;
	try {
	    v = Float.parseFloat(value);
	} catch (Exception ex) {
	    err("Msg.parseFloat()", ex);
	}
	return v;
    }
    public static float parseFloat( String value )
    {
	return parseFloat( value, -1.0f );
    }
    
    /**
       Parse two floats.
       @param str ", "-separated.
    */
    public static float[] parseFloat2( String str )
    {
	float[] v = new float[2];
	
	try {
	    // Splits at the first comma and starts the second number where TextUtil.skipWhitespaces
	    // points after it, so "1.5, 2" gives {1.5, 2.0}. Without a comma the result is null. If a
	    // number fails, the exception is printed and the array is returned with 0 in the unparsed
	    // slots.
	    int index = str.indexOf(',');
	    
	    if (index < 0) {
		err("Msg.parseFloat2(): invalid input string: "+str);
		return null;
	    }
	    
	    v[0] = Float.parseFloat(str.substring(0, index));
	    v[1] = Float.parseFloat(str.substring(TextUtil.skipWhitespaces(str, index+1, str.length())));
	    
	} catch (Exception ex) {
	    err("Msg.parseFloat2()",ex);
	}
	return v;
    }
    
    /**
       Parse ", "-separated floats.
    */
    public static FloatList parseFloats( String str )
    {
	FloatList v = new FloatList(4);
	
	try {
	    
	    while (true) {

		// Each pass parses up to the next comma, or the rest when none is left, so "1, 2,3" gives
		// 1, 2, 3. On a bad number the error is printed and the values parsed so far are returned,
		// so "" gives an empty list.
		int index = str.indexOf(',');
		
		if (index < 0) {
		    index = str.length();
		}
		
		v.add(Float.parseFloat(str.substring(0, index)));
		
		index = TextUtil.skipWhitespaces(str, index+1, str.length());
		if (index >= str.length())
		    break;
		
		str = str.substring(index);
	    }

	} catch (Exception ex) {
	    err("Msg.parseFloats()",ex);
	}
	return v;
    }
    
    
    /**
       Parse double with exception handling.
    */
    public static double parseDouble( String value, double defaultValue )
    {
	double v = defaultValue;
	try {
	    v = Double.parseDouble(value);
	} catch (Exception ex) {
	    err("Msg.parseDouble()", ex);
	}
	return v;
    }
    
    /**
       Parse two doubles.
       @param str ", "-separated.
    */
    public static double[] parseDouble2( String str )
    {
	double[] v = new double[2];
	
	try {
	    // Same rules as parseFloat2, with doubles.
	    int index = str.indexOf(',');
	    
	    if (index < 0) {
		err("Msg.parseDouble2(): invalid input string: "+str);
		return null;
	    }
	    
	    v[0] = Double.parseDouble(str.substring(0, index));
	    v[1] = Double.parseDouble(str.substring(TextUtil.skipWhitespaces(str, index+1, str.length())));
	    
	} catch (Exception ex) {
	    err("Msg.parseDouble2()",ex);
	}
	return v;
    }
    public static double parseDouble( String value )
    {
	return parseDouble( value, -1.0 );
    }
    
    /*-------------------------------- MATH --------------------------------*/
    
    /**
       Generate sequence (0..n-1) that is randomly sorted.
    */
    public static int[] randomSequence( int n )
    {
	// n=0 gives an empty array. A negative n throws NegativeArraySizeException.
	int[] seq = new int[n];
	
	for (int i=0; i < n; i++)
	    seq[i] = i;
	
	permutate( seq );
	
	return seq;
    }
    
    /**
       Order (N) permutation. In each of n passes a random swap
       is done.
       
       Used for generating indexes that are randomly sorted
       and a fast shuffle of objects.
    */
    public static void permutate( int[] array ) {
	// n passes
	int rindex = array.length;
	int rcontent;
	
	while (rindex > 0) {
	    // Fisher-Yates shuffle. The index is drawn from 0..rindex-1 before the decrement, so the
	    // last unshuffled slot may swap with itself. Given uniform random numbers every order is
	    // equally likely. An empty array is left unchanged.
	    int index = (int)(Math.random() * rindex); // n..1
	    rcontent = array[--rindex]; // last element in range.
	    array[rindex] = array[index];
	    array[index] = rcontent;
	}
    }
    
    /**
       Shuffle characters. In each pass 2 characters are swapped, so there
       will be n passes.
    */
    public static void permutate( char[] array )
    {
	int rindex = array.length;
	char rcontent;
	
	while (rindex > 0) {
	    // Same shuffle as the int[] version.
	    int index = (int)(Math.random() * rindex); // n..1
	    rcontent = array[--rindex]; // last element in range.
	    array[rindex] = array[index];
	    array[index] = rcontent;
	}
    }
    
    /**
       Shuffle array. In each pass 2 elements are swapped, so there
       will be n passes.
    */
    public static void permutate( Object[] array )
    {
	int rindex = array.length;
	Object rcontent;
	
	while (rindex > 0) {
	    // Same shuffle as the int[] version.
	    int index = (int)(Math.random() * rindex); // n..1
	    rcontent = array[--rindex]; // last element in range.
	    array[rindex] = array[index];
	    array[index] = rcontent;
	}
    }
    
    
    /**
       Move element.
     @param array the array.
     @param from element's position.
     @param to new position.
    */
    public static void move( int[] array, int from, int to ) 
    {
	// Elements between the two positions shift one place toward from. For example, {a,b,c,d} with
	// from=0, to=2 gives {b,c,a,d}, and with from=2, to=0 gives {c,a,b,d}.
	int temp = array[from];
	// In array[j] = array[++j] the left index is fixed before ++j runs, so each slot receives its
	// right-hand neighbour.
	if (to > from) {
	    // Shift down (if from<to)
	    for (int j=from; j < to;) array[j] = array[++j];
	}
	else {
	    // Shift up
	    for (int j=from;j > to;)array[j] = array[--j];
	}
	
	array[to] = temp;
    }
    
    /**
       Return the insertion index for integer.
       Different from binarySearch, this function doesnt have a 
       return value wrt to a potential success. However, an exists
       operation can be simulated by testing [0]<=key<=length.
    */
    public static int insertionIndex( int[] a, int key )
    {
	// The array must be sorted ascending. A match returns the slot just after the matched element:
	// {1,3,5} gives 2 for key 3 and for key 4, 0 for key 0 and 3 for key 9. With duplicates the
	// result follows whichever equal element the search hits first.
	int low = 0;
	int high = a.length-1;
	
	while (low <= high) {
	    int mid = (low + high) >> 1;
	    
	    if (a[mid] < key)
		low = mid + 1;
	    else if (a[mid] > key)
		high = mid - 1;
	    else
		return mid+1;
	}
	
	return low;
    }
    /**
       Return the insertion index for integer.
       Different from binarySearch, this function doesnt have a 
       return value wrt to a potential success. However, an exists
       operation can be simulated by testing [0]<=key<=length.
    */
    public static int insertionIndex( int[] a, int fromIndex, int toIndex, int key )
    {
	// Same rule within [fromIndex, toIndex). The result lies in fromIndex..toIndex.
	int low = fromIndex;
	int high = toIndex-1;
	
	while (low <= high) {
	    int mid = (low + high) >> 1;
	    
	    if (a[mid] < key)
		low = mid + 1;
	    else if (a[mid] > key)
		high = mid - 1;
	    else
		return mid+1;
	}
	
	return low;
    }
    
    /**
     * Return the index of the search key, if it is contained in the array;
       otherwise, (-(<i>insertion point</i>) - 1). The <i>insertion
       point</i> is defined as the point at which the key would be
       inserted into the array: the index of the first element greater
       than the key, or a.length, if all elements in the array are less
       than the specified key. Note that this guarantees that the return
       value will be &gt;= 0 if and only if the key is found.
     */
    public static int binarySearch(int[] array, int fromIndex, int toIndex, int key) {
	int low = fromIndex;
	int high = toIndex-1;
	
	while (low <= high) {
	    int mid = (low + high) >> 1;
	    int midVal = array[mid];
	    
	    if (midVal < key)
		low = mid + 1;
	    else if (midVal > key)
		high = mid - 1;
	    else
		return mid; // key found
	}
	
	// Negative only on a miss. For example, {1,3,5} with key 4 gives -3, and the insertion point
	// is -result-1.
	return -(low + 1); // key not found.
    }
    
    /**
       @return the index of the search key, if it is contained in the array;
       otherwise, (-(<i>insertion point</i>) - 1). The <i>insertion
       point</i> is defined as the point at which the key would be
       inserted into the array: the index of the first element greater
       than the key, or a.length, if all elements in the array are less
       than the specified key. Note that this guarantees that the return
       value will be &gt;= 0 if and only if the key is found.
     * @param a the array.
     * @param fromIndex	array min index.
     * @param toIndex	array max index (exclusive).
     * @param key		key to search for.
     */
    public static int binarySearch(float[] a, int fromIndex, int toIndex, int key)
    {
	int low = fromIndex;
	int high = toIndex-1;
	
	while (low <= high) {
	    int mid = (low + high) >> 1;
	    float midVal = a[mid];
	    
	    // The int key is widened to float for each comparison. Ints beyond 2^24 may not convert
	    // exactly.
	    if (midVal < key)
		low = mid + 1;
	    else if (midVal > key)
		high = mid - 1;
	    else
		return mid; // key found
	}
	
	return -(low + 1); // key not found.
    }
    /**
       Return the insertion index for integer.
       Different from binarySearch, this function doesnt have a 
       return value wrt to a potential success. However, an exists
       operation can be simulated by testing [0]<=key<=length.
       
     * @param a the array
     * @param fromIndex	array min index.
     * @param toIndex	array max index (exclusive).
     * @param key		key to search for.
     * @return the insertion index.
    */
    public static int insertionIndex(float[] a, int fromIndex, int toIndex, int key)
    {
	int low = fromIndex;
	int high = toIndex-1;
	
	while (low <= high) {
	    int mid = (low + high) >> 1;
	    
	    if (a[mid] < key)
		low = mid + 1;
	    else if (a[mid] > key)
		high = mid - 1;
	    else
		return mid+1;
	}
	
	return low;
    }
    
    /*
      ------------------------------------------------------------
      Java
      ------------------------------------------------------------
      */
    
    /**
       Create instance from class name.
       @return null or the constructed object.
    */
    
    public static Object newClass( String name )
    {
	try {
	    // Needs an accessible no-argument constructor. Any failure is printed and null returned,
	    // so null also means the class could not be made.
	    return Class.forName(name).newInstance();
	}
	catch (Exception ex) {
	    err("msg.newClass(): "+name, ex );
	    return null;
	}
    }
    
    /**
       Create instance from class name and run function.
       @return the result of the called function.
    */
    public static Object newClass( String name, String func, Object userdata )
	throws NoSuchMethodException
    {
	Object object = newClass( name );
	// A class that cannot be created yields null without trying the method, the same result as a
	// method returning null.
	if (object == null) return null;
	
	return callFunc( object, func, userdata );
    }
    
    /**
       Call method for object with one object argument.
    */
    public static Object callFunc( Object object, String func, Object userdata )
	throws NoSuchMethodException
    {
	// A null object throws NullPointerException here, outside the try.
	Class cls = object.getClass();
	
	try {
	    
	    if (DEBUG_CALLFUNC) {
		
		// Debug
		Method[] methods = cls.getMethods();
		for (int i=0; i < methods.length; i++) {
		    
		    Class[] params = methods[i].getParameterTypes();
		    
		    System.err.print( "App.callFunc(object,func,userdata): "+i
			+ ": " + methods[i].getName() + "(" 
			);
		    
		    for (int j=0; j < params.length; j++) {
			System.err.print((j == 0 ? "" : ",") 
			    + params[j].getName()
			    );
		    }
		    
		    System.err.println( ")" );
		}
	    }
	    
	    // getMethod matches parameter types exactly against the argument's runtime class. A public
	    // method declared with a supertype, interface or primitive parameter (int for an Integer)
	    // is not found, and NoSuchMethodException reaches the caller. Other failures, including an
	    // exception thrown inside the method, are printed and null is returned.
	    return cls.getMethod(func, 
		new Class[]{userdata.getClass()}
	    ).invoke( object, userdata );
	}
	catch (NoSuchMethodException ex) {
	    // Rethrown so a missing method can be told apart from a method that ran and returned null.
	    throw ex;
	}
	catch (Exception ex) {
	    err("App.callFunc(object,func,userdata): Class= " + cls.getName()
		+ ", method= " + func, ex );
	    return null;
	}
    }
    
    /**
       Call method for object with object array.
       @see java.lang.reflect.Method
    */
    public static Object callFunc( Object object, String func, Object[] userdata )
	throws NoSuchMethodException
    {
	Class cls = object.getClass();
	String argclass = "";
	
	try {
	    
	    if (DEBUG_CALLFUNC) {
		
		// Debug
		Method[] methods = cls.getMethods();
		for (int i=0; i < methods.length; i++) {
		    
		    Class[] params = methods[i].getParameterTypes();
		    
		    System.err.print( "App.callFunc(object,func,userdata[]): "+i
			+ ": " + methods[i].getName() + "(" 
			);
		    
		    for (int j=0; j < params.length; j++) {
			System.err.print((j == 0 ? "" : ",") 
			    + params[j].getName()
			    );
		    }
		    
		    System.err.println( ")" );
		}
	    }
	    
	    // Argument types come from each element's runtime class. A null element raises a
	    // NullPointerException, which is printed, and null is returned.
	    Class[] argtypes = new Class[userdata.length];
	    for (int i=0; i < userdata.length; i++) {
		argtypes[i] = userdata[i].getClass();
		argclass = argclass + userdata[i].getClass().getName() + " ";
	    }
	    
	    return cls.getMethod(func, argtypes).invoke( object, userdata);
	}
	catch (NoSuchMethodException ex) {
	    throw ex;
	}
	catch (Exception ex) {
	    err("App.callFunc(object,func,userdata[]): Class= " + cls.getName()
		+ ", method= " + func
		+ ", userdata= " + argclass, 
		ex );
	    return null;
	}
    }
    
    /**
       Call method on a new instance of the class with object argument.
       @see java.lang.reflect.Method
    */
    public static Object callFunc( Class cls, String func, Object userdata )
        throws NoSuchMethodException
    {
	try {
	    if (DEBUG_CALLFUNC) {
		
		// Debug
		Method[] meths = cls.getMethods();
		for (int i=0; i < meths.length; i++) {
		    
		    Class[] params = meths[i].getParameterTypes();
		    
		    System.err.print( "App.callFunc(): "+i
			+ ": " + meths[i].getName() + "(" 
			);
		    
		    for (int j=0; j < params.length; j++) {
			System.err.print((j == 0 ? "" : ",") 
			    + params[j].getName()
			    );
		    }
		    
		    System.err.println( ")" );
		}
	    }
	    
	    // A fresh instance is made for every call through the public no-argument constructor, and
	    // the method runs on that instance.
	    return cls.getMethod(func, new Class[]{userdata.getClass()}
		).invoke( cls.getConstructor().newInstance(), userdata);
	}
	catch (NoSuchMethodException ex) {
	    throw ex;
	}
	catch (Exception ex) {
	    err("App.callFunc(class,func,userdata): Class= " + cls.getName()
		+ ", method= " + func
		+ ",userdata= " + userdata.getClass().getName(), 
		ex );
	    return null;
	}
    }
    
    /**
       Call method on a new instance of the class with parameter arguments.
       @see java.lang.reflect.Method
    */
    public static Object callFunc( Class cls, String func, Object[] args )
        throws NoSuchMethodException
    {
	String argclass = "";
	
	try {

	    if (DEBUG_CALLFUNC) {
	    
		// Debug
		Method[] methods = cls.getMethods();
		for (int i=0; i < methods.length; i++) {
		    
		    Class[] params = methods[i].getParameterTypes();
		    
		    System.err.print( "App.callFunc(): "+i
			+ ": " + methods[i].getName() + "(" 
			);
		    
		    for (int j=0; j < params.length; j++) {
			System.err.print((j == 0 ? "" : ",") 
			    + params[j].getName()
			    );
		    }
		    
		    System.err.println( ")" );
		}
	    }
	    
	    Class[] argtypes = new Class[args.length];
	    for (int i=0; i < args.length; i++) {
		argtypes[i] = args[i].getClass();
		argclass = argclass + argtypes[i].getName() +" ";
	    }
	    
	    return cls.getMethod(func, argtypes)
		.invoke( cls.getConstructor().newInstance(), args);
	}
	catch (NoSuchMethodException ex) {
	    throw ex;
	}
	catch (Exception ex) {
	    err("App.callFunc(class,func,userdata[]): Class= " + cls.getName()
		+ ", method= " + func
		+ ",userdata= " + argclass, 
		ex );
	    return null;
	}
    }
    
    
    /**
       Returns the memory size of a single instance.
    */
    public static int sizeof( String classname )
    {
	// Estimates from heap growth over 1000 instances. For example, 16000 more bytes after the loop
	// gives 16.
	int n = 1000;
	
	Runtime runtime = Runtime.getRuntime();
	runtime.gc();

	// Allocated before the baseline reading so the array itself is left out of the difference.
	Object[] arr = new Object[n];

	long b = runtime.totalMemory() - runtime.freeMemory();
        for (int i=0; i < n; i++) {
            arr[i] = newClass( classname );
        }
	
	long a = runtime.totalMemory() - runtime.freeMemory();

	int siz = (int)((a-b)/(long)n);

        // keep the array reachable until after the measurement
        arr[0] = arr[1];

	return siz;
    }
    
    /**
       Create implementation instance for specific list.
    */
    public static List newListInstance(){ return new ArrayList(); }

    /**
       Create implementation instance for specific map.
    */
    public static Map newMapInstance(){ return new HashMap(); }
    
    /**
       Create implementation instance for specific set.
    */
    public static Set newSetInstance(){ return new HashSet(); }
    
}

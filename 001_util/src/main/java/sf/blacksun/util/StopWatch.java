package sf.blacksun.util;

/**
 * Accumulates seconds over any number of start/stop intervals; startTime of -1 means not running.
 */
public class StopWatch {

  // If not null, means display elapsed time in seconds (format is printf-alike)
  // otherwise, default format used:
  //
  //   "%-.3f (sec)"
  //
  private String            format         = null;

  // Start time
  private long              startTime      = -1;
  
  // Elapsed time so far
  private float             elapsed        = 0;

  /**
   * Crate a stopwatch with default format as:
   * 
   * - "%-.3f (sec)"
   * 
   * The default format stands for time with 3 digital precision for seconds
   */
  public StopWatch () {
    
  }

  /**
   * Crate a stopwatch with specified format for printout timing information.
   * The format is a printf alike, for example, to show the clock with 2 digital
   * precision for seconds, and left zero padding wide is 6:
   * 
   *    "%06.2f"
   * 
   * Refers to java.util.Formatter for more details about the syntax.
   *    
   * @param format display string for elapsed time
   */
  public StopWatch (String format) {
    this.format = format;
  }
  
  /**
   * Start/resume the stop watch and return it.
   * 
   * @return the stopwatch itself
   */
  public StopWatch start () {
    // Starting while already running discards the open interval, since nothing is added to elapsed
    // here.
    startTime = System.currentTimeMillis ();
    return this;
  }
  
  /**
   * Stop watch and return it. Reset if necessary, otherwise, can only be
   * used with watch.reset().
   * 
   * @return the stopwatch itself
   */
  public StopWatch stop () {
    if (startTime>=0) { // accumulate previous watch
      long now = System.currentTimeMillis ();
      // Milliseconds to seconds, e.g. 1500 ms adds 1.5.
      elapsed += (now-startTime)/1000f;
    } else
      Msg.warn ("StopWatch.stop(): watch is not running. "+
                "startTime="+startTime
               );
    
    // Also set when not running, so a second stop only warns and adds nothing.
    startTime = -1; // Reset
    return this;
  }
  
  /**
   * Reset timer and restart the watch.
   * 
   * @return the stopwatch itself
   */
  public StopWatch restart () {
    elapsed = 0;
    startTime = System.currentTimeMillis (); // Start immediate,
    return this;
  }
  
  /**
   * Reset timer
   */
  public void reset () {
    elapsed = 0;
    startTime = -1;
  }
  
  /**
   * Return elapsed time in seconds.
   * 
   * @return elapsed time in seconds
   */
  public float elapsed () {
    // While running, the open interval is included without stopping the watch.
    if (startTime<0) // not running
      return elapsed;
    else
      return elapsed+(System.currentTimeMillis ()-startTime)/1000f;
  }
  
  /**
   * Return human understandable string representation for the elapsed time
   * watched.
   * 
   * @return string representation
   */
  public String toString () {
    // " (sec)" is always appended, so a custom format such as "%10.4f" prints as "%10.4f (sec)".
    if (format==null)
      return Sprint.f("%-.3f (sec)").a(elapsed()).end ();
    else
      return Sprint.f(format+" (sec)").a(elapsed()).end ();
  }
  
  // TESTS
  public static void main(String[] argv) {
    test();
  }
  
  /**
   * Blocks until a byte arrives on standard input.
   */
  private static void test () {
    StopWatch sw1 = (new StopWatch()      ).start();
    StopWatch sw2 = (new StopWatch("%10.4f")).start();
    
    System.out.println ("### StopWatch started, any key to stop ... ");
    
    try {
      System.in.read ();
    } catch (Exception e) {
      Msg.err (e);
    }
    
    sw1.stop ();
    sw2.stop ();
    System.out.println (sw1.toString());
    System.out.println (sw2.toString());
  }   

}

package sf.blacksun.util;

/**
 * Measures elapsed seconds plus the change in used heap between start and stop; startSize of -1
 * means not running.
 */
public class SystemWatch {

  // If not null, means display elapsed time in seconds (format is printf-alike)
  // otherwise, default format used:
  //
  //   "%-.3f (sec), %-.2f (M)"
  //
  private  String          format         = null;

  // Elapsed time so far
  private  float           elapsed        = 0;

  // Used memory size
  private  long            usedSize       = 0;
  
  // Total memory size
  private  long            totalSize      = 0;
  
  // Start time
  private  long            startTime      = -1;
  
  // Start size
  private  long            startSize      = -1;
  
  // Java runtime
  private  Runtime         runtime        = null;

  /**
   * Crate a stopwatch with default format as:
   * 
   * - "%-.3f (sec), %-.2f (M)"
   * 
   * The default format stands for time with 3 digital precision for seconds,
   * and memory size with 2 digital precision for mbytes
   */
  public SystemWatch () {
    // Runtime is cached so every reading comes from the same instance.
    this.runtime = Runtime.getRuntime ();
  }

  /**
   * Crate a stopwatch with specified format for printout timing and size information.
   * The format is a printf alike, for example, to show the clock with 2 digital
   * precision for seconds, and left zero padding wide is 6:
   * 
   *    "%07.2f (sec)"
   *    
   * or to get memory size:
   * 
   *    "%5.4f (M)"
   * 
   * Refers to java.util.Formatter for more details about the syntax.
   *    
   * @param format display string for elapsed time
   */
  public SystemWatch (String format) {
    this.runtime = Runtime.getRuntime ();
    this.format  = format;
  }
  
  /**
   * Start (resume?) the watch, return itself
   * 
   * @return the stopwatch itself
   */
  public SystemWatch start () {
    startTime = System.currentTimeMillis ();
    // Used heap is total minus free, not the total reserved by the runtime.
    startSize = runtime.totalMemory () - runtime.freeMemory ();
    
    return this;
  }
  
  /**
   * Stop watch and return it. Reset if necessary, otherwise, can only be
   * used with watch.reset().
   * 
   * @return the stopwatch itself
   */
  public SystemWatch stop () {
    if (startTime>=0) { // accumulate previous elapsed time
      long now = System.currentTimeMillis ();
      elapsed += (now-startTime)/1000f;
    } else
      Msg.warn ("SystemWatch.stop(): watch is not running. "+
                "startTime="+startTime
               );
    
    // Update total memory size and used memory size
    totalSize = runtime.totalMemory () - runtime.freeMemory ();
    // totalSize holds used heap at stop, and usedSize its change since start; this can be
    // negative, e.g. 50 MB used at start and 40 MB at stop gives -10 MB.
    if (startSize >= 0) usedSize  = totalSize - startSize;
    
    // Reset start size (and start time)
    startTime = -1;
    // size() and totalSize() test startSize, so it must be cleared along with startTime.
    startSize = -1;
    
    return this;
  }

  /**
   * Reset and restart the watch at the same time.
   */
  public void restart () {
    // Reset measure
    elapsed  = 0;
    usedSize = 0;
    totalSize= 0;

    // Start new measure
    startTime = System.currentTimeMillis ();
    // Restart reads the starting heap right away, so anything allocated afterwards counts.
    startSize = runtime.totalMemory () - runtime.freeMemory ();
  }
  
  /**
   * Reset timer
   */
  public void reset () {
      elapsed = 0;
      usedSize= 0;
      totalSize= 0;
      startTime = -1;
      startSize = -1;
  }
  
  /**
   * Return elapsed time in seconds. If not stopped yet, it returns the current
   * known value (this can be used for memory measure check)
   * 
   * @return elapsed time in seconds
   */
  public float elapsed () {
    if (startTime<0) // watch is not running
      return elapsed;
    else
      return elapsed+(System.currentTimeMillis ()-startTime)/1000f;
  }

  /**
   * Return used memory size (in bytes). If not stopped yet, it returns the current
   * known value (this can be used for memory measure check)
   * 
   * @return memory size in bytes
   */
  public long size () {
    // While running, returns the live change since start, not the stored value.
    if (startSize<0) // watch is not running
      return usedSize;
    else
      return runtime.totalMemory () - runtime.freeMemory () - startSize;
  }
  
  /**
   * Return total memory size held by current java runtime (even this has not yet
   * used). If not stopped yet, it returns the current known value (this can be used
   * for memory measure check).
   * 
   * @return total memory size in bytes
   */
  public long totalSize () {
    // Despite the name, this is used heap (total minus free), not the runtime's total memory.
    if (startSize<0) // watch is not running
      return totalSize;
    else
      return runtime.totalMemory () - runtime.freeMemory ();
  }

  /**
   * Return human understandable string representation for the elapsed time
   * watched.
   * 
   * @return string representation
   */
  public String toString () {
    // Bytes to decimal megabytes, e.g. 2,500,000 gives 2.50. It reads the stored usedSize, so
    // while running it shows the last stopped value. A custom format gets no suffix appended and
    // must take two values, time then size.
    if (format==null)
      return Sprint.f("%-.3f (sec), %-.2f (M)").a(elapsed()).a(usedSize/1000000d).end ();
    else
      return Sprint.f(format).a(elapsed()).a(usedSize/1000000d).end ();
  }
  
  public static void main(String[] argv) {
    test();
  }

  private static void test () {
    SystemWatch sw1 = (new SystemWatch()).start();
    SystemWatch sw2 = (new SystemWatch("%10.4f(sec),%.3f(M)")).start();
    
    System.out.println ("### SystemWatch started, any key to stop ... ");
    
    try {
      System.in.read ();
    } catch (Exception e) {
      Msg.err (e);
    }
    
    sw1.stop ();
    // A collection is requested between the two stops, so the two size readings can differ.
    Runtime.getRuntime ().gc ();
    sw2.stop ();
    
    System.out.println (sw1.toString ());
    System.out.println (sw2.toString ());
  }
  
}

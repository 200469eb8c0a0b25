/*
 * Serves a parser as its console front end: a command-line options map, the current filename and
 * tab width, and info, warning and error reports on standard error with capped counts. The
 * argument constructor fills state from the command line, and readFile loads a whole source file
 * and records its name. The warning and error counters keep rising across calls until reset clears
 * them.
 */
package sf.jzgraph.llk.parser;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import sf.blacksun.util.Msg;
import sf.blacksun.util.text.TextBuffer;

public class SimpleLLKMain implements ILLKMain
{
   protected Map    options        = new HashMap();
   protected String cmdlineArgs[];

   private int      tabWidth       = 8;

   private int      maxErrors      = 25;
   private int      maxWarns       = 25;
   private int      errors         = 0;
   private int      warns          = 0;
   private String   filename       = "NoName";

   public SimpleLLKMain()
   {
   }

   public SimpleLLKMain(String argv0, String args[], String optspecs)
   {
      // The options map is handed to Msg.getArgs, and whatever array it returns is kept as
      // cmdlineArgs.
      this.cmdlineArgs = Msg.getArgs(options, argv0, args, optspecs);
      // The limits are read only after the options map is filled; an absent option keeps the
      // default of 25.
      maxErrors = getOptInt("errors", maxErrors);
      maxWarns = getOptInt("warns", maxWarns);
   }

   public String[] getArgs()
   {
      return cmdlineArgs;
   }

   public void setFilename(String name)
   {
      filename = name;
   }

   public String getFilename()
   {
      return filename;
   }

   public int getTabWidth()
   {
      return tabWidth;
   }

   public void setTabWidth(int tabWidth)
   {
      this.tabWidth = tabWidth;
   }

   public boolean hasError()
   {
      if (errors != 0) return true;
      return false;
   }

   public void reset()
   {
      // Clearing both counters lets reports that were cut off by the limits print again.
      warns = errors = 0;
   }

   public boolean getOptBool(String name)
   {
      Object ret = options.get(name);
      // Any present value that is not a Boolean counts as true, so an option given with a value
      // still reads as set; an absent option reads as false.
      if (ret != null) return (ret instanceof Boolean) ? ((Boolean) ret)
            .booleanValue() : true;
      return false;
   }

   public int getOptInt(String name)
   {
      return getOptInt(name, -1);
   }

   public String getOptString(String name)
   {
      return getOptString(name, null);
   }

   public int getOptInt(String name, int def)
   {
      Object ret = options.get(name);
      // The stored value is cast to Integer, so an option holding any other type throws
      // ClassCastException here.
      if (ret != null) return ((Integer) ret).intValue();
      return def;
   }

   public String getOptString(String name, String def)
   {
      Object ret = options.get(name);
      if (ret != null) return (String) ret;
      return def;
   }

   public void info(String msg)
   {
      System.err.println(new StringBuffer("INFO: ").append(msg).toString());
   }

   public void info(String msg, int offset, int line, int col)
   {
      System.err
            .println(new StringBuffer("INFO: @(").append(line).append(", ")
                  .append(col).append(") ").append(msg).toString());
   }

   public void warn(String msg)
   {
      // With maxWarns 25, warnings 1 to 24 print, the 25th prints the limit notice instead, and 26
      // onward are dropped. With maxWarns 0 or below, the counter never equals it and the second
      // test fails, so every warning prints.
      if (++warns == maxWarns) msg = "Too many warnings.";
      else if (warns > maxWarns && maxWarns > 0) return;
      System.err.println(new StringBuffer("WARN: ").append(msg).toString());
   }

   public void warn(String msg, Throwable ex, int offset, int line, int col)
   {
      if (++warns == maxWarns) msg = "Too many warnings.";
      else if (warns > maxWarns && maxWarns > 0) return;
      System.err.println(new StringBuffer("WARN: (").append(line)
            .append(",").append(col).append("): ").append(msg).toString());
      if (ex != null) ex.printStackTrace();
   }

   public void warn(String msg, Throwable ex)
   {
      if (++warns == maxWarns)
      {
         msg = "Too many warnings.";
         // Dropping the exception makes the limit notice print alone, with no stack trace.
         ex = null;
      }
      else if (warns > maxWarns && maxWarns > 0) return;
      if (ex == null) System.err.println(new StringBuffer("WARN: ")
            .append(msg).toString());
      else if (msg != null) System.err.print(new StringBuffer("WARN: ")
            .append(msg).append(": ").append(ex.toString()).toString());
      else System.err.print(new StringBuffer("WARN: ").append(ex.toString())
            .toString());
      if (ex != null) ex.printStackTrace();
   }

   public void error(String msg)
   {
      if (++errors == maxErrors) msg = "Too many errors.";
      else if (errors > maxErrors && maxErrors > 0) return;

      System.err.println(new StringBuffer("ERROR: ").append(msg).toString());
      // A fresh Throwable prints the call stack of the point that reported the error.
      new Throwable().printStackTrace();
   }

   public void error(String msg, Throwable ex, int offset, int line, int col)
   {
      if (++errors == maxErrors) msg = "Too many errors.";
      else if (errors > maxErrors && maxErrors > 0) return;
      System.err.println(new StringBuffer("ERROR: (").append(line)
            .append(",").append(col).append("): ").append(msg).toString());
      // With no exception supplied, the trace shows where the error was reported.
      if (ex == null) ex = new Throwable();
      ex.printStackTrace();
   }

   public void error(String msg, Throwable ex)
   {
      if (++errors == maxErrors)
      {
         msg = "Too many errors.";
         ex = null;
      }
      else if (errors > maxErrors && maxErrors > 0) return;
      if (msg != null) System.err.println(new StringBuffer("ERROR: ")
            .append(msg).toString());
      else System.err.print("ERROR: ");
      if (ex != null) ex.printStackTrace();
   }

   public void exit(int code)
   {
      System.exit(code);
   }

   public char[] readFile(String fileName) throws FileNotFoundException,
         IOException
   {
      // The name is recorded before opening, so getFilename gives the attempted name even if
      // opening fails.
      filename = fileName;
      Reader reader = null;

      // The reader is opened outside the try block: if opening throws, there is no reader to
      // close.
      reader = new FileReader(fileName);
      try
      {
         TextBuffer buf = new TextBuffer(8192);
         char b[] = new char[8192];
         int n;
         // Chunks of up to 8192 chars are appended until read returns -1 at end of file.
         while ((n = reader.read(b)) != -1)
            buf.append(b, 0, n);
         return buf.toCharArray();
      }
      finally
      {
         reader.close();
      }
   }
}

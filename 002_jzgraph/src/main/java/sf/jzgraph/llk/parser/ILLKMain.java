/*
 * Services a driving program offers: current filename and tab width, and options looked up by key
 * as boolean, int or string with optional defaults. It also takes info, warning and error messages
 * with an optional cause and a line, column and offset position. hasError, reset and exit cover
 * error state and ending the run.
 */
package sf.jzgraph.llk.parser;

public interface ILLKMain {
    public String getFilename();
    public void setFilename(final String filename);

    public int getTabWidth();
    public void setTabWidth(int width);

    public boolean getOptBool(final String key);
    public int getOptInt(final String key);
    public int getOptInt(final String key, int defaultValue);
    public String getOptString(final String key);
    public String getOptString(final String key, final String defaultValue);

    public void info(final String message);
    public void info(final String message, int line, int column, int offset);

    public void warn(final String message);
    public void warn(final String message, final Throwable throwable);
    public void warn(final String message, final Throwable throwable, int line, int column, int offset);

    public void error(final String message);
    public void error(final String message, final Throwable throwable);
    public void error(final String message, final Throwable throwable, int line, int column, int offset);

    public void exit(int status);

    public boolean hasError();
    public void reset();
}

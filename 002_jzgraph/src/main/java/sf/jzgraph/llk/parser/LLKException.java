/*
 * Checked exception with an optional message; PREDICT_EXCEPTION is one shared instance created
 * without a message.
 */
package sf.jzgraph.llk.parser;

public class LLKException extends Exception {
    public static final LLKException PREDICT_EXCEPTION = new LLKException();

    public LLKException() { }

    public LLKException(String message) { 
        super(message);
    }
}

package sf.blacksun.util.text;

import java.util.StringTokenizer;

/**
 * AttrTextParser.parse calls consume until the tokens run out.
 */
interface IState {
	/**
	 * Consume one chunk
	 * @param tokens Source of chunks
	 * @return new state for next token
	 */
	IState consume(StringTokenizer tokens);
}

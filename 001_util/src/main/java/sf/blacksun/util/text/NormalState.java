/*
 * Default parser state: appends each text chunk to the parser's textBuf and switches to
 * ElementState when a '<' token arrives.
 */
package sf.blacksun.util.text;

import java.util.StringTokenizer;

class NormalState implements IState {

	AttrTextParser parser;

	NormalState(AttrTextParser parser) {
		this.parser = parser;
	}

	public IState consume(StringTokenizer tokens) {
		String t = tokens.nextToken();
		if (t.equals("<")) {
			return parser.elementState;
		} else {
			parser.textBuf.append(t);
		}
		return this;
	}
}

/*
 * Turns markup like a<b>bc</b> into plain text plus attribute spans, using a state machine over a
 * StringTokenizer that returns '<' and '>' as tokens. NormalState appends text, ElementState
 * handles tags and AttrState handles font attributes. All of them share this parser's textBuf,
 * fontStack, attrStack and attrList. The attrStack is owned by the caller and carries spans still
 * open at the end of one call into the next.
 */
package sf.blacksun.util.text;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

public class AttrTextParser {

	public static final int ALIGN_NONE = 0;
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_CENTER = 2;
	public static final int ALIGN_RIGHT = 4;
	public static final int ALIGN_ALT = 16;
	public static final int ALIGN_HR_BEFORE = 32;
	public static final int ALIGN_HR_AFTER = 64;
	
	IState normalState = new NormalState(this);
	IState attrState = new AttrState(this);
	IState elementState = new ElementState(this);
	StringBuffer textBuf = new StringBuffer();
	Stack fontStack;
	List attrList = new ArrayList();
	List attrStack;
	int align = ALIGN_NONE;

	public static AttrTextParser parse(String input, Font f, List attrStack) {

		AttrTextParser state = new AttrTextParser();
		state.attrStack = attrStack;
		// Empty input returns at once, with fontStack left null and no open spans closed.
		if (input.length() == 0) {
			return state;
		}
		
		IState s;
		StringTokenizer tokens;

		state.fontStack = new Stack(); 
		state.fontStack.push(f);
		
		s = state.normalState;
		tokens = new StringTokenizer(input, "<>", true);

		// default is just text
		while (tokens.hasMoreTokens()) {
			s = s.consume(tokens);
		}

		// Close still-open attributes at the end of the text; the open ones
		// continue from position 0 on the next call.
		TextAttr attr;
		TextAttr a;
		// Example: for a<b>bc the open b span starting at 1 yields a copy spanning 1 to 3 in
		// attrList, while the original stays on the stack with start 0.
		for (int ii=state.attrStack.size()-1; ii>=0; ii--) {
			attr = (TextAttr) state.attrStack.get(ii);
			a = new TextAttr(attr);
			attr.setStart(0);
			a.setEnd(state.textBuf.length());
			state.attrList.add(a);
		}

		return state;
	}
	
	public String getText() { return textBuf.toString(); }
	public List getAttrs() { return attrList; }
	public int getAlign() { return align; }
}

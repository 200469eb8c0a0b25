/*
 * Handles the contents of one tag between '<' and '>'. The tag text is split again on whitespace
 * and '=', and its lowercased first word picks the action. Style, size and font tags push a font
 * onto fontStack, and tags other than alignment ones open a TextAttr on attrStack with end -1.
 * Alignment tags set bits in align. A closing tag pops the font and moves the matching span to
 * attrList with its end set.
 */
package sf.blacksun.util.text;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.List;
import java.util.StringTokenizer;

import sf.blacksun.util.Msg;
import sf.blacksun.util.attr.ColorFactory;

class ElementState implements IState {

	AttrTextParser parser;

	ElementState(AttrTextParser parser) {
		this.parser = parser;
	}

	public IState consume(StringTokenizer tokens) {
		String t = tokens.nextToken();
		if (t.equals(">")) {
			return parser.normalState;
		} else {
			// Splitting on '=' as well makes size=14 yield the tokens size and 14.
			StringTokenizer attrTokens = new StringTokenizer(t, " \t\r\n\f=");
			t = attrTokens.nextToken();
			t = t.toLowerCase();
			List attrStack = parser.attrStack;
			if (t.startsWith("/")) {  // end element
				if (t.equals("/b") || t.equals("/i") || t.equals("/bi")
					|| t.equals("/size") || t.equals("/font")) {
					// The size check keeps the base font that parse pushed. Color pushes no font,
					// so /color is not in this list.
					if (parser.fontStack.size() > 1) {
						parser.fontStack.pop();
					}
				}
				return endElement(t);
			} else if (t.equals("b")) {
				Font f = (Font) parser.fontStack.peek();
				// deriveFont(int) replaces the style rather than adding to it, so <i> inside <b>
				// gives plain italic; bi gives the combined style.
				f = f.deriveFont(Font.BOLD);
				parser.fontStack.push(f);
				attrStack.add( new TextAttr(t, parser.textBuf.length(), -1,
					TextAttribute.FONT, f) );
			} else if (t.equals("i")) {
				Font f = (Font) parser.fontStack.peek();
				f = f.deriveFont(Font.ITALIC);
				parser.fontStack.push(f);
				attrStack.add( new TextAttr(t, parser.textBuf.length(), -1,
					TextAttribute.FONT, f) );
			} else if (t.equals("bi")) {
				Font f = (Font) parser.fontStack.peek();
				f = f.deriveFont(Font.BOLD|Font.ITALIC);
				parser.fontStack.push(f);
				attrStack.add( new TextAttr(t, parser.textBuf.length(), -1,
					TextAttribute.FONT, f) );
			} else if (t.equals("center")) {
				parser.align |= AttrTextParser.ALIGN_CENTER;
			} else if (t.equals("left")) {
				parser.align |= AttrTextParser.ALIGN_LEFT;
			} else if (t.equals("right")) {
				parser.align |= AttrTextParser.ALIGN_RIGHT;
			} else if (t.equals("alt")) {
				parser.align |= AttrTextParser.ALIGN_ALT;
			} else if (t.equals("hr")) {
				// An hr seen before any text marks a rule before the line; otherwise the rule
				// comes after it.
				if (parser.textBuf.length() == 0) {
					parser.align |= AttrTextParser.ALIGN_HR_BEFORE;
				} else {
					parser.align |= AttrTextParser.ALIGN_HR_AFTER;
				}
			} else if (t.equals("font")) {
				attrStack.add( new TextAttr(t, parser.textBuf.length(), -1) );
				// One font per element, which AttrState replaces and /font pops.
				parser.fontStack.push(parser.fontStack.peek());
				IState s = parser.attrState;
				while (attrTokens.hasMoreTokens()) {
					s = s.consume(attrTokens);
				}
			} else if (t.equals("color")) {
				TextAttr attr = new TextAttr(t, parser.textBuf.length(), -1);
				String color = attrTokens.nextToken();
				if (color.startsWith("\"")) {
					color = color.substring(1, color.length() - 1);
				}
				attr.add( TextAttribute.FOREGROUND, ColorFactory.create(color) );
				attrStack.add( attr );
			} else if (t.equals("size")) {
				TextAttr attr = new TextAttr(t, parser.textBuf.length(), -1);
				String size = attrTokens.nextToken();
				if (size.startsWith("\"")) {
					size = size.substring(1, size.length() - 1);
				}
				Font f = (Font) parser.fontStack.peek();
				f = f.deriveFont( Msg.parseFloat( size ) );
				parser.fontStack.push(f);
				attr.add( TextAttribute.FONT, f);
				attrStack.add( attr );
			}
		}
		return this;
	}

	/**
	 * Closes only the innermost open span, and only when its name matches the tag; otherwise
	 * attrStack is left as is. The closed span ends at the current text length, so for a<b>bc</b>
	 * it spans 1 to 3.
	 */
	private IState endElement(String t) {
		List attrStack = parser.attrStack;
		if (attrStack.size() > 0) {
			int index = attrStack.size() - 1; 
			TextAttr attr = (TextAttr) attrStack.get( index );
        	String name = attr.getName();
			if (t.equals("/" + name)) {
				attrStack.remove( index );
				attr.setEnd(parser.textBuf.length());
				parser.attrList.add( attr );
			}
		}
		return this;
	}
	
	private String skipSpace(StringTokenizer tokens) {
		String s;
		while (tokens.hasMoreTokens()) {
			s = tokens.nextToken();
			s = s.trim();
			if (s.length() <= 0) continue;
			return s;
		}
		return null;
	}
}

/*
 * Parses the attributes of a font element, such as color="red" size=14, after ElementState has
 * split them on whitespace and '='. Each consume call reads one attribute name and then its value.
 * It adds the matching TextAttribute to the font TextAttr at the top of the parser's attrStack and
 * writes the resulting font back over the top of fontStack.
 */
package sf.blacksun.util.text;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.StringTokenizer;

import sf.blacksun.util.Msg;
import sf.blacksun.util.attr.ColorFactory;

class AttrState implements IState {

	AttrTextParser parser;

	AttrState(AttrTextParser parser) {
		this.parser = parser;
	}

	public IState consume(StringTokenizer tokens) {
		Font f;
		String t = tokens.nextToken();
		if (t.equals(">")) {
			return parser.normalState;
		} else {
			// The last entry is the font span that ElementState just opened, so the attributes
			// collect on that open span.
			TextAttr attr = (TextAttr) parser.attrStack.get( parser.attrStack.size()-1 );
			f = (Font) parser.fontStack.peek();
			if (t.equals("color")) {
				String color = tokens.nextToken();
				if (color.startsWith("\"")) {
					// A quoted value such as "14" loses its first and last character and becomes
					// 14; an unquoted value is used as is.
					color = color.substring(1, color.length() - 1);
				}
				attr.add( TextAttribute.FOREGROUND, ColorFactory.create(color) );
			} else if (t.equals("size")) {
				String size = tokens.nextToken();
				if (size.startsWith("\"")) {
					size = size.substring(1, size.length() - 1);
				}
				f = f.deriveFont( Msg.parseFloat( size ) );
				attr.add( TextAttribute.FONT, f);
			}
			// Replaces the font that ElementState pushed for this element.
			parser.fontStack.set(parser.fontStack.size() - 1, f);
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

/*
 * Named span of text from start to end carrying parallel lists of TextAttribute keys and values;
 * the parser keeps end at -1 while the span is still open.
 */
package sf.blacksun.util.text;

import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.List;

public class TextAttr {
	String name;
	List keys;
	List values;
	int start;
	int end;
	
	public TextAttr(String name, int start, int end) {
		this.name = name;
		this.start = start;
		this.end = end;
		keys = new ArrayList();
		values = new ArrayList();
	}
	
	public TextAttr(String name, int start, int end, TextAttribute key,
		Object value) {
		this( name, start, end);
		// A null key leaves the key and value lists empty.
		if (key != null) {
			add(key, value);
		}
	}

	public TextAttr(TextAttr model) {
		this(model.getName(), model.getStart(), model.getEnd());
		// Copies both lists, so attributes added to the copy leave the model unchanged; the values
		// themselves are shared.
		keys = new ArrayList(model.getKeyList());
		values = new ArrayList(model.getValueList());
	}
	
	public void add(TextAttribute key,
	Object value) {
		keys.add(key);
		values.add(value);
	}
	
	public String getName() { return name; }
	public int size() { return keys.size(); }
	public Object getKey(int index) { return keys.get(index); }
	public Object getValue(int index) { return values.get(index); }
	public List getKeyList() { return keys; }
	public List getValueList() { return values; }
	public int getStart() { return start; }
	public int getEnd() { return end; }

	public void setStart(int start) { this.start = start; }
	public void setEnd(int end) { this.end = end; }
	
	public String toString() {
		// Example output: b(1,3) followed by each key=value pair, with no separator between pairs.
		StringBuffer sb = new StringBuffer(name + "(" + start + "," + end + ") ");
		int size = size();
		for (int ii=0; ii<size; ii++) {
			sb.append(
				getKey(ii).toString() + "=" + getValue(ii).toString()
			);
		}
		return sb.toString();
	}
}

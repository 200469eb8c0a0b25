package sf.blacksun.util.attr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import sf.blacksun.util.Msg;
import sf.blacksun.util.struct.IntList;

/**
 * The X11 colour names and their 24-bit RGB values, read from the rgb.txt beside this class.
 * Names are matched in lower case with the spaces removed.
 */
public class RGBTable
{
	private static final String NAME = "RGBTable";
	
	private static final Map nameToRGB = new HashMap();
	private static final Map rgbToName = new HashMap();
	
	/** The value of each entry of the table. */
	public static final int[] RGB = load();
	
	private RGBTable() {
	}
	
	/**
	 * @return The RGB value of the colour name, -1 for an unknown name.
	 */
	public static int getRGB(final String name) {
		Integer rgb = (Integer) nameToRGB.get(name.toLowerCase().replace(" ", ""));
		return (rgb == null) ? -1 : rgb.intValue();
	}
	
	/**
	 * @return A lower-case colour name of the RGB value, null for a value that has no name.
	 */
	public static String getName(final int rgb) {
		return (String) rgbToName.get(Integer.valueOf(rgb));
	}
	
	private static int[] load() {
		IntList ret = new IntList();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(RGBTable.class.getResourceAsStream("rgb.txt"), "UTF-8"));
			for (String line; (line = r.readLine()) != null;) {
				String[] a = line.trim().split("\\s+", 4);
				if (a.length < 4 || line.startsWith("!")) continue;
				int rgb = (Integer.parseInt(a[0]) << 16) | (Integer.parseInt(a[1]) << 8) | Integer.parseInt(a[2]);
				String name = a[3].toLowerCase().replace(" ", "");
				nameToRGB.put(name, Integer.valueOf(rgb));
				if (!rgbToName.containsKey(Integer.valueOf(rgb))) rgbToName.put(Integer.valueOf(rgb), name);
				ret.add(rgb);
			}
			r.close();
		} catch (IOException e) {
			Msg.err(NAME + ": cannot read rgb.txt: " + e);
		}
		return ret.toArray();
	}
}

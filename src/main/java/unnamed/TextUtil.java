package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Shared statics: the MIDlet and its Display, the default font, the loaded images, key packing
 * and the text helpers (splitting, wrapping, UTF-8 and URL coding). DisplayManager is the same
 * class under a second name.
 */
public class TextUtil {

	private static MIDlet midlet;

	public static Display display;

	public static final Font defaultFont = Font.getDefaultFont();

	/** Loaded by AccountStore.init from /res; splashImage is the About screen's picture. */
	public static Image statusIcons, emoticonImage, icon, scrollArrows, watermark, splashImage;

	private static final String HEX = "0123456789ABCDEF";

	// Runs from MsnMIDlet.startApp and again from the MsnController constructor, with the same MIDlet.
	public static void initialize(MIDlet m) {
		midlet = m;
		display = Display.getDisplay(m);
	}

	public static MIDlet getMidlet() {
		return midlet;
	}

	public static Display getDisplay() {
		return display;
	}

	// A key holds the command char in bits 0-15 and its type (1 menu, 2 center, 4 right) in bits
	// 16-23, so a type 0 key equals its char.
	public static int packCharAndByte(char c, byte type) {
		return ((type & 0xFF) << 16) | c;
	}

	public static char toChar(int key) {
		return (char) (key & 0xFFFF);
	}

	public static byte getHighByte(int key) {
		return (byte) (key >> 16);
	}

	public static byte toFlag(int key) {
		return (byte) (key >> 16);
	}

	// Chars from 0x400 up name the soft key labels, the others index the main texts.
	public static String lookupString(int key) {
		char c = toChar(key);
		int lang = Strings.getLanguage();
		return (c >= 0x400) ? Strings.softkeyLabels[lang][c - 0x400] : Strings.mainStrings[lang][c];
	}

	// Vibrates when the Vibrate preference is on.
	public static void notifyUser() {
		if (AccountStore.vibrateSetting != 0) {
			display.vibrate(500);
		}
	}

	public static void playTypeSound() {
	}

	public static String[] splitLines(String s) {
		String[] lines = splitByChar(s, '\n');
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].endsWith("\r")) {
				lines[i] = lines[i].substring(0, lines[i].length() - 1);
			}
		}
		return lines;
	}

	public static String[] splitByChar(String s, char sep) {
		Vector v = splitToVector(s, sep);
		String[] parts = new String[v.size()];
		v.copyInto(parts);
		return parts;
	}

	// Empty tokens between separators are kept; a trailing separator ends the last token.
	public static Vector splitToVector(String s, char sep) {
		Vector v = new Vector();
		int start = 0, i;
		while ((i = s.indexOf(sep, start)) >= 0) {
			v.addElement(s.substring(start, i));
			start = i + 1;
		}
		if (start < s.length()) {
			v.addElement(s.substring(start));
		}
		return v;
	}

	// An emoticon placeholder is drawn 24 px wide, a leading colour marker not at all.
	private static int charWidth(Font font, char c) {
		return (c == '\uffff') ? 24 : (c == '\u0001' || c == '\u0002') ? 0 : font.charWidth(c);
	}

	// Word wrap to maxWidth, breaking inside a word only when it does not fit on a line by itself.
	// Returns null for null or "", and never an empty line.
	public static String[] wrapText(String text, Font font, int maxWidth) {
		if (text == null || text.length() == 0) {
			return null;
		}
		Vector v = new Vector();
		int len = text.length(), start = 0, w = 0, brk = -1;
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			if (c == '\n') { // a line break of the text itself
				if (i > start) {
					v.addElement(text.substring(start, i));
				}
				start = i + 1;
				w = 0;
				continue;
			}
			if (c == ' ') {
				brk = i;
			}
			w += charWidth(font, c);
			while (w > maxWidth && i > start) {
				int end = (brk > start) ? brk : i;
				v.addElement(text.substring(start, end));
				start = (end == brk) ? end + 1 : end;
				w = 0;
				for (int j = start; j <= i; j++) {
					w += charWidth(font, text.charAt(j));
				}
			}
		}
		if (start < len) {
			v.addElement(text.substring(start));
		}
		String[] lines = new String[v.size()];
		v.copyInto(lines);
		return lines;
	}

	public static String[] wrapAllLines(String[] lines, Font font, int maxWidth) {
		Vector v = new Vector();
		for (int i = 0; i < lines.length; i++) {
			String[] parts = wrapText(lines[i], font, maxWidth);
			for (int j = 0; parts != null && j < parts.length; j++) {
				v.addElement(parts[j]);
			}
		}
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}

	// Returns text + suffix, with text cut and ended by "..." where needed to fit maxWidth.
	public static String truncateWithSuffix(String text, Font font, String suffix, int maxWidth) {
		if (text == null) {
			text = "";
		}
		if (suffix == null) {
			suffix = "";
		}
		if (font.stringWidth(text + suffix) <= maxWidth) {
			return text + suffix;
		}
		int avail = maxWidth - font.stringWidth("..." + suffix);
		int n = text.length();
		while (n > 0 && font.substringWidth(text, 0, n) > avail) {
			n--;
		}
		return text.substring(0, n) + "..." + suffix;
	}

	// Lenient: a malformed sequence gives whatever chars its bytes make, it is not an error.
	public static String decodeUtf8(byte[] b, int off, int len) throws IOException {
		if (len <= 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer(len);
		int end = off + len;
		for (int i = off; i < end;) {
			int c = b[i++] & 0xFF;
			if (c >= 0xE0 && i + 1 < end) {
				c = ((c & 0x0F) << 12) | ((b[i] & 0x3F) << 6) | (b[i + 1] & 0x3F);
				i += 2;
			} else if (c >= 0xC0 && i < end) {
				c = ((c & 0x1F) << 6) | (b[i++] & 0x3F);
			}
			sb.append((char) c);
		}
		return sb.toString();
	}

	public static byte[] encodeUtf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	// %XX escapes are UTF-8 bytes; a malformed escape stays as it is.
	public static String urlDecode(String s) {
		if (s == null || s.indexOf('%') < 0) {
			return s;
		}
		byte[] b = encodeUtf8(s);
		int n = 0, hi, lo;
		for (int i = 0; i < b.length; i++, n++) {
			if (b[i] == '%' && i + 2 < b.length && (hi = Character.digit((char) b[i + 1], 16)) >= 0
					&& (lo = Character.digit((char) b[i + 2], 16)) >= 0) {
				b[n] = (byte) ((hi << 4) | lo);
				i += 2;
			} else {
				b[n] = b[i];
			}
		}
		try {
			return decodeUtf8(b, 0, n);
		} catch (IOException e) {
			return s;
		}
	}

	// Escapes controls, space, '%' and '+'; other chars are left for the UTF-8 step that follows.
	public static String escapeUrl(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c <= ' ' || c == '%' || c == '+') {
				sb.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 15));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// The version in the file name of an update URL, e.g. ".../MSN_1.2.3.jad" gives "1.2.3".
	public static String extractVersion(String url) {
		if (url == null) {
			return "";
		}
		String name = url.substring(url.lastIndexOf('/') + 1);
		int start = 0;
		while (start < name.length() && !Character.isDigit(name.charAt(start))) {
			start++;
		}
		int end = start;
		while (end < name.length() && (Character.isDigit(name.charAt(end)) || name.charAt(end) == '.')) {
			end++;
		}
		if (end > start && name.charAt(end - 1) == '.') {
			end--;
		}
		return name.substring(start, end);
	}
}

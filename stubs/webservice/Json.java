/*
 * Reads and writes JSON text. parse builds one reader whose cursor i moves forward as value()
 * dispatches on the next character to objects, arrays, strings, words and numbers. Each step
 * leaves i just past what it consumed, and at the end only blanks may remain. write walks maps,
 * lists and strings recursively and prints any other value as StringBuilder appends it. Bad input
 * ends in an IllegalArgumentException naming the offset reached.
 */
package webservice;

// Stand-in helper of the web-service replacement (not served): minimal JSON reading and writing with the JDK only.

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Objects become LinkedHashMap (key order kept), arrays ArrayList, numbers BigDecimal (written
 * back as they were read), plus String, Boolean and null.
 */
final class Json {

	private final String s;
	private int i;

	private Json(String text) {
		s = text;
	}

	static Object parse(String text) {
		Json json = new Json(text);
		Object value = json.value();
		json.skipBlanks();
		// Only blanks may follow the first value: for "1 2" the cursor stops at the 2, so this
		// throws.
		if (json.i != text.length()) {
			throw json.error("trailing text");
		}
		return value;
	}

	static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	private static void write(Object value, StringBuilder out) {
		if (value instanceof Map) {
			out.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				out.append(sep);
				// Keys go through toString, so a non-string key is still written as a JSON string.
				writeString(e.getKey().toString(), out);
				out.append(':');
				write(e.getValue(), out);
				sep = ",";
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			String sep = "";
			for (Object item : (List<?>) value) {
				out.append(sep);
				write(item, out);
				sep = ",";
			}
			out.append(']');
		} else if (value instanceof String) {
			writeString((String) value, out);
		} else {
			out.append(value); // BigDecimal, Integer, Boolean or null
		}
	}

	// Everything outside printable ASCII is escaped, so the bytes read the same in any charset.
	private static void writeString(String str, StringBuilder out) {
		out.append('"');
		for (char c : str.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		out.append('"');
	}

	private Object value() {
		skipBlanks();
		if (i >= s.length()) {
			throw error("value expected");
		}
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			i++;
			if (!next('}')) {
				do {
					// string() does not skip blanks itself, so they are skipped here before each
					// key.
					skipBlanks();
					String key = string();
					expect(':');
					// A repeated key replaces the earlier value but keeps its first place in the
					// order.
					map.put(key, value());
				} while (next(','));
				expect('}');
			}
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<Object>();
			i++;
			if (!next(']')) {
				do {
					list.add(value());
				} while (next(','));
				expect(']');
			}
			return list;
		}
		if (c == '"') {
			return string();
		}
		// Words match as prefixes only, so "nullx" reads null and the leftover x fails at the next
		// check.
		for (String word : new String[] { "true", "false", "null" }) {
			if (s.startsWith(word, i)) {
				i += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = i;
		// Gathers any run of number characters and leaves validity to BigDecimal. An empty run, as
		// at '}', or a malformed one like "1-2" ends in "unexpected character".
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
			i++;
		}
		try {
			return new BigDecimal(s.substring(start, i));
		} catch (NumberFormatException e) {
			throw error("unexpected character");
		}
	}

	private String string() {
		if (i >= s.length() || s.charAt(i) != '"') {
			throw error("string expected");
		}
		StringBuilder out = new StringBuilder();
		for (i++; s.charAt(i) != '"'; i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				c = s.charAt(++i);
				switch (c) {
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				// The four hex digits after u give the character, e.g. 0041 gives A. i moves past
				// them so that the loop's step lands after them.
				case 'u': c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; break;
				default: break; // \" \\ \/
				}
			}
			out.append(c);
		}
		// Steps over the closing quote.
		i++;
		return out.toString();
	}

	private boolean next(char c) {
		skipBlanks();
		if (i < s.length() && s.charAt(i) == c) {
			i++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!next(c)) {
			throw error("'" + c + "' expected");
		}
	}

	private void skipBlanks() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}

	/**
	 * Returned rather than thrown, so callers write throw error(...), which tells the compiler
	 * that path ends.
	 */
	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + i);
	}
}

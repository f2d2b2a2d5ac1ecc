/*
 * Stand-in, not the provider's code: a minimal XML element model for the provider stand-in's
 * XMPP part. It reads one stanza at a time from a stream and writes elements back as text.
 */
package provider;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads stanzas and writes elements by plain string scanning rather than with an XML parser, so
 * namespace prefixes stay in element and attribute names as written, and CDATA sections are
 * skipped along with their text instead of being kept as text.
 */
public class Xml {
	public String name;
	public final Map<String, String> attrs = new LinkedHashMap<String, String>();
	public final List<Xml> children = new ArrayList<Xml>();
	public String text = "";

	public Xml(String name) {
		this.name = name;
	}

	public Xml child(String name) {
		for (Xml c : children)
			if (c.name.equals(name))
				return c;
		return null;
	}

	public String childText(String name) {
		Xml c = child(name);
		return c == null ? null : c.text;
	}

	public Xml add(Xml c) {
		children.add(c);
		return this;
	}

	public Xml attr(String k, String v) {
		if (v == null)
			attrs.remove(k);
		else
			attrs.put(k, v);
		return this;
	}

	public Xml copy() {
		Xml x = new Xml(name);
		x.attrs.putAll(attrs);
		x.text = text;
		for (Xml c : children)
			x.children.add(c.copy());
		return x;
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder("<").append(name);
		for (Map.Entry<String, String> a : attrs.entrySet())
			sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
		if (children.isEmpty() && text.isEmpty())
			return sb.append("/>").toString();
		sb.append('>').append(escape(text));
		for (Xml c : children)
			sb.append(c.toXml());
		return sb.append("</").append(name).append('>').toString();
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Only the five predefined entities are decoded; numeric character references such as &#60;
	 * stay as written, whereas an XML parser turns them into characters.
	 */
	static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	/** Reads the stream header and then one whole stanza per call. */
	public static class StanzaReader {
		final Reader in;

		public StanzaReader(Reader in) {
			this.in = in;
		}

		/**
		 * The next stream header ("stream:stream" with its attributes) or stanza; null when the
		 * stream ends.
		 */
		public Xml next() throws IOException {
			StringBuilder stanza = new StringBuilder();
			int depth = 0;
			while (true) {
				int ch = in.read();
				if (ch < 0)
					return null;
				if (ch != '<') {
					if (depth > 0)
						stanza.append((char) ch);
					continue;
				}
				String tag = readTag();
				if (tag.startsWith("<?") || tag.startsWith("<!"))
					continue;
				if (tag.startsWith("<stream:stream"))
					return parse(tag.substring(0, tag.length() - 1) + "/>");
				if (tag.startsWith("</stream:stream"))
					return null;
				stanza.append(tag);
				if (tag.startsWith("</"))
					depth--;
				else if (!tag.endsWith("/>"))
					depth++;
				if (depth == 0)
					return parse(stanza.toString());
			}
		}

		String readTag() throws IOException {
			StringBuilder tag = new StringBuilder("<");
			char quote = 0;
			while (true) {
				int ch = in.read();
				if (ch < 0)
					throw new IOException("stream ended inside a tag");
				tag.append((char) ch);
				if (quote != 0) {
					if (ch == quote)
						quote = 0;
				} else if (ch == '"' || ch == '\'') {
					quote = (char) ch;
				} else if (ch == '>') {
					return tag.toString();
				}
			}
		}
	}

	/** Parses one element given as text. */
	public static Xml parse(String s) {
		int[] pos = { 0 };
		return element(s, pos);
	}

	static Xml element(String s, int[] pos) {
		int i = pos[0] + 1;
		int nameEnd = i;
		while (nameEnd < s.length() && " \t\r\n/>".indexOf(s.charAt(nameEnd)) < 0)
			nameEnd++;
		Xml x = new Xml(s.substring(i, nameEnd));
		i = nameEnd;
		while (true) {
			while (" \t\r\n".indexOf(s.charAt(i)) >= 0)
				i++;
			char c = s.charAt(i);
			if (c == '/' || c == '>')
				break;
			int eq = s.indexOf('=', i);
			String key = s.substring(i, eq).trim();
			char quote = s.charAt(eq + 1);
			int close = s.indexOf(quote, eq + 2);
			x.attrs.put(key, unescape(s.substring(eq + 2, close)));
			i = close + 1;
		}
		if (s.charAt(i) == '/') {
			pos[0] = s.indexOf('>', i) + 1;
			return x;
		}
		pos[0] = i + 1;
		StringBuilder text = new StringBuilder();
		while (true) {
			int lt = s.indexOf('<', pos[0]);
			text.append(s, pos[0], lt);
			if (s.startsWith("</", lt)) {
				pos[0] = s.indexOf('>', lt) + 1;
				x.text = unescape(text.toString().trim().isEmpty() && !x.children.isEmpty() ? "" : text.toString());
				return x;
			}
			pos[0] = lt;
			x.children.add(element(s, pos));
		}
	}
}

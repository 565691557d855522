/*
 * Stand-in for the app's backend, which can't be had: the HTTP plumbing of the stand-in server
 * FycServer (request parameters, multipart parts, JSON text, replies). JDK only.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Wire {

	/** One request: host (without port), path, and the query and form merged (form wins, last value wins, as PHP does). */
	static final class Call {
		String method, host, path;
		final Map<String, String> params = new HashMap<String, String>();
		/** File parts of a multipart body, by field name. */
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();

		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(Object o) {
			return new Reply(200, "application/json; charset=utf-8", Wire.json(o).getBytes(StandardCharsets.UTF_8));
		}

		static Reply html(String s) {
			return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}

		static Reply notFound() {
			return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	static Call read(HttpExchange ex) throws IOException {
		Call c = new Call();
		c.method = ex.getRequestMethod();
		String host = ex.getRequestHeaders().getFirst("Host");
		c.host = host == null ? "" : host.toLowerCase().replaceFirst(":\\d+$", "");
		c.path = ex.getRequestURI().getPath();
		form(ex.getRequestURI().getRawQuery(), c.params);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			form(new String(body, StandardCharsets.ISO_8859_1), c.params);
		} else if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), c);
		}
		return c;
	}

	private static void form(String raw, Map<String, String> into) throws IOException {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	/** Splits a multipart/form-data body: parts with a filename go to files, the others to params. */
	private static void multipart(byte[] body, String boundary, Call c) {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		int i = s.indexOf(delim);
		while (i >= 0 && !s.startsWith("--", i + delim.length())) {
			int head = i + delim.length() + 2;
			int headEnd = s.indexOf("\r\n\r\n", head);
			int next = s.indexOf("\r\n" + delim, headEnd);
			String headers = new String(body, head, headEnd - head, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
			String name = attr(headers, "name");
			String filename = attr(headers, "filename");
			if (filename == null) {
				c.params.put(name, new String(data, StandardCharsets.UTF_8));
			} else {
				c.files.put(name, data);
				c.fileNames.put(name, filename);
			}
			i = next + 2;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** An ordered JSON object from key, value, key, value... */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** JSON text of maps, collections, numbers, booleans and strings (anything else as its string). */
	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	private static void write(StringBuilder b, Object o) {
		if (o instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(sep);
				quote(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			String sep = "";
			for (Object x : (Collection<?>) o) {
				b.append(sep);
				write(b, x);
				sep = ",";
			}
			b.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else {
			quote(b, String.valueOf(o));
		}
	}

	private static void quote(StringBuilder b, String s) {
		b.append('"');
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				b.append('\\').append(ch);
			} else if (ch < 0x20) {
				b.append(String.format("\\u%04x", (int) ch));
			} else {
				b.append(ch);
			}
		}
		b.append('"');
	}
}

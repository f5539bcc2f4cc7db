/*
 * Holds the HTTP transport: PostLists builds a UTF-8 form body, posts it with fixed timeouts and a
 * fixed-length stream, and returns the reply text through readBody, which turns any status outside
 * 2xx into an IOException. Callers run it off the main thread and parse the JSON themselves. The
 * static label arrays map the server's numeric type codes to display text.
 */
package com.lorsalin.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

/**
 * The API server's address, the form POST every screen uses, and the type labels.
 */
public class Global {

	/**
	 * User types. A user's type code is its index here (RegisterActivity sends the picked index,
	 * the route list adapters show regers[user_type]).
	 */
	public static String[] regers = { "个人", "车主", "货主", "物流公司" };

	/**
	 * Car types. The server's ctype is one-based: CyAddActivity sends position + 1 and
	 * CyInfoActivity shows carstype[ctype - 1].
	 */
	public static String[] carstype = { "厢式货车", "平板车", "高栏车", "冷藏车", "集装箱车", "面包车" };

	/**
	 * Goods types. The server's ctype indexes this array directly (HyAddActivity, HyInfoActivity);
	 * entry 0 stands for "nothing chosen" and is refused by HyAddActivity's check.
	 */
	public static String[] goodstype = { "请选择", "普通货物", "机械设备", "建材", "食品饮料", "日用百货", "家具家电", "其他" };

	/** The API root, ending with '/'; the system property telmelio.server overrides it. */
	public static String getServer() {
		// Read on every call, so setting the property at runtime redirects later requests.
		return System.getProperty("telmelio.server", "http://203.0.113.1:55/");
	}

	/** The folder of uploaded logos, ad and notice images. */
	public static String getUpload() {
		// Example: a logo named a.png resolves to the server root followed by upload/a.png.
		return getServer() + "upload/";
	}

	/**
	 * POSTs the params form-encoded (UTF-8) to the server root + method and returns the reply body.
	 * Entries with a null value are left out.
	 */
	public static String PostLists(Set<Map.Entry<String, String>> params, String method) throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params) {
				// A null key or value drops the pair instead of sending the text null; for example
				// {id=7, access_token=null} sends only id=7.
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				// The ampersand goes before every pair but the first, so the body never begins or
				// ends with one.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		// The length is counted in encoded bytes, which setFixedLengthStreamingMode needs to match
		// exactly what is written.
		byte[] data = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(getServer() + method).openConnection();
		try {
			// Ten seconds to connect and fifteen to read; a timeout reaches the caller as an
			// IOException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return readBody(conn);
		} finally {
			// Runs whether the body was read or an exception escaped, so the connection is always
			// released.
			conn.disconnect();
		}
	}

	/** Reads a reply as UTF-8 text; a status other than 2xx throws IOException. */
	public static String readBody(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Example: 404 or 500 throws, so callers get an exception instead of an error page as the
		// reply.
		if (code < 200 || code >= 300) {
			throw new IOException("HTTP " + code + " from " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return new String(bytes.toByteArray(), "UTF-8");
	}
}

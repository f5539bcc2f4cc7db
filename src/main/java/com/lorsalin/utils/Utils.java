/*
 * Two helpers: a multipart/form-data upload to the server, and a lookup from a Uri to a file path.
 * post builds the whole body in memory first, so it can send it with a fixed length, then reads
 * the reply through Global.readBody. getRealFilePath asks the content resolver for the media
 * store's DATA column.
 */
package com.lorsalin.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorsalin.api.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class Utils {

	/**
	 * A multipart POST of the fields and files to the server root + method; each file goes under
	 * its map key (e.g. "uploadfile"). Null values and null files are left out. Returns the reply
	 * body.
	 */
	public static String post(String method, Map<String, String> params, Map<String, File> files) throws IOException {
		// The time-based boundary separates the parts, so it must not occur inside any field value
		// or file content.
		String boundary = "----telmelio" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(Global.getServer() + method).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Buffering the entire body, file bytes included, makes its length known before
			// sending, at the cost of holding every uploaded file in memory at once.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// A null key or value skips the entry instead of sending it as an empty part.
					if (entry.getKey() == null || entry.getValue() == null) {
						continue;
					}
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
					out.write(entry.getValue().getBytes("UTF-8"));
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					if (file == null) {
						continue;
					}
					// The part type comes from the extension alone: .png in any case gives
					// image/png, and anything else, such as photo.JPG or a.gif, is sent as
					// image/jpeg.
					String type = file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + type + "\r\n\r\n")
							.getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					in.close();
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The closing delimiter is the boundary followed by two dashes; every part above opens
			// with --boundary and ends with CRLF.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			// This has to be set before getOutputStream, and it uses the exact buffered byte count
			// as the content length.
			conn.setFixedLengthStreamingMode(out.size());
			OutputStream body = conn.getOutputStream();
			out.writeTo(body);
			body.close();
			return Global.readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The file path behind a file: uri (or a bare path) or a content: uri of the media store; null
	 * when there is none.
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A uri with no scheme is treated as a bare path, so /sdcard/a.jpg comes back as it is.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		// Any scheme other than file or content falls through and returns null.
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					// getColumnIndex gives -1 when the provider has no DATA column, which leaves
					// path null.
					if (index > -1) {
						path = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return path;
	}
}

/*
 * Streams an HTTP response body straight into a file in the external storage root and reports the
 * byte count to a ProgressDialog as it goes. The connection is always disconnected and both
 * streams are always closed, also when reading or writing throws.
 */
package com.lorsalin.utils;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into external storage, showing its progress in a dialog.
 */
public class DownLoadManager {

	/**
	 * Saves the file at path under the external storage directory, named after the last segment
	 * of the URL, and returns it. The dialog's max is the content length and its progress the
	 * bytes read so far.
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		try {
			pd.setMax(conn.getContentLength());
			String name = new URL(path).getPath();
			// Keeps the text after the last '/', so /files/app-1.apk gives app-1.apk, while a path
			// ending in '/' gives "" and takes the fallback name below.
			name = name.substring(name.lastIndexOf('/') + 1);
			if (name.length() == 0) {
				name = "update.apk";
			}
			File dir = Environment.getExternalStorageDirectory();
			dir.mkdirs();
			File file = new File(dir, name);
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				// Progress is the running byte total, so it reaches the dialog's max only when the
				// server sent a length and the whole body was read.
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					pd.setProgress(total);
				}
			} finally {
				fos.close();
				is.close();
			}
			return file;
		} finally {
			conn.disconnect();
		}
	}
}

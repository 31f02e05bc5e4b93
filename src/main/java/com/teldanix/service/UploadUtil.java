package com.teldanix.service;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teldanix.http.HttpUtils;

/**
 * Photo upload and download against the server's file store.
 */
public class UploadUtil {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Posts the file's bytes to {SERVER}Upload.ashx?name=<file name> and returns the
	 * stored file's path relative to SERVER (e.g. "UpFiles/3.jpg"); "" on failure.
	 */
	public static String uploadFile(File file) {
		HttpURLConnection conn = null;
		try {
			String url = Params.SERVER + "Upload.ashx?name=" + URLEncoder.encode(file.getName(), "UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(file.length());
			OutputStream os = conn.getOutputStream();
			InputStream in = new FileInputStream(file);
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				os.write(b, 0, n);
			}
			in.close();
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			while ((n = is.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			is.close();
			return buf.toString("UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Fetches and decodes an image; a path not starting with "http" is taken relative to SERVER. Null on failure. */
	public static Bitmap getBitMap(String url) {
		try {
			InputStream is = HttpUtils.getImageViewInputStream(url.startsWith("http") ? url : Params.SERVER + url);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

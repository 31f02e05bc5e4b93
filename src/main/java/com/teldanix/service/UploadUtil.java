package com.teldanix.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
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

	/**
	 * Posts the file's bytes to {SERVER}Upload.ashx?name=<file name> and returns the
	 * stored file's path relative to SERVER (e.g. "UpFiles/3.jpg"); "" on failure.
	 */
	public static String uploadFile(File file) {
		try {
			String url = Params.SERVER + "Upload.ashx?name=" + URLEncoder.encode(file.getName(), "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			InputStream in = new FileInputStream(file);
			try {
				return Webservice.post(conn, in, file.length()).trim();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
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

package com.mivaza.bshopping.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtility {

	/**
	 * A file name for an URL: the URL encoded, so it holds no path separator and differs for
	 * every URL.
	 */
	public static String getFileName(String url) {
		try {
			return URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String streamToString(InputStream is) throws IOException {
		return new String(readAll(is), "UTF-8");
	}

	public static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = is.read(buffer)) != -1)
			out.write(buffer, 0, count);
		return out.toByteArray();
	}
}

/*
 * Fetches an image from a URL as a Bitmap or as a Drawable using plain URLConnection.
 */
package com.mivaza.bshopping.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Data {
	public static Bitmap getBitmapFromURL(String url) throws IOException {
		return getBitmapFromURL(new URL(url));
	}

	public static Bitmap getBitmapFromURL(URL url) throws IOException {
		URLConnection connection = url.openConnection();
		connection.setUseCaches(true);
		Object response = connection.getContent();
		// getContent usually returns a stream rather than a Bitmap, so the body is decoded here.
		// RGB_565 uses half the memory of ARGB_8888 but has no alpha.
		if (!(response instanceof Bitmap)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			InputStream is = connection.getInputStream();
			// decodeStream returns null for data it cannot decode, so callers can receive null.
			response = BitmapFactory.decodeStream(is, null, options);
			is.close();
		}
		return (Bitmap) response;
	}

	public static Drawable getDrawableFromURL(String url, String srcName) throws IOException {
		return getDrawableFromURL(new URL(url), srcName);
	}

	public static Drawable getDrawableFromURL(URL url, String srcName) throws IOException {
		// Throws ClassCastException if the content handler returns something other than an
		// InputStream.
		InputStream is = (InputStream) url.getContent();
		Drawable drawable = Drawable.createFromStream(is, "src name");
		is.close();
		return drawable;
	}
}

/*
 * Decodes image bytes with a power-of-two sample size, chosen so that the result is still at least
 * the requested width and height.
 */
package com.mivaza.bshopping.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	public static Bitmap decodeAndScaleImage(byte[] imageData, int specifiedWidth, int specifiedHeight) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true; // Only calculate the size
			options.inPurgeable = true; // to reclaim pixel data memory
			BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
			int scale = 1;
			// With a 1000x800 image and a 200x200 target, scale goes 1 to 2 to 4 and stops because
			// 125 is less than 200, giving roughly 250x200.
			while ((options.outWidth / scale / 2) >= specifiedWidth && (options.outHeight / scale / 2) >= specifiedHeight)
				scale *= 2;
			// decode with inSampleSize
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = scale;
			options2.inPurgeable = true; // to reclaim pixel data memory
			bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options2);
		} catch (Exception e) {
		}
		return bitmap;
	}
}

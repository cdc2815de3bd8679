/*
 * Loads bitmaps for a URL from three tiers in turn: an in-memory map, a file in the app's private
 * files directory, and finally a network download through Data.getBitmapFromURL. getBitmap does
 * this lookup synchronously, and a download fills both the map and the file. getBitmapData runs
 * getBitmap on a new thread and hands the result to a Handler that updates the ImageView. The file
 * helpers all derive the file name with StringUtility.getFileName, so they must agree on it.
 */
package com.mivaza.bshopping.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.mivaza.OPApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {

	// Written by getBitmapData's threads while the UI thread reads it.
	private final Map<String, Bitmap> bitmapMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final Context context = OPApplication.getContext();

	public Bitmap getBitmap(final String url) {
		Bitmap bitmap = null;
		// A file hit is not copied into bitmapMap, so every later call decodes the file again.
		if (bitmapMap.containsKey(url)) {
			bitmap = bitmapMap.get(url);
		} else if (cachedFileExists(url)) {
			bitmap = getCachedFile(url);
		} else {
			try {
				bitmap = Data.getBitmapFromURL(url);
				// Content that does not decode is kept nowhere, so it is fetched again next time.
				if (bitmap != null) {
					bitmapMap.put(url, bitmap);
					cacheToFile(url, bitmap);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public void getBitmapData(final String url, final ImageView imageView) {
		// A view asked again for another address shows only the last one.
		imageView.setTag(url);
		// Even on a memory hit, the background load below still runs and sets the same bitmap a
		// second time.
		if (bitmapMap.containsKey(url)) {
			imageView.setImageBitmap(bitmapMap.get(url));
		}

		// The no-argument Handler binds to the calling thread's Looper, so this method must be
		// called from a Looper thread such as the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// The tag check drops results for a view that has since been given another URL.
				if (url.equals(imageView.getTag()))
					imageView.setImageBitmap((Bitmap) message.obj);
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = getBitmap(url);
				// A null result from a failed load is posted too and passed to setImageBitmap.
				Message message = handler.obtainMessage(1, bitmap);
				handler.sendMessage(message);
			}
		};
		thread.start();
	}

	private Boolean cachedFileExists(String url) {
		String fileName = StringUtility.getFileName(url);
		// Cached files are written with openFileOutput, so they live in the app's files directory
		File file = new File(context.getFilesDir(), fileName);
		return file.exists();
	}

	private Bitmap getCachedFile(String url) {
		Bitmap bitmap = null;
		String fileName = StringUtility.getFileName(url);

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			FileInputStream fis = context.openFileInput(fileName);

			// Decodes at full ARGB_8888 quality, although the file was written as lossy JPEG.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeStream(fis, null, options);
			fis.close();
		} catch (Exception e) {
			// FileNotFoundException, IOException
			e.printStackTrace();
		}
		return bitmap;
	}

	private void cacheToFile(String url, Bitmap bitmap) {
		String fileName = StringUtility.getFileName(url);
		try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			// At quality 20, images read back from disk look worse than the downloaded copy, and
			// any alpha channel is lost in JPEG.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);
		} catch (Exception e) {
			// FileNotFoundException, IOException
			e.printStackTrace();
		}
	}
}

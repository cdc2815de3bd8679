package com.mivaza.bshopping.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Images by id: from memory, then from the cache folder on disk, else fetched from their URL off
 * the UI thread, kept in both, and handed to the request's listener on the UI thread.
 */
public class RemoteImageCache extends ImageCache {
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(DEFAULT_MEM_CACHE_SIZE) {
		@Override
		protected int sizeOf(String id, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};
	private final File folder;
	private final ExecutorService fetcher = Executors.newSingleThreadExecutor();
	private final Handler uiThread = new Handler(Looper.getMainLooper());

	public RemoteImageCache(Context context) {
		folder = new File(context.getCacheDir(), "images");
		folder.mkdirs();
	}

	/**
	 * The bitmap when it is in memory or on disk; otherwise null, and the listener hears of the
	 * fetch.
	 */
	public Bitmap getImage(final ImageInfo info) {
		Bitmap bitmap = fromCache(info);
		if (bitmap != null)
			return bitmap;
		fetcher.execute(new Runnable() {
			@Override
			public void run() {
				// an earlier request for the same id may have fetched it meanwhile
				Bitmap bitmap = fromCache(info);
				Throwable error = null;
				try {
					if (bitmap == null)
						bitmap = fetch(info);
				} catch (Throwable e) {
					error = e;
				}
				deliver(info, bitmap, error);
			}
		});
		return null;
	}

	private Bitmap fromCache(ImageInfo info) {
		Bitmap bitmap = memory.get(info.id);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(file(info).getPath());
			if (bitmap != null)
				memory.put(info.id, bitmap);
		}
		return bitmap;
	}

	private Bitmap fetch(ImageInfo info) throws IOException {
		InputStream is = new URL(info.imageUrl).openStream();
		byte[] data;
		try {
			data = StringUtility.readAll(is);
		} finally {
			is.close();
		}
		Bitmap bitmap = info.sample ? BitmapUtils.decodeAndScaleImage(data, info.width, info.height)
				: BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null)
			throw new IOException("Not an image: " + info.imageUrl);
		memory.put(info.id, bitmap);
		FileOutputStream out = new FileOutputStream(file(info));
		try {
			bitmap.compress(info.format != null ? info.format : DEFAULT_COMPRESS_FORMAT, info.quality, out);
		} finally {
			out.close();
		}
		trimDisk();
		return bitmap;
	}

	/**
	 * Deletes the oldest files while the folder holds more than DEFAULT_DISK_CACHE_SIZE bytes.
	 */
	private void trimDisk() {
		File[] files = folder.listFiles();
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		long size = 0;
		for (File file : files) {
			size += file.length();
			if (size > DEFAULT_DISK_CACHE_SIZE)
				file.delete();
		}
	}

	private File file(ImageInfo info) {
		return new File(folder, StringUtility.getFileName(info.id));
	}

	private void deliver(final ImageInfo info, final Bitmap bitmap, final Throwable error) {
		if (info.listener == null)
			return;
		uiThread.post(new Runnable() {
			@Override
			public void run() {
				if (error == null)
					info.listener.onSuccess(info, bitmap);
				else
					info.listener.onFailure(error, info);
			}
		});
	}
}

package com.mivaza.bshopping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.mivaza.bshopping.util.BitmapCache;
import com.mivaza.bshopping.util.ImageCacheListener;
import com.mivaza.bshopping.util.ImageInfo;
import com.mivaza.bshopping.util.Network;
import com.mivaza.bshopping.util.NewsDateCompare;
import com.mivaza.bshopping.util.RemoteImageCache;
import com.mivaza.bshopping.util.StringUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feed and what is made from it, shared by the whole app.
 */
public class DataManager {
	public static JSONObject jsonData;
	/** The feed's news, newest first. */
	public static JSONArray arrNews;
	public static BitmapCache bitmapCache;
	public static Bitmap[] brandThumbs;
	public static Bitmap[] storeThumbs;

	public interface LoadSlidesComplete {
		void onComplete(Drawable[] images);
	}

	/**
	 * Downloads the feed from the address in bs_link.
	 */
	public static void loadData(Context context) throws IOException, JSONException {
		jsonData = new JSONObject(Network.downloadPageAsString(context.getString(R.string.bs_link)));
		JSONObject news = jsonData.getJSONObject("news");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Iterator<String> keys = news.keys(); keys.hasNext();)
			items.add(news.getJSONObject(keys.next()));
		Collections.sort(items, new NewsDateCompare());
		arrNews = new JSONArray(items);
		bitmapCache = new BitmapCache();
	}

	/**
	 * Returns the slides ready now, null for each one missing. When any is missing, it is fetched
	 * and onComplete gets all of them once every one has arrived.
	 */
	public static Drawable[] loadSlides(JSONArray slider, RemoteImageCache remoteImageCache,
			final LoadSlidesComplete listener) throws JSONException {
		final Drawable[] images = new Drawable[slider.length()];
		final int[] missing = { 0 };
		for (int i = 0; i < images.length; i++) {
			final int index = i;
			ImageInfo info = new ImageInfo();
			info.id = StringUtility.getFileName(slider.getString(i));
			info.imageUrl = slider.getString(i);
			info.sample = false;
			info.listener = new ImageCacheListener() {
				@Override
				public void onSuccess(ImageInfo info, Bitmap bitmap) {
					images[index] = new BitmapDrawable(bitmap);
					if (--missing[0] == 0)
						listener.onComplete(images);
				}
			};
			missing[0]++;
			Bitmap bitmap = remoteImageCache.getImage(info);
			if (bitmap != null) {
				images[i] = new BitmapDrawable(bitmap);
				missing[0]--;
			}
		}
		return images;
	}
}

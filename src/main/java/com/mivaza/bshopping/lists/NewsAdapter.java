/*
 * Lists news items, each with its caption, the name of its store and a cached article image; when
 * there is no news, a single watermark row is shown.
 */
package com.mivaza.bshopping.lists;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaza.bshopping.DataManager;
import com.mivaza.bshopping.ItemsAdapter;
import com.mivaza.bshopping.R;
import com.mivaza.bshopping.config.Assets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAdapter extends ItemsAdapter {

	protected static JSONObject stores;
	protected static JSONObject news;
	protected static JSONArray arrNews;
	protected static Bitmap[] thumbs;


	public NewsAdapter(Activity activity, JSONObject data) {
		super(activity);
		
		try {
			// If "stores" is missing, the exception skips the next assignments, so news and
			// arrNews keep values from an earlier adapter, or null.
			NewsAdapter.stores = data.getJSONObject("stores");
			NewsAdapter.news = data.getJSONObject("news");
			
			NewsAdapter.arrNews = DataManager.arrNews;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		// The count comes from the news object, but rows are read from arrNews by position, so
		// arrNews must hold at least that many items.
		return (NewsAdapter.news != null && NewsAdapter.news.length() > 0) ? NewsAdapter.news.length() : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = super.getView(position, convertView, parent);

		TextView title = (TextView) vi.findViewById(R.id.title);
		TextView artist = (TextView) vi.findViewById(R.id.artist);
		ImageView thumb = (ImageView) vi.findViewById(R.id.list_image);
		
		if (NewsAdapter.news != null && NewsAdapter.news.length() > 0) {
			
			try {
				JSONObject item = NewsAdapter.arrNews.getJSONObject(position);
				// The item's "store" value is a key into the stores object.
				JSONObject store = NewsAdapter.stores.getJSONObject(item.getString("store"));

				title.setText(item.getString("caption"));
				artist.setText("By " + store.getString("name"));
				// The image is looked up in DataManager.bitmapCache by the item's "articleImage"
				// value.
				thumb.setImageBitmap(DataManager.bitmapCache.getBitmap(item.getString("articleImage")));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			title.setTypeface(Assets.gillSans);
			artist.setTypeface(Assets.gillSans);

		} else {
			title.setText(activity.getResources().getString(R.string.news_watermark));
			thumb.setVisibility(View.GONE);
			artist.setVisibility(View.GONE);
		}

		return vi;
	}

}

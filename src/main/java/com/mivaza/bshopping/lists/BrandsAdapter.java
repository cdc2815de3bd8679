/*
 * Supplies one list row per brand in the "brands" object of the data passed in, showing its
 * caption, its key and a logo from the remote image cache. The brand object sits in a static
 * field, so every BrandsAdapter reads the one stored by the latest constructor. getView chooses
 * each row's key from one of three key arrays, and getImage builds the logo request, whose
 * listener sets the bitmap later if the row is still on screen.
 */
package com.mivaza.bshopping.lists;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaza.bshopping.DataManager;
import com.mivaza.bshopping.ItemsAdapter;
import com.mivaza.bshopping.R;
import com.mivaza.bshopping.config.Assets;
import com.mivaza.bshopping.util.ImageCache;
import com.mivaza.bshopping.util.ImageCacheListener;
import com.mivaza.bshopping.util.ImageInfo;
import com.mivaza.bshopping.util.RemoteImageCache;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandsAdapter extends ItemsAdapter {
	private RemoteImageCache remoteImageCache;
	protected static JSONObject brands;
	protected static Bitmap[] thumbs;
	/**
	 * When set, this replaces both other key sources in getView.
	 */
	protected JSONArray order = null;
	private boolean defaultNames = false;

	public BrandsAdapter(Activity activity, JSONObject data,RemoteImageCache imageCache, boolean defaultNames) {
		super(activity);
		this.defaultNames = defaultNames;
		thumbs = DataManager.brandThumbs;
		try {
			// On failure only the trace is printed, and brands keeps its earlier static value, or
			// null if none was ever set.
			BrandsAdapter.brands = data.getJSONObject("brands");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.remoteImageCache = imageCache;
	}
	
	public BrandsAdapter(Activity activity, JSONObject data,RemoteImageCache imageCache) {
		this(activity, data, imageCache,false);
	}
	
	public BrandsAdapter(Activity activity, JSONObject data,JSONArray order, RemoteImageCache imageCache) {
		this(activity, data, imageCache,false);
		this.order = order;
	}

	@Override
	public int getCount() {
		return BrandsAdapter.brands.length();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row keeps its old contents, so every field below is set again.
		if (convertView == null)
			vi = inflater.inflate(R.layout.simple_list_row, null);

		TextView title = (TextView) vi.findViewById(R.id.title);
		TextView data = (TextView) vi.findViewById(R.id.data);
		ImageView thumb = (ImageView) vi.findViewById(R.id.list_image);
		title.setTypeface(Assets.gillSans);

		try {
			// When defaultNames is true the brands' own names are used; otherwise the shared
			// "brands_order" array is used, and a non-null order replaces either one.
			JSONArray keys = BrandsAdapter.brands.names();
			
			if(!defaultNames)
				keys = DataManager.jsonData.getJSONArray("brands_order");
			
			if(order != null)
				keys = order;
				
			
			// A position past the end of the chosen keys throws, and the row is returned with
			// whatever it showed before.
			data.setText(keys.getString(position));
			
			JSONObject brand = BrandsAdapter.brands.getJSONObject(keys.getString(position));
			title.setText(brand.getString("caption"));		
			// The caption doubles as the cache id, so "Blue Star" becomes "blue-star_brand" in
			// getImage.
			ImageInfo imageInfo = getImage(brand.getString("caption")+"_brand", brand.getString("logo"), position, parent); 			
			thumb.setImageBitmap(remoteImageCache.getImage(imageInfo));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return vi;
	}
	
	private ImageInfo getImage(String id, String imageUrl, int rowPosition, ViewGroup parent){
		ImageInfo imageInfo = new ImageInfo();
		String cacheID = StringUtils.replace(id, " ", "-");
		try {
			cacheID = StringUtils.lowerCase(cacheID);
			imageInfo.id = cacheID;
			imageInfo.imageUrl = imageUrl;
			imageInfo.width = 96;
			imageInfo.height = 69;
			imageInfo.format = Bitmap.CompressFormat.JPEG;
			imageInfo.quality = ImageCache.DISK_COMPRESS_QUALITY_VERY_HIGH;
			imageInfo.sample = true;

			// parent must be a ListView; if the cast fails, the exception is caught and the
			// request is returned without a listener.
			final ListView mainListView = (ListView) parent;
			
		    imageInfo.listener = new ImageCacheListener() {
	   			@Override
	   			public void onSuccess(ImageInfo imageInfo, Bitmap image) {
		   			int start = mainListView.getFirstVisiblePosition();
		   			int end = mainListView.getLastVisiblePosition();
		   			// Only visible rows are updated, and children are counted from the first
		   			// visible position, so row 12 with row 10 first visible is child 2.
		   			if(rowPosition >= start && rowPosition <= end)
		   			{
		   				View curView = mainListView.getChildAt(rowPosition - start);
		   				ImageView artView = (ImageView) curView.findViewById(R.id.list_image);
		   				artView.setImageBitmap(image);
		   			}
	   			}
	   			
	   			@Override
	   			public void onFailure(Throwable error, ImageInfo imageInfo) {
	   				error.printStackTrace();
	   				
	   				Log.i("OP_DEBUG", "This is very bad");
	   			}
		    };
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return imageInfo;
	}

}

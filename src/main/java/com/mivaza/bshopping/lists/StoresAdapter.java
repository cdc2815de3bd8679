/*
 * Lists stores with name, thumbnail and distance to the nearest of each store's places, in an
 * order chosen from three key sources. The store object is kept in a static field shared by every
 * StoresAdapter and replaced by each constructor, and an empty object yields a single watermark
 * row. Each row's image request carries a listener that updates the row once the image arrives.
 * With GPS available, each row also starts a location request whose listener writes the distance
 * only while the row still shows the same store.
 */
package com.mivaza.bshopping.lists;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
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
import com.mivaza.bshopping.core.GlobalPosition;
import com.mivaza.bshopping.util.ImageCache;
import com.mivaza.bshopping.util.ImageCacheListener;
import com.mivaza.bshopping.util.ImageInfo;
import com.mivaza.bshopping.util.RemoteImageCache;

import java.text.DecimalFormat;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoresAdapter extends ItemsAdapter {
	private RemoteImageCache remoteImageCache;
	protected static JSONObject stores;
	protected static Bitmap[] thumbs;
	protected String filter = "";
	/**
	 * When set, this takes precedence over both other key sources.
	 */
	protected JSONArray order = null;
	private boolean defaultNames = false;
	/**
	 * One helper is shared by all rows, and each bound row calls init on it again.
	 */
	private GlobalPosition globalPosition;

	public StoresAdapter(Activity activity, JSONObject data, RemoteImageCache remoteImageCache, boolean defaultNames) {
		super(activity);
		this.defaultNames = defaultNames;
		thumbs = DataManager.storeThumbs;
		globalPosition = new GlobalPosition(activity);
		this.remoteImageCache = remoteImageCache;
		
		try {
			// On failure only the trace is printed, and stores keeps its earlier static value, or
			// null.
			StoresAdapter.stores = data.getJSONObject("stores");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public StoresAdapter(Activity activity, JSONObject data, RemoteImageCache remoteImageCache) {
		this(activity, data, remoteImageCache,false);
	}
	
	public StoresAdapter(Activity activity, JSONObject data,JSONArray order, RemoteImageCache remoteImageCache) {
		this(activity, data, remoteImageCache,false);
		this.order = order;
	}

	@Override
	public int getCount() {

		if (StoresAdapter.stores.length() > 0)
			return stores.length();
		else
			return 1;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = super.getView(position, convertView, parent);

		TextView title = (TextView) vi.findViewById(R.id.title);
		TextView data = (TextView) vi.findViewById(R.id.data);
		final TextView artist = (TextView) vi.findViewById(R.id.artist);
		ImageView thumb = (ImageView) vi.findViewById(R.id.list_image);

		if (stores.length() <= 0) {
			title.setText(activity.getResources().getString(R.string.stores_watermark));
			thumb.setVisibility(View.GONE);
			artist.setVisibility(View.GONE);
		} else {
			
			artist.setText("GPS Unavailable");
			try {
				
				// When defaultNames is false the shared "stores_order" array replaces these names,
				// and a non-null order replaces both; the position must be a valid index into
				// whichever array is chosen.
				JSONArray keys = stores.names();
				
				if(!defaultNames)
					keys = DataManager.jsonData.getJSONArray("stores_order");
				
				if(order != null)
					keys = order;
				
				// The data view gets the raw store key, while title gets the display name.
				data.setText(keys.getString(position));
				
				JSONObject store = stores.getJSONObject(keys.getString(position));
				title.setText(store.getString("name"));
				// Earlier listeners of a recycled row find another store here and write nothing.
				artist.setTag(store);
				
				ImageInfo imageInfo = getImage(store.getString("name"), store.getString("thumb"), position, parent);
				// Shows what the cache returns now; getImage has already sent the same request
				// once, and its listener updates the row if the image arrives later.
				thumb.setImageBitmap(remoteImageCache.getImage(imageInfo));
				
				if (globalPosition.isGPSAvailable()) {
					// This is fetched before the text changes, so a store without "places" keeps
					// "GPS Unavailable" and starts no location request.
					final JSONArray places = store.getJSONArray("places");
					artist.setText("Getting Location...");
					
					globalPosition.init(10, 6000, new LocationListener() {

						@Override
						public void onLocationChanged(Location loc) {
							if (loc != null && artist.getTag() == store) {
								globalPosition.addStartPoint(
										loc.getLatitude(), loc.getLongitude());

								// This starts at the largest float so the first place always
								// becomes the minimum. With no places, no distance is shown.
								float minDistance = Float.MAX_VALUE;
								
								try {
									for (int i = 0; i < places.length(); i++) {
										JSONObject pos = places.getJSONObject(i).getJSONObject("position");
										
										globalPosition.addEndPoint(pos.getDouble("latitude"),pos.getDouble("longitude"));
										
										// distance() is read after each place is added, and the
										// smallest value is kept, so readings of 5.2, 1.7 and 3.0
										// give 1.7, shown as "1.7km away".
										if(globalPosition.distance() < minDistance)
											minDistance = globalPosition.distance();
									}
								} catch (JSONException e) {
									// A place without a position ends the loop early, and the
									// smallest distance among the places read so far is still
									// shown.
									e.printStackTrace();
								}
								
								DecimalFormat df = new DecimalFormat("#.##");
								String distance = df.format(minDistance);
								artist.setText(minDistance == Float.MAX_VALUE ? "" : distance+"km away");
							}
						}

						@Override
						public void onStatusChanged(String provider,
								int status, Bundle extras) {
						}

						@Override
						public void onProviderEnabled(String provider) {
						}

						@Override
						public void onProviderDisabled(String provider) {
						}
					});
					
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			title.setTypeface(Assets.gillSans);
			artist.setTypeface(Assets.gillSans);
			
		}

		return vi;
	}

	/**
	 * Builds a 96 by 69 JPEG request keyed by the store name, lower-cased with spaces turned into
	 * hyphens, so "Main Street" becomes "main-street".
	 */
	private ImageInfo getImage(String id, String imageUrl, int rowPosition, ViewGroup parent) {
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

			// The parent must be a ListView; if the cast fails, it is caught and the request goes
			// out without a listener.
			final ListView mainListView = (ListView) parent;

			imageInfo.listener = new ImageCacheListener() {
				@Override
				public void onSuccess(ImageInfo imageInfo, Bitmap image) {
					int start = mainListView.getFirstVisiblePosition();
					int end = mainListView.getLastVisiblePosition();
					// Rows off screen are skipped, and visible rows are list children counted from
					// the first visible position, so row 7 with row 5 first visible is child 2.
					if (rowPosition >= start && rowPosition <= end) {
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
		remoteImageCache.getImage(imageInfo);		
		
		return imageInfo;
	}

}

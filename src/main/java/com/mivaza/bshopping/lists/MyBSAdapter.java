/*
 * Shows the user's saved stores, one row per key in the order array, with name, thumbnail and
 * distance from the current location, or a single watermark row when the store object is empty.
 * Store data sits in a static field shared by every MyBSAdapter, while the order array and
 * location helper belong to each instance. Every row gets a touch handler: a horizontal swipe
 * shows or hides its trash button, and a tap opens the store. The trash button removes the store
 * from the data, the order and the favorites, then redraws the list.
 */
package com.mivaza.bshopping.lists;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaza.OPApplication;
import com.mivaza.bshopping.DataManager;
import com.mivaza.bshopping.ItemsAdapter;
import com.mivaza.bshopping.MainScreen;
import com.mivaza.bshopping.R;
import com.mivaza.bshopping.config.Assets;
import com.mivaza.bshopping.core.GlobalPosition;
import com.mivaza.bshopping.util.ImageCache;
import com.mivaza.bshopping.util.ImageCacheListener;
import com.mivaza.bshopping.util.ImageInfo;
import com.mivaza.bshopping.util.RemoteImageCache;
import com.mivaza.bshopping.util.Utility;

import java.text.DecimalFormat;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBSAdapter extends ItemsAdapter {
	private RemoteImageCache remoteImageCache;
	protected static JSONObject stores;
	protected static Bitmap[] thumbs;
	protected JSONArray order;
	protected String filter = "";
	/**
	 * Every getView call overwrites this, so it names only the row bound last.
	 */
	protected String storeId = "";
	private GlobalPosition globalPosition;

	public MyBSAdapter(Activity activity, JSONObject data, JSONArray order, RemoteImageCache remoteImageCache) {
		super(activity);
			
		thumbs = DataManager.storeThumbs;
		globalPosition = new GlobalPosition(activity);
		this.remoteImageCache = remoteImageCache;
	
		// Row positions index this array, which is kept as returned by Utility.reverseJSONArray.
		this.order = Utility.reverseJSONArray(order);
		
		try {
			MyBSAdapter.stores = data.getJSONObject("stores");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		// This returns 1, not 0, when the store object is empty, so the watermark row appears.
		return (MyBSAdapter.stores.length() <= 0) ? 1 : MyBSAdapter.stores.length();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = super.getView(position, convertView, parent);

		TextView title = (TextView) vi.findViewById(R.id.title);
		final TextView artist = (TextView) vi.findViewById(R.id.artist);
		ImageView thumb = (ImageView) vi.findViewById(R.id.list_image);
		
		if (MyBSAdapter.stores.length() <= 0) {
			
			title.setText(activity.getResources().getString(R.string.mybs_watermark));
			thumb.setVisibility(View.GONE);
			artist.setVisibility(View.GONE);
			
		} else {
			
			final ImageButton trashButton = (ImageButton) vi.findViewById(R.id.trash_button);
			artist.setText("GPS Unavailable");
			try {
				// optString gives an empty string for a missing index, but the lookup below then
				// throws, and the row stays as far as it was filled.
				storeId = order.optString(position);
				JSONObject store = MyBSAdapter.stores.getJSONObject(order.getString(position));
				title.setText(store.getString("name"));
				// Earlier listeners of a recycled row find another store here and write nothing.
				artist.setTag(store);
				
				ImageInfo imageInfo = getImage(store.getString("name"), store.getString("thumb"), position, parent); 
				thumb.setImageBitmap(remoteImageCache.getImage(imageInfo));

				if (globalPosition.isGPSAvailable()) {
					artist.setText("Getting Location...");
					// A store without "places" throws here, so the text stays "Getting
					// Location..." and no location request starts.
					final JSONArray places = store.getJSONArray("places");

					globalPosition.init(10, 6000, new LocationListener() {

						@Override
						public void onLocationChanged(Location loc) {
							if (loc != null && artist.getTag() == store) {
								globalPosition.addStartPoint(loc.getLatitude(),
										loc.getLongitude());

								try {
									for (int i = 0; i < places.length(); i++) {
										JSONObject pos = places.getJSONObject(i)
												.getJSONObject("position");
										
										// All places are added as end points, and distance() is
										// read once, after the loop.
										globalPosition.addEndPoint(pos.getDouble("latitude"),pos.getDouble("longitude"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								// The pattern keeps at most two decimals and drops trailing zeros,
								// so 3.14159 shows as "3.14" and 2.0 as "2".
								DecimalFormat df = new DecimalFormat("#.##");
								String distance = df.format(globalPosition.distance());
								artist.setText(distance+"km away");
							}
						}

						@Override
						public void onStatusChanged(String provider, int status,
								Bundle extras) {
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

			// id of the store shown in this row, for the row's own listeners
			final String rowStoreId = storeId;

			trashButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						trashButton.setVisibility(View.GONE);
						stores.remove(rowStoreId);
						// This uses the position the row was bound with; notifyDataSetChanged
						// rebinds every row, so the shifted positions are picked up.
						order.remove(position);
						OPApplication.favorites.removeStore(rowStoreId);
						
						Log.d("OP_DEBUG", "Remove MyBS - "+rowStoreId);
						
						// getCount now reports one fewer row, and an emptied store object brings
						// back the watermark row.
						MyBSAdapter.this.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			// A tap casts the activity to MainScreen, so this adapter must run in one.
			vi.setOnTouchListener(new View.OnTouchListener(){
				private int _xDown = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean ret = false;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Consuming ACTION_DOWN lets the view receive the matching ACTION_UP;
						// every other action returns false.
						ret = true;
						_xDown = (int) event.getX();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						ret = true;
						// Down at x 100 and up at 170 gives 70, which shows the trash button; up
						// at 130 gives 30, which counts as a tap.
						int _xUp = (int) event.getX();

						// swipe right shows the trash button, swipe left hides it, a tap opens the store
						if ((_xUp - _xDown) > 50) {
							trashButton.setVisibility(View.VISIBLE);

						} else if ((_xDown - _xUp) > 50) {
							trashButton.setVisibility(View.GONE);
							
						}else
						{
							((MainScreen)activity).showStoreDetails(rowStoreId);
						}
					}

					return ret;
				}
			});
		}

		return vi;
	}
	
	/**
	 * Builds the same 96 by 69 JPEG request as the other adapters and sends it to the cache before
	 * returning; getView then asks the cache again and shows that result.
	 */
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

			final ListView mainListView = (ListView) parent;
			
		    imageInfo.listener = new ImageCacheListener() {
	   			@Override
	   			public void onSuccess(ImageInfo imageInfo, Bitmap image) {
		   			int start = mainListView.getFirstVisiblePosition();
		   			int end = mainListView.getLastVisiblePosition();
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
		
		remoteImageCache.getImage(imageInfo);
				
		return imageInfo;
	}
	

}

/*
 * Fills a news detail screen, already present in the activity, from one news JSON object. Each
 * setNews call replaces the item and rewrites the title, description and image. It then rebuilds
 * the linked store block: thumbnail, name, website links, a click that opens the store's own
 * details, and, when GPS is available, a distance line that a location callback fills in later.
 * Store data is found by the news item's store id in the shared DataManager JSON, and images come
 * through the shared bitmap cache.
 */
package com.mivaza.bshopping.views;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaza.OPApplication;
import com.mivaza.bshopping.DataManager;
import com.mivaza.bshopping.MainScreen;
import com.mivaza.bshopping.R;
import com.mivaza.bshopping.core.GlobalPosition;
import com.mivaza.bshopping.util.Utility;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetails extends DetailsViews{
	/**
	 * Current news item. The store block's click listener reads the store id from this field at
	 * click time, so it follows later setNews calls.
	 */
	private JSONObject news = null;
	
	/**
	 * The views are filled during construction, so the activity must already hold the news layout.
	 */
	public NewsDetails(JSONObject news, Activity activity){
		super(activity);
		this.setNews(news);
	}
	
	public void setNews(JSONObject news){
		this.news = news;
		this.update();
	}
	
	public void update(){
		TextView newsTitle 		= (TextView) activity.findViewById(R.id.news_title);
		TextView newsDescription= (TextView) activity.findViewById(R.id.news_description);
		ImageView newsImage 	= (ImageView) activity.findViewById(R.id.news_image);
		LinearLayout storeHolder= (LinearLayout) activity.findViewById(R.id.news_store_holder);
		
		// The first missing key stops the remaining steps. Title and description are set before the
		// image, so they still show, but the store block is then left as it was. The images load
		// off the UI thread and show when they arrive.
		try {
			newsTitle.setText(news.getString("caption"));
			newsDescription.setText(news.getString("content"));			
			DataManager.bitmapCache.getBitmapData( news.getString("image"), newsImage );
			
			this.addStore(storeHolder);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Looks for list_image, title and artist inside storeHolder, and for news_links in the
	 * activity. The links are cleared first so repeated updates don't stack old ones.
	 */
	private void addStore(LinearLayout storeHolder){
		ImageView storeImage 	= (ImageView) storeHolder.findViewById(R.id.list_image);
		TextView storeTitle 	= (TextView) storeHolder.findViewById(R.id.title);
		final TextView storeArtist 	= (TextView) storeHolder.findViewById(R.id.artist);
		
		LinearLayout storeLinks = (LinearLayout) activity.findViewById(R.id.news_links);
		storeLinks.removeAllViews();
		
		try{
		
			// A store id missing from the stores map throws here. The block then keeps its
			// previous content, apart from the links that were just cleared.
			JSONObject store = DataManager.jsonData.getJSONObject("stores").getJSONObject(news.getString("store"));
			// Listeners left from an earlier news item find another store here and write nothing.
			storeArtist.setTag(store);
			storeHolder.setClickable(true);
			storeHolder.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					try {
						((MainScreen) activity).showStoreDetails( news.getString("store") );
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			DataManager.bitmapCache.getBitmapData( store.getString("thumb"), storeImage );
			storeImage.setClickable(true);
			
			storeTitle.setText( store.getString("name") );
			storeTitle.setClickable(true);
			
			
			final GlobalPosition globalPosition = new GlobalPosition(OPApplication.getContext());
			// Runs of spaces collapse to one, so the split gives one entry per address: "a.ro
			// b.ro" becomes two links.
			String website = store.getString("website").replaceAll(" +", " ");
			if (website!=null && !website.equals("")) {
				final String [] websites = website.split(" ");
				for(int i=0;i<websites.length;i++) {
					final TextView storeLink = new TextView(activity);
					final int index = i;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Every link but the last gets a 15-unit gap below it. Only the margin depends
					// on this if; the lines after it run for every link.
					if (i<websites.length-1)
						params.setMargins(0, 0, 0, 15);
					    
						storeLink.setLayoutParams(params);
	                    storeLink.setTextColor(activity.getResources().getColor(R.color.bs_link_text));
	                    storeLink.setBackgroundColor(Color.WHITE);
	                    storeLink.setTextSize(15);
	                    storeLink.setText(websites[i]);
	                    storeLink.setOnClickListener(new View.OnClickListener() {
	                    	
							@Override
							public void onClick(View v) { Utility.openInBrowser("http://"+websites[index], activity); }
	                    	
	                    });
	                    storeLinks.addView(storeLink);
				}
			}
			
			
			// Without GPS the distance line keeps whatever text it had before.
			if ( globalPosition.isGPSAvailable() ) {
				storeArtist.setText("Getting Location...");
				
				final JSONArray places = store.getJSONArray("places");
				
				// Only onLocationChanged does any work; the other three callbacks are empty.
				globalPosition.init(10, 6000, new LocationListener()
				{
					public void onStatusChanged(String provider, int status, Bundle extras) 
					{ }
					
					public void onProviderEnabled(String provider) 
					{ }
					
					public void onProviderDisabled(String provider) 
					{ }
					
					public void onLocationChanged(Location location) 
					{
						if ( location != null && storeArtist.getTag() == store )
						{
	 							
							globalPosition.addStartPoint(location.getLatitude(), location.getLongitude());
	 							
							try{
								for(int i=0; i<places.length(); i++){
									JSONObject pos = places.getJSONObject(i).getJSONObject("position");
									globalPosition.addEndPoint(pos.getDouble("latitude"), pos.getDouble("longitude"));
								}
	 								
	 						} catch (JSONException e) {
	 							e.printStackTrace();
	 						}
							
							// With "#.##", a distance of 3.14159 shows as "3.14km away", and 2.5
							// shows as "2.5km away".
							DecimalFormat decimalFormat = new DecimalFormat("#.##"); 
							String distance = decimalFormat.format( globalPosition.distance() );

							storeArtist.setText(distance+"km away");
						} 
					} 
				} );
					
			} 
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

}

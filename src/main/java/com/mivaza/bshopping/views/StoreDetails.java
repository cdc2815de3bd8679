/*
 * Fills a store detail screen, already present in the activity, from a store JSON object. update
 * runs only from setStoreId or from the slide-loading callback, so the store object must be set
 * before the id. Each run rebuilds the slide bullets and slider, the website links, the favourite,
 * map and share buttons, the list of places, the social buttons and the collapsible description.
 * Each container is cleared first so repeated runs don't stack views. The click listeners read the
 * store and storeId fields when clicked, so they act on whatever store is current.
 */
package com.mivaza.bshopping.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mivaza.OPApplication;
import com.mivaza.bshopping.DataManager;
import com.mivaza.bshopping.MainScreen;
import com.mivaza.bshopping.R;
import com.mivaza.bshopping.components.Slider;
import com.mivaza.bshopping.util.RemoteImageCache;
import com.mivaza.bshopping.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetails extends DetailsViews{
	/**
	 * Read by update and by every click listener at click time, so a later setStore changes what
	 * the existing buttons act on.
	 */
	private JSONObject store = null;
	/**
	 * Used for the favourites check and as the store parameter of the map page. It stays empty
	 * until setStoreId is called.
	 */
	private String storeId="";
	/**
	 * True while the shortened description is showing, so the next see_more click expands it. It
	 * is not reset when a new store is shown.
	 */
	private boolean expandDescription = true;
	private Drawable[] slideImages = null;
	/**
	 * Created on the first update and reused on later ones, which hand it the new drawables and
	 * bullets.
	 */
	private Slider storesSlider = null;
	private ImageView slidePreloader=null;
	private RemoteImageCache remoteImageCache;
	/**
	 * Application context, used for the share PopupMenu. It is set after setStore, which doesn't
	 * trigger an update.
	 */
	private Context context;
	
	public StoreDetails(JSONObject store, Activity activity, RemoteImageCache remoteImageCache ){
		super(activity);
		this.remoteImageCache = remoteImageCache;
		this.setStore(store);
		this.context=activity.getApplicationContext();
		
		
		// The store_preloader drawable must be an AnimationDrawable, or the cast fails.
		slidePreloader = (ImageView) activity.findViewById(R.id.store_preloader);
		AnimationDrawable preloaderAnimation = (AnimationDrawable) slidePreloader.getDrawable();
		preloaderAnimation.start();
	}
	public void setStore(JSONObject store){
		this.store = store;
	}
	public JSONObject getStore(){
		return store;
	}
	/**
	 * Triggers a full rebuild, so when the store changes too, setStore must be called first.
	 */
	public void setStoreId(String storeId){
		this.storeId = storeId;
		this.update();
	}
	
	public void update(){
		final TextView description 	= (TextView) activity.findViewById(R.id.store_description);
		final Button see_more 	= (Button) activity.findViewById(R.id.see_more);
		String tempDescription = "";
		
		try{
			
			LinearLayout bulletsHolder = (LinearLayout) activity.findViewById(R.id.bullets_container);
			bulletsHolder.removeAllViews();
			
			// One 20×20 bullet with a 10-unit left margin per slider entry. A missing slider key
			// skips everything up to the description, which then stays empty with see_more hidden.
			int sliderCount = store.getJSONArray("slider").length();
			
			ImageView[] bullets = new ImageView[sliderCount];
			
			for (int i=0;i<sliderCount;i++)
			{
				ImageView bullet = new ImageView(activity);
				bullet.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bullet.getLayoutParams();
				layoutParams.setMargins(10, 0, 0, 0);
				bullet.setImageDrawable(activity.getResources().getDrawable(R.drawable.slider_circles));
				bullet.setAdjustViewBounds(true);
				
				bullets[i] = bullet;
				bulletsHolder.addView(bullet);
			}
			
			// onComplete runs update again, which sets the preloader visible, and only then hides
			// the preloader, so it ends up hidden.
			slideImages = DataManager.loadSlides(store.getJSONArray("slider"), remoteImageCache,new DataManager.LoadSlidesComplete(){

				
				@Override
				public void onComplete(Drawable[] images) {
					StoreDetails.this.update();
					slidePreloader.setVisibility(View.GONE);
				}});
			
			slidePreloader.setVisibility(View.VISIBLE);

			// The slider is built once, bound to imageSwitcher2; later updates only replace its
			// drawables and bullets.
			if(storesSlider == null){
				storesSlider = new Slider(activity, R.id.imageSwitcher2, slideImages, true, false);
				storesSlider.setBullets(bullets);
			}else{
				storesSlider.setDrawables(slideImages);
				storesSlider.setBullets(bullets);
			}
			
			
			LinearLayout storeLinks = (LinearLayout) activity.findViewById(R.id.store_links);
			storeLinks.removeAllViews();
			
			
			String website = store.getString("website").replaceAll(" +", " ");
			if (website!=null && !website.equals("")) {
				final String [] websites = website.split(" ");
				for(int i=0;i<websites.length;i++) {
					final TextView storeLink = new TextView(activity);
					final int index = i;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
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
			
			
			// Read last, so a missing key anywhere above leaves it empty. The helpers below each
			// catch their own JSON errors.
			tempDescription = store.getString("description");
			this.addTopButtons();
			this.addPlaces();
			this.addSocialButtons();
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		final String fullText = tempDescription;
		String tmpText = fullText;
		// Texts over 200 characters are cut to their first 200 plus "...". A 250-character text
		// shows 200 characters and the ellipsis, with see_more visible.
		if (fullText.length()>200) {
			tmpText = tmpText.subSequence(0, 200)+"...";
		} 
		final String description_text = tmpText;
		
		if (fullText.length()>200){
			// The text follows the button, which keeps its state across updates.
			description.setText(expandDescription ? description_text : fullText);
			see_more.setVisibility(View.VISIBLE);
		}else{
			description.setText(fullText);
			see_more.setVisibility(View.GONE);
		}
		
		
		// Each update replaces the listener with one that holds this update's short and full
		// texts. On each click it swaps the text, the button label and the arrow, then flips
		// expandDescription.
		see_more.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				if(expandDescription){
					description.setText(fullText);
					see_more.setText(activity.getResources().getString(R.string.see_less));
					see_more.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.drawable.arrow_up), null);
				}else{
					description.setText(description_text);
					see_more.setText(activity.getResources().getString(R.string.see_more));
					see_more.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.drawable.arrow_down), null);
				}
				expandDescription = !expandDescription;
			}
		});
	}
	
	/**
	 * The favourite button's state comes from the shared favourites by storeId. The map and share
	 * listeners are replaced on every update.
	 */
	private void addTopButtons(){
		final Button mybsButton = (Button) activity.findViewById(R.id.add_bs);
		final Button mapButton = (Button) activity.findViewById(R.id.map_store);
		Button shareButton = (Button) activity.findViewById(R.id.share_store);
		if(OPApplication.favorites.hasStore(storeId)){
			Log.d("OP_DEBUG","Gioc ID - "+this.storeId);
			mybsButton.setSelected(true);
			// An add handler from an earlier update would save the store again.
			mybsButton.setOnClickListener(null);
		}else{
			mybsButton.setSelected(false);
			// Saves the current store object under storeId and shows the button as selected.
			mybsButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					OPApplication.favorites.addStore(storeId, store);
					Utility.showToast("The store was added to your favorite stores collection.", activity);
					mybsButton.setSelected(true);
				} 
			});
		}
		
		// Toggles the map WebView. Showing it loads the bundled map page for storeId only when the
		// WebView isn't already on that exact URL, so reopening the same store keeps the loaded
		// page. The button turns dark while the map shows and grey when it is hidden.
		mapButton.setOnClickListener(new View.OnClickListener(){
			
			@SuppressLint("SetJavaScriptEnabled")
			public void onClick(View v) {
				WebView mapView = (WebView) activity.findViewById(R.id.map_view);
				mapView.getSettings().setJavaScriptEnabled(true);
				if(mapView.getVisibility()==View.GONE){
					String url = "file:///android_asset/map/index.html?store="+storeId;
					if(mapView.getUrl()==null || !mapView.getUrl().contentEquals(url)){
						mapView.loadUrl(url);
					}
					mapView.setVisibility(View.VISIBLE);
					mapButton.setBackgroundColor(Color.parseColor("#222222"));
				}else{
					mapView.setVisibility(View.GONE);
					mapButton.setBackgroundColor(Color.parseColor("#9a9a9a"));
				}
			} 
		});
		
		// Shares the store's description and its space-collapsed website string. The Facebook item
		// goes through MainScreen, and any other menu item sends email.
		shareButton.setOnClickListener(new View.OnClickListener(){
			
			@TargetApi(11)
			public void onClick(final View v) {
				try {
					String content = store.getString("name")+"<br />";
					final String website = store.getString("website").replaceAll(" +", " ");
					
					
					if (website!=null && website!="") {
						final String [] websites = website.split(" ");
						for(int i=0;i<websites.length;i++) {
							content+="<a href=\"http://"+websites[i]+"\">"+websites[i]+"</a><br />";
						}
					}
					
					content += store.getString("description");
					final String text = store.getString("description");
					
					// The popup is anchored to the tapped share button.
					final PopupMenu popup = new PopupMenu(context, v);
					MenuInflater inflater = popup.getMenuInflater();
				    inflater.inflate(R.menu.share_menu, popup.getMenu());
				    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							
							if(item.getItemId()==R.id.share_fb){
								((MainScreen) activity).shareToFacebook("Hey, I just used Bucharest Shopping Mobile App to discover this store!", text,website);
							}else{
								Utility.sendEmail("Hey, I just used Bucharest Shopping Mobile App to discover this store!",text, activity, website);
							}
							
							return true;
						}
					});
				    popup.show();
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		});
		
	}
	
	/**
	 * Adds one place_row per entry in places, each with a 3-unit bottom margin. A bad entry stops
	 * the loop and keeps the rows already added.
	 */
	private void addPlaces(){
		LinearLayout placesList = (LinearLayout) activity.findViewById(R.id.places_list);
		placesList.removeAllViews();
		try{
			JSONArray places = store.getJSONArray("places");
			int count = places.length();
			
			for(int i=0; i<count; i++){
				final JSONObject place = places.getJSONObject(i);
				View placeView = inflater.inflate(R.layout.place_row,null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				TextView directions = (TextView) placeView.findViewById(R.id.get_directions);
				TextView address 	= (TextView) placeView.findViewById(R.id.store_address);
				TextView schedule 	= (TextView)placeView.findViewById(R.id.store_schedule);
				TextView phone 		= (TextView)placeView.findViewById(R.id.store_phone);
				final String phoneNumber		= place.getString("phone");
				String scheduleText= place.getString("schedule");
				// Breaks the line between a time range and the word that follows it: "10:00-22:00
				// Mon-Sun" becomes "10:00-22:00\nMon-Sun". "10-22 Mon-Fri 10-20 Sat" becomes
				// "10-22\nMon-Fri 10-20\nSat".
				scheduleText = scheduleText.replaceAll("([0-9:-]+)( )([a-zA-Z-]+)", "$1\n$3");
				
				address.setText(place.getString("address"));
				schedule.setText(scheduleText);
				phone.setText(phoneNumber);
				
				// The position is read at click time; a place without one logs the error and does
				// nothing.
				directions.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						try {
							JSONObject pos = place.getJSONObject("position");
							
							double currentLatitude = 0;
							double currentLongitude = 0;
							double targetLatitude = pos.getDouble("latitude");
							double targetLongitude = pos.getDouble("longitude");
							Utility.getDrivingDirections(currentLatitude, currentLongitude, targetLatitude, targetLongitude, activity);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
				
				// Calls the phone text exactly as stored, with no reformatting.
				phone.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) { Utility.callTo(phoneNumber,  activity); }
				});
				lp.setMargins(0, 0, 0, 3);
				placesList.addView(placeView, lp);
				
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * All four keys must exist. If one is missing, the holder stays empty, because it was cleared
	 * before the reads.
	 */
	private void addSocialButtons(){
		LinearLayout socialHolder = (LinearLayout) activity.findViewById(R.id.social_holder);
		socialHolder.removeAllViews();
		try{
			final String facebook = store.getString("facebook");
			final String twitter = store.getString("twitter");
			final String google = store.getString("google_plus");
			final String instagram = store.getString("instagram");
			
			int buttonsCount = 0;	
			
			View socialView = inflater.inflate(R.layout.social_menu,null);
			
			ImageButton social_fb = (ImageButton) socialView.findViewById(R.id.social_fb);
			ImageButton social_tw = (ImageButton) socialView.findViewById(R.id.social_tw);
			ImageButton social_go = (ImageButton) socialView.findViewById(R.id.social_go);
			ImageButton social_ig = (ImageButton) socialView.findViewById(R.id.social_ig);
			
			// Each button starts grey and disabled; only a non-empty handle turns it coloured and
			// enabled further down.
			social_fb.setImageDrawable(activity.getResources().getDrawable(R.drawable.facebook_gray));
			social_tw.setImageDrawable(activity.getResources().getDrawable(R.drawable.twitter_gray));
			social_go.setImageDrawable(activity.getResources().getDrawable(R.drawable.google_gray));
			social_ig.setImageDrawable(activity.getResources().getDrawable(R.drawable.instagram_gray));
			
			social_fb.setEnabled(false);
			social_tw.setEnabled(false);
			social_go.setEnabled(false);
			social_ig.setEnabled(false);
			
			// A value containing http: or https: opens as given; any other value is appended to
			// the site's base URL. Facebook handles open in the Facebook app when it is installed,
			// and in the browser otherwise.
			social_fb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String facebook_url = "https://www.facebook.com/"+ facebook;
						
						if(facebook.contains("http:") || facebook.contains("https:")){
							facebook_url=facebook;
							Utility.openInBrowser(facebook_url, activity);
							return;
						}
						if(Utility.isFacebookAppInstalled()){
							Utility.openInFacebookApp(facebook, activity);
						}else{
							Utility.openInBrowser(facebook_url, activity);
						}
					
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			social_tw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    String twitter_url = "https://twitter.com/"+ twitter;
                    if(twitter.contains("http:") || twitter.contains("https:")){
                    	twitter_url=twitter;
                    }
                    
                    Utility.openInBrowser(twitter_url, activity);
				}
			});
			
			social_go.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
                    String google_url = "https://plus.google.com/"+ google;
                    if(google.contains("http:") || google.contains("https:")){
                    	google_url=google;
                    }
                    Utility.openInBrowser(google_url, activity);
				}
			});
			
			social_ig.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
                    String instagram_url = "https://instagram.com/"+ instagram;
                    if(instagram.contains("http:") || instagram.contains("https:")){
                    	instagram_url=instagram;
                    }
                    Utility.openInBrowser(instagram_url, activity);
				}
			});
			
			
			if(!facebook.equals("")){
				social_fb.setVisibility(View.VISIBLE);
				social_fb.setImageDrawable(activity.getResources().getDrawable(R.drawable.facebook));
				social_fb.setEnabled(true);
				buttonsCount++;
			}
			
			if(!twitter.equals("")){
				social_tw.setVisibility(View.VISIBLE);
				social_tw.setImageDrawable(activity.getResources().getDrawable(R.drawable.twitter));
				social_tw.setEnabled(true);
				buttonsCount++;
			}
			if(!google.equals("")){
				social_go.setVisibility(View.VISIBLE);
				social_go.setImageDrawable(activity.getResources().getDrawable(R.drawable.google));
				social_go.setEnabled(true);
				buttonsCount++;
			}
			if(!instagram.equals("")){
				social_ig.setVisibility(View.VISIBLE);
				social_ig.setImageDrawable(activity.getResources().getDrawable(R.drawable.instagram));
				social_ig.setEnabled(true);
				buttonsCount++;
			}
			
			
			// buttonsCount only feeds this debug line.
			Log.d("OP_DEBUG",buttonsCount+" Buttons");
			// Added even when all four handles are empty, in which case it shows only grey,
			// disabled buttons.
			socialHolder.addView(socialView);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

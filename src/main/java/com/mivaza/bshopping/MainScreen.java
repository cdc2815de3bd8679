/*
 * Loads the feed once at creation, fills the stores, brands, sales and news lists from it, and
 * switches a ViewFlipper between those lists, the saved stores list and the store and news detail
 * views. Toolbar buttons pick flipper children by index, while rows open detail views found by id.
 * The detail objects are built on first use and then reused, and one RemoteImageCache serves the
 * image lists and the store details. Sharing builds a web share address and hands it to the
 * browser.
 */
package com.mivaza.bshopping;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mivaza.OPApplication;
import com.mivaza.bshopping.lists.BrandsAdapter;
import com.mivaza.bshopping.lists.MyBSAdapter;
import com.mivaza.bshopping.lists.NewsAdapter;
import com.mivaza.bshopping.lists.SalesAdapter;
import com.mivaza.bshopping.lists.StoresAdapter;
import com.mivaza.bshopping.util.Network;
import com.mivaza.bshopping.util.RemoteImageCache;
import com.mivaza.bshopping.util.Utility;
import com.mivaza.bshopping.views.NewsDetails;
import com.mivaza.bshopping.views.StoreDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher activity: loads the feed and flips between the lists and the detail screens.
 */
public class MainScreen extends Activity {
	/** The toolbar's buttons, each showing the list at the same index of the flipper. */
	private static final int[] BUTTONS = { R.id.stores, R.id.brands, R.id.sale, R.id.mybs, R.id.news };
	/**
	 * Child i must be the list for BUTTONS[i]; the detail views are reached by id through show.
	 */
	private ViewFlipper viewFlipper;
	private RemoteImageCache remoteImageCache;
	private StoreDetails storeDetails = null;
	private NewsDetails newsDetails = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the feed and the news and sales lists' images are fetched on the UI thread
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		setContentView(R.layout.activity_main_screen);
		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		remoteImageCache = new RemoteImageCache(this);

		// Stays false both when offline and when loadData throws; either way a toast appears and
		// onCreate returns before any adapter or listener is set, so the lists stay empty.
		boolean loaded = false;
		if (Network.isConnected()) {
			try {
				DataManager.loadData(this);
				loaded = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!loaded) {
			Utility.showToast(getString(R.string.network_inavailable), this);
			return;
		}

		ListView storesList = (ListView) findViewById(R.id.stores_list);
		ListView newsList = (ListView) findViewById(R.id.news_list);
		storesList.setAdapter(new StoresAdapter(this, DataManager.jsonData, remoteImageCache));
		((ListView) findViewById(R.id.brands_list)).setAdapter(new BrandsAdapter(this, DataManager.jsonData, remoteImageCache));
		((ListView) findViewById(R.id.sales_list)).setAdapter(new SalesAdapter(this, DataManager.jsonData));
		newsList.setAdapter(new NewsAdapter(this, DataManager.jsonData));

		storesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// The store id is read from the row's data TextView, not from position, so the row
				// must carry the key used under "stores".
				showStoreDetails(((TextView) row.findViewById(R.id.data)).getText().toString());
			}
		});
		newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				try {
					// Position indexes arrNews, which loadData sorts newest first, so this relies
					// on the news list showing its rows in that same order.
					JSONObject news = DataManager.arrNews.getJSONObject(position);
					if (newsDetails == null)
						newsDetails = new NewsDetails(news, MainScreen.this);
					else
						newsDetails.setNews(news);
					show(R.id.news_details_view);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		for (int i = 0; i < BUTTONS.length; i++) {
			final int index = i;
			findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The saved stores list gets a new adapter on every tap, so stores added or
					// removed since then show up.
					if (BUTTONS[index] == R.id.mybs)
						((ListView) findViewById(R.id.mybs_list)).setAdapter(new MyBSAdapter(MainScreen.this,
								OPApplication.favorites.getData(), OPApplication.favorites.getOrder(), remoteImageCache));
					viewFlipper.setDisplayedChild(index);
				}
			});
		}
	}

	private void show(int viewId) {
		// indexOfChild turns the view's id into its flipper position, so detail views can sit
		// anywhere among the children.
		viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(viewId)));
	}

	public void showStoreDetails(String storeId) {
		try {
			// An id missing from "stores" throws here; the exception is logged and the current
			// view stays.
			JSONObject store = DataManager.jsonData.getJSONObject("stores").getJSONObject(storeId);
			if (storeDetails == null)
				storeDetails = new StoreDetails(store, this, remoteImageCache);
			storeDetails.setStore(store);
			storeDetails.setStoreId(storeId);
			show(R.id.store_details_view);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens Facebook's web share page for the store's first website. Facebook's own sharing needs
	 * its sign-in service, which this app does not carry.
	 */
	public void shareToFacebook(String title, String text, String website) {
		Utility.openInBrowser("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode("http://" + website.split(" ")[0])
				+ "&t=" + Uri.encode(title) + "&quote=" + Uri.encode(text), this);
	}
}

/*
 * Exercises MainScreen as a whole under Robolectric: which ViewFlipper page is shown after start
 * and after taps, the path taken without a network, the news detail page with its store block, and
 * how the saved-stores list is rebuilt. Each test starts a fresh screen with Screens.start and
 * reads views by id through the two helpers, text and shown.
 */
package com.mivaza.bshopping;

import static com.mivaza.bshopping.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mivaza.OPApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static String text(MainScreen screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The id of the flipper's current child, which is how the tests tell which page is on screen.
	 */
	private static int shown(MainScreen screen) {
		return ((ViewFlipper) screen.findViewById(R.id.view_flipper)).getCurrentView().getId();
	}

	@Test
	public void startShowsTheStoresOfTheFeed() {
		MainScreen screen = start();
		ListView stores = (ListView) screen.findViewById(R.id.stores_list);
		assertEquals(R.id.stores_list, shown(screen));
		// There are three rows in feed order, and the first is Blue Harbour with id s2, not s1.
		assertEquals(3, stores.getChildCount());
		assertEquals("Blue Harbour", ((TextView) stores.getChildAt(0).findViewById(R.id.title)).getText());
		assertEquals("s2", ((TextView) stores.getChildAt(0).findViewById(R.id.data)).getText());
	}

	@Test
	public void withoutNetworkShowsTheMessage() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network is set before start, so the screen shows the network toast and leaves
		// the stores list without an adapter.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainScreen screen = start();
		assertEquals(screen.getString(R.string.network_inavailable), ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) screen.findViewById(R.id.stores_list)).getAdapter());
	}

	@Test
	public void storeTapOpensItsDetails() {
		MainScreen screen = start();
		ListView stores = (ListView) screen.findViewById(R.id.stores_list);
		// Position and id are both 1, which selects the second row, Casa Verde.
		stores.performItemClick(stores.getChildAt(1), 1, 1);
		assertEquals(R.id.store_details_view, shown(screen));
		assertTrue(text(screen, R.id.store_description).startsWith("Casa Verde sells"));
	}

	@Test
	public void newsTapOpensTheItemAndItsStoreBlockOpensTheStore() throws Exception {
		MainScreen screen = start();
		screen.findViewById(R.id.news).performClick();
		ListView news = (ListView) screen.findViewById(R.id.news_list);
		news.performItemClick(news.getChildAt(0), 0, 0);
		assertEquals(R.id.news_details_view, shown(screen));
		assertEquals("Summer collection", text(screen, R.id.news_title));
		TextView storeName = (TextView) screen.findViewById(R.id.news_store_holder).findViewById(R.id.title);
		assertEquals("Blue Harbour", storeName.getText());
		// the store's picture is fetched off the UI thread and shows when it arrives
		ImageView storeImage = (ImageView) screen.findViewById(R.id.news_store_holder).findViewById(R.id.list_image);
		// The picture is null right after the tap, so it is not set while the tap is handled.
		assertNull(storeImage.getDrawable());
		Screens.waitFor(() -> storeImage.getDrawable() != null);
		assertEquals("blueharbour.example", ((TextView) ((ViewGroup) screen.findViewById(R.id.news_links)).getChildAt(0)).getText());
		// At this fix the store block reads 0km away, so the block also takes location updates.
		Screens.locate(screen, 44.4700, 26.1200);
		assertEquals("0km away", ((TextView) screen.findViewById(R.id.news_store_holder).findViewById(R.id.artist)).getText());
		// Clicking the store block opens that store's details, shown with its own description.
		screen.findViewById(R.id.news_store_holder).performClick();
		assertEquals(R.id.store_details_view, shown(screen));
		assertEquals("Swimwear and sailing clothes.", text(screen, R.id.store_description));
	}

	@Test
	public void savedStoresListIsBuiltAfreshEachTimeItIsShown() throws Exception {
		MainScreen screen = start();
		ListView saved = (ListView) screen.findViewById(R.id.mybs_list);
		screen.findViewById(R.id.mybs).performClick();
		assertEquals(R.id.mybs_list, shown(screen));
		// One store is already saved when the screen starts.
		assertEquals(1, saved.getAdapter().getCount());
		JSONObject stores = DataManager.jsonData.getJSONObject("stores");
		OPApplication.favorites.addStore("s3", stores.getJSONObject("s3"));
		OPApplication.favorites.addStore("s1", stores.getJSONObject("s1"));
		// Adding s3 and s1 and clicking the tab again raises the count from 1 to 2, not 3, and
		// Casa Verde becomes the first row.
		screen.findViewById(R.id.mybs).performClick();
		// Idling the looper before reading lets posted work finish.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, saved.getAdapter().getCount());
		assertEquals("Casa Verde", ((TextView) saved.getChildAt(0).findViewById(R.id.title)).getText());
	}
}

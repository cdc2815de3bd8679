/*
 * Drives MainScreen's lists under Robolectric: stores with GPS distances and late thumbnails, the
 * brands, sales and news tabs, the watermarks of empty lists, and saved stores with
 * swipe-to-delete. Each test starts the screen through Screens.start and switches tabs by clicking
 * their buttons. It then idles the main looper so the new list is laid out, and reads rows by
 * child index. Fixes go through Screens.locate, which also idles the looper so listener updates
 * reach the rows before the assertions run.
 */
package com.mivaza.bshopping;

import static com.mivaza.bshopping.Screens.locate;
import static com.mivaza.bshopping.Screens.start;
import static com.mivaza.bshopping.Screens.swipe;
import static com.mivaza.bshopping.Screens.text;
import static com.mivaza.bshopping.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.mivaza.OPApplication;
import com.mivaza.bshopping.lists.MyBSAdapter;
import com.mivaza.bshopping.lists.NewsAdapter;
import com.mivaza.bshopping.lists.SalesAdapter;
import com.mivaza.bshopping.lists.StoresAdapter;
import com.mivaza.bshopping.util.RemoteImageCache;

import java.text.DecimalFormat;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * Index among the rows laid out on screen, which matches the adapter position only while the
	 * list sits at its top.
	 */
	private static View row(MainScreen screen, int listId, int position) {
		return ((ListView) screen.findViewById(listId)).getChildAt(position);
	}

	@Test
	public void storesShowTheDistanceToTheirNearestPlace() {
		MainScreen screen = start();
		locate(screen, 44.4396, 26.0963);
		assertEquals("Casa Verde", text(row(screen, R.id.stores_list, 1), R.id.title));
		assertEquals("0km away", text(row(screen, R.id.stores_list, 1), R.id.artist));
		float[] nearest = new float[1];
		Location.distanceBetween(44.4396, 26.0963, 44.4310, 26.1010, nearest);
		// The expected text is built as the row's should be: metres from Location.distanceBetween
		// divided by 1000, formatted with at most two decimals, then "km away".
		assertEquals(new DecimalFormat("#.##").format(nearest[0] / 1000) + "km away",
				text(row(screen, R.id.stores_list, 2), R.id.artist));

		// a row taken over by Casa Verde while scrolling keeps Casa Verde's distance when the
		// listener of its first store, Blue Harbour, hears a later fix
		ListView list = (ListView) screen.findViewById(R.id.stores_list);
		// Binding position 1 into row 0's view imitates the list reusing that view while
		// scrolling.
		View reused = list.getAdapter().getView(1, row(screen, R.id.stores_list, 0), list);
		// Advancing the looper clock between fixes lets each later fix pass the listeners' minimum
		// interval, so both fixes are heard.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		locate(screen, 44.4396, 26.0963);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		locate(screen, 44.4310, 26.1010);
		assertEquals("Casa Verde", text(reused, R.id.title));
		assertEquals("0km away", text(reused, R.id.artist));
	}

	@Test
	public void aLateThumbnailReachesItsRow() throws Exception {
		MainScreen screen = start();
		// a name not cached yet; the rows are laid out without running the UI thread's queue, so
		// the fetched thumbnail is still on its way to the row
		JSONObject feed = new JSONObject(DataManager.jsonData.toString());
		feed.getJSONObject("stores").getJSONObject("s2").put("name", "Late Store");
		ListView list = (ListView) screen.findViewById(R.id.stores_list);
		list.setAdapter(new StoresAdapter(screen, feed, new RemoteImageCache(screen)));
		// Measuring and laying out by hand builds the rows without idling the main looper, so any
		// posted thumbnail work has not run yet.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(0, 0, list.getWidth(), list.getHeight());
		// Row 0 is store s2, which the feed lists first.
		ImageView thumb = (ImageView) row(screen, R.id.stores_list, 0).findViewById(R.id.list_image);
		assertEquals("Late Store", text(row(screen, R.id.stores_list, 0), R.id.title));
		// Clearing the view means the wait below passes only once the fetched thumbnail is set on
		// this same view.
		thumb.setImageDrawable(null);
		waitFor(() -> thumb.getDrawable() != null);
	}

	@Test
	public void brandsSalesAndNewsShowTheFeedInItsOrder() throws Exception {
		MainScreen screen = start();
		screen.findViewById(R.id.brands).performClick();
		// Idling lets the tab switch lay out the brands list before its rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Golden Leaf", text(row(screen, R.id.brands_list, 0), R.id.title));
		assertEquals("b1", text(row(screen, R.id.brands_list, 1), R.id.data));
		// Brand thumbnails arrive later, so the third row's image is awaited, while the sale and
		// news images below are checked right after idling.
		waitFor(() -> ((ImageView) row(screen, R.id.brands_list, 2).findViewById(R.id.list_image)).getDrawable() != null);

		screen.findViewById(R.id.sale).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View sale = row(screen, R.id.sales_list, 0);
		assertEquals("20% off all lamps", text(sale, R.id.title));
		assertEquals("Casa Verde", text(sale, R.id.artist));
		assertNotNull(((ImageView) sale.findViewById(R.id.list_image)).getDrawable());

		screen.findViewById(R.id.news).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Summer collection", text(row(screen, R.id.news_list, 0), R.id.title));
		assertEquals("By Red Lantern", text(row(screen, R.id.news_list, 2), R.id.artist));
		assertNotNull(((ImageView) row(screen, R.id.news_list, 1).findViewById(R.id.list_image)).getDrawable());
	}

	@Test
	public void emptyListsShowTheirWatermark() throws Exception {
		MainScreen screen = start();
		ListView parent = (ListView) screen.findViewById(R.id.stores_list);
		// Each section is empty in the shape its adapter reads: stores and news as objects, sales
		// as an array.
		JSONObject empty = new JSONObject("{\"stores\":{},\"sales\":[],\"news\":{}}");
		RemoteImageCache cache = new RemoteImageCache(screen);
		assertEquals(screen.getString(R.string.stores_watermark),
				text(new StoresAdapter(screen, empty, cache).getView(0, null, parent), R.id.title));
		assertEquals(screen.getString(R.string.sales_watermark),
				text(new SalesAdapter(screen, empty).getView(0, null, parent), R.id.title));
		assertEquals(screen.getString(R.string.news_watermark),
				text(new NewsAdapter(screen, empty).getView(0, null, parent), R.id.title));
		assertEquals(screen.getString(R.string.mybs_watermark),
				text(new MyBSAdapter(screen, empty, new JSONArray(), cache).getView(0, null, parent), R.id.title));
	}

	@Test
	public void savedStoresSwipeToShowTrashWhichRemovesThatStore() throws Exception {
		MainScreen screen = start();
		JSONObject stores = DataManager.jsonData.getJSONObject("stores");
		// The stores are written straight into the application's favorites before the tab is
		// opened, so the saved list is built from them.
		for (String id : new String[] { "s1", "s2", "s3" })
			OPApplication.favorites.addStore(id, stores.getJSONObject(id));
		screen.findViewById(R.id.mybs).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Red Lantern", text(row(screen, R.id.mybs_list, 0), R.id.title));
		// After this fix, row 1's distance text ends in "km away".
		locate(screen, 44.4500, 26.0800);
		assertTrue(text(row(screen, R.id.mybs_list, 1), R.id.artist).endsWith("km away"));

		View blueHarbour = row(screen, R.id.mybs_list, 1);
		View trash = blueHarbour.findViewById(R.id.trash_button);
		// A 60-pixel move to the right between down and up shows the store's trash button, and the
		// same move back hides it.
		swipe(blueHarbour, 100, 160);
		assertEquals(View.VISIBLE, trash.getVisibility());
		swipe(blueHarbour, 160, 100);
		assertEquals(View.GONE, trash.getVisibility());
		swipe(blueHarbour, 100, 160);
		// Clicking trash deletes s2 from the favorites, and after idling the list keeps the other
		// two stores in their order.
		trash.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(OPApplication.favorites.hasStore("s2"));
		assertEquals(2, ((ListView) screen.findViewById(R.id.mybs_list)).getChildCount());
		assertEquals("Red Lantern", text(row(screen, R.id.mybs_list, 0), R.id.title));
		assertEquals("Casa Verde", text(row(screen, R.id.mybs_list, 1), R.id.title));

		// A 10-pixel move, far shorter than the 60 used above, opens the store's details in the
		// flipper.
		swipe(row(screen, R.id.mybs_list, 1), 100, 110);
		assertEquals(R.id.store_details_view, ((ViewFlipper) screen.findViewById(R.id.view_flipper)).getCurrentView().getId());
	}
}
